/*
 * Builds the request delegates for the registration dialogs and parses server replies into
 * resultCode and resultMessage. Those two fields are shared by every delegate one instance
 * creates, so each reply overwrites the last, and callers read them right after
 * parseOriginalString.
 */
package com.jalvedex.core;

import com.jalvedex.Papaya;

import org.json.JSONObject;

public final class RegistrationRequests {
	int resultCode;
	String resultMessage;

	/**
	 * A code of 1 means success and leaves resultMessage unchanged; a negative code takes the
	 * reply's msg field, with fallbackMessage passed as its default; other codes use
	 * fallbackMessage. An empty reply sets code 9 and fallbackMessage. For {"ret":0} with key ret,
	 * the code is 0 and the message is the fallback.
	 */
	final void parseOriginalString(String response, String fallbackMessage,
			String resultKey) {
		if (!StringUtils.isEmpty(response)) {
			JSONObject json = ApiUtil.parseJsonObject(response);
			this.resultCode = ApiUtil.getJsonInt(json, resultKey,
					9);
			if (this.resultCode == 1)
				return;
			if (this.resultCode < 0) {
				this.resultMessage = ApiUtil.getJsonString(json,
						"msg", fallbackMessage);
				return;
			}
			this.resultMessage = fallbackMessage;
			return;
		}
		this.resultCode = 9;
		this.resultMessage = fallbackMessage;
	}

	public final FacebookLoginListener getFacebookDelegate(
			AwayDialog awayDialog, RegisterDialog registerDialog) {
		return new FacebookLoginCallback(this, awayDialog,
				registerDialog);
	}

	public final void setChargeDelegate(ChargeDialog chargeDialog) {
		new NoopRequestCallback();
	}

	public final void setCheckDelegate(RegisterDialog registerDialog) {
		registerDialog
				.setCheckDelegate(new UsernameCheckCallback(registerDialog));
	}

	/**
	 * Account login: a code of 1 dismisses the login and away dialogs and ends the register dialog
	 * with 4; any other code or a failed request keeps the login dialog open with the message in
	 * its label, logging a Fail event.
	 */
	public final void setPapayaDelegate(
			final LoginDialog loginDialog,
			final RegisterDialog registerDialog,
			final AwayDialog awayDialog) {
		loginDialog.setPapayaDelegate(new HttpRequest.RequestDelegate() {
			public final void requestFailed(HttpRequest request, int code) {
				Analytics
						.trackEvent(
								"Client_SDK_registration_dialog",
								"login_click",
								"Fail",
								6544);
				loginDialog.hideProgress();
				loginDialog.changeValide(Papaya.getString("failRetryLogin"));
			}

			public final void requestFinished(HttpRequest request) {
				String response = HttpRequest.getOriginalString(StringUtils
						.utf8String(request.getData(), null));
				parseOriginalString(response,
						Papaya.getString("failRetryLogin"), "ret");
				loginDialog.hideProgress();
				if (resultCode == 1) {
					loginDialog.dismiss();
					awayDialog.dismiss();
					Analytics
							.trackEvent(
									"Client_SDK_registration_dialog",
									"login_click",
									"Ok",
									6544);
					registerDialog.endDialog(4);
				} else {
					loginDialog.hideProgress();
					loginDialog.changeValide(resultMessage);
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

	/**
	 * Registration: a code of 1 logs the pop count and scene and ends the register dialog with 2;
	 * otherwise the message goes to the validation label and the dialog stays open. The spinner is
	 * hidden on every path.
	 */
	public final void setRegisterDelegate(final RegisterDialog registerDialog) {
		registerDialog
				.setRegisterDelegate(new HttpRequest.RequestDelegate() {
					public final void requestFailed(HttpRequest request, int code) {
						registerDialog.hideProgress();
						registerDialog.changeValide(Papaya
								.getString("failRetry"));
					}

					public final void requestFinished(HttpRequest request) {
						
						String data = StringUtils.utf8String(request.getData(), null);
						if (Logger.DEBUG)
							Logger.d("json_b:" + data);
						String response = HttpRequest.getOriginalString(data);
						
						parseOriginalString(response,
								Papaya.getString("failRetry"), "ret");
						if (resultCode == 1) {
							Analytics.trackEvent(
									"Client_SDK_registration_succeed",
									"registered_account", "Time: "
											+ RegistrationDialogManager.popCount
											+ "\nScene no: "
											+ registerDialog.sceneNo, 6544);
							registerDialog.endDialog(2);
						} else {
							registerDialog.changeValide(resultMessage);
						}

						registerDialog.hideProgress();
					}
				});
	}
}
