package com.jalvedex.core;

import com.jalvedex.Papaya;

import org.json.JSONObject;

/**
 * Holds the result of the last parsed server reply, shared by every delegate it creates, so a
 * reply overwrites the code and message left by the previous one.
 */
public final class RegistrationRequests {
	int resultCode;
	String resultMessage;

	/**
	 * Sets resultCode from resultKey, treating a missing or non-numeric key as 9. Code 1 is
	 * success and leaves resultMessage untouched; negative codes take "msg" from the reply;
	 * anything else, or an empty response, uses fallbackMessage.
	 */
	final void parseOriginalString(String response, String fallbackMessage,
			String resultKey) {
		if (!StringUtils.isEmpty(response)) {
			JSONObject localJSONObject = ApiUtil.parseJsonObject(response);
			this.resultCode = ApiUtil.getJsonInt(localJSONObject, resultKey,
					9);
			if (this.resultCode == 1)
				return;
			// Only negative codes carry a server message worth showing; positive non-1 codes fall
			// back to the local text.
			if (this.resultCode < 0) {
				this.resultMessage = ApiUtil.getJsonString(localJSONObject,
						"msg", fallbackMessage);
				return;
			}
			this.resultMessage = fallbackMessage;
			return;
		}
		// An empty response counts as failure with code 9, the same default used for a missing
		// key.
		this.resultCode = 9;
		this.resultMessage = fallbackMessage;
	}

	public final FacebookLoginListener getFacebookDelegate(
			AwayDialog paramAwayDialog, RegisterDialog paramRegisterDialog) {
		return new FacebookLoginCallback(this, paramAwayDialog,
				paramRegisterDialog);
	}

	public final void setChargeDelegate(ChargeDialog paramChargeDialog) {
		// The callback is built and then dropped, so the charge dialog gets no delegate from here.
		new NoopRequestCallback();
	}

	public final void setCheckDelegate(RegisterDialog paramRegisterDialog) {
		paramRegisterDialog
				.setCheckDelegate(new UsernameCheckCallback(paramRegisterDialog));
	}

	public final void setPapayaDelegate(
			final LoginDialog paramLoginDialog,
			final RegisterDialog paramRegisterDialog,
			final AwayDialog paramAwayDialog) {
		// The login delegate reads resultCode and resultMessage from this shared instance right
		// after parsing, so the parse and the check must stay together.
		paramLoginDialog.setPapayaDelegate(new HttpRequest.RequestDelegate() {
			public final void requestFailed(HttpRequest request, int code) {
				Analytics
						.trackEvent(
								"Client_SDK_registration_dialog",
								"login_click",
								"Fail",
								6544);
				paramLoginDialog.hideProgress();
				paramLoginDialog.changeValide(Papaya.getString("failRetryLogin"));
			}

			public final void requestFinished(HttpRequest paramAnonymousHttpRequest) {
				String str = HttpRequest.getOriginalString(StringUtils
						.utf8String(paramAnonymousHttpRequest.getData(), null));
				parseOriginalString(str,
						Papaya.getString("failRetryLogin"), "ret");
				paramLoginDialog.hideProgress();
				if (resultCode == 1) {
					paramLoginDialog.dismiss();
					paramAwayDialog.dismiss();
					Analytics
							.trackEvent(
									"Client_SDK_registration_dialog",
									"login_click",
									"Ok",
									6544);
					// Result 4 is what showDialog returns to the caller after a successful login.
					paramRegisterDialog.endDialog(4);
				} else {
					paramLoginDialog.hideProgress();
					paramLoginDialog.changeValide(resultMessage);
					Analytics
							.trackEvent(
									"Client_SDK_registration_dialog",
									"login_click",
									"Fail",
									6544);
				}
			}
		});
	}

	public final void setRegisterDelegate(final RegisterDialog paramRegisterDialog) {
		paramRegisterDialog
				.setRegisterDelegate(new HttpRequest.RequestDelegate() {
					public final void requestFailed(HttpRequest request, int code) {
						paramRegisterDialog.hideProgress();
						paramRegisterDialog.changeValide(Papaya
								.getString("failRetry"));
					}

					public final void requestFinished(HttpRequest paramAnonymousHttpRequest) {
						
						String s = StringUtils.utf8String(paramAnonymousHttpRequest.getData(), null);
						if (Logger.DEBUG)
							Logger.d("json_b:" + s);
						String localObject = HttpRequest.getOriginalString(s);
						
						parseOriginalString(localObject,
								Papaya.getString("failRetry"), "ret");
						// Result 2 ends the registration dialog after a successful register; on
						// failure the dialog stays open and shows the message.
						if (resultCode == 1) {
							Analytics.trackEvent(
									"Client_SDK_registration_succeed",
									"registered_account", "Time: "
											+ RegistrationDialogManager.popCount
											+ "\nScene no: "
											+ paramRegisterDialog.sceneNo, 6544);
							paramRegisterDialog.endDialog(2);
						} else {
							paramRegisterDialog.changeValide(resultMessage);
						}

						// Progress is hidden on both paths, after the result is shown.
						paramRegisterDialog.hideProgress();
					}
				});
	}
}
