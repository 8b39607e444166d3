package com.jalvedex.core;

import android.util.Log;

import com.jalvedex.Papaya;

import org.json.JSONObject;

/**
 * Handles the reply to the username check, reporting availability in the register dialog's
 * validation line.
 */
final class UsernameCheckCallback implements HttpRequest.RequestDelegate {
	private RegisterDialog registerDialog;

	UsernameCheckCallback(RegisterDialog paramRegisterDialog) {
		this.registerDialog = paramRegisterDialog;
	}

	public final void requestFailed(HttpRequest request, int code) {
		this.registerDialog.hideProgress();
		// A failed request shows an empty validation message rather than an error text.
		this.registerDialog.changeValide("");
	}

	public final void requestFinished(HttpRequest paramHttpRequest) {
		this.registerDialog.hideProgress();
		String str = StringUtils.utf8String(paramHttpRequest.getData(), null);
		Log.d("OP", "Check: " + str);
		JSONObject localJSONObject = ApiUtil.parseJsonObject(str);
		// Only ret == 1 counts as available; a missing "ret" defaults to 9 and shows the server
		// "msg", or empty text if it is absent.
		if (ApiUtil.getJsonInt(localJSONObject, "ret", 9) == 1)
			this.registerDialog.changeValide(Papaya
					.getString("nameAvailable"));
		else
			this.registerDialog.changeValide(ApiUtil.getJsonString(
					localJSONObject, "msg", ""));
	}
}
