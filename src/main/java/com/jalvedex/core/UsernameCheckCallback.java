/*
 * Handles the username check sent when the account box loses focus. A ret of 1 shows the
 * nameAvailable text, which changeValide draws in green; any other reply shows the server's msg in
 * red, and a failed request shows an empty red message.
 */
package com.jalvedex.core;

import android.util.Log;

import com.jalvedex.Papaya;

import org.json.JSONObject;

final class UsernameCheckCallback implements HttpRequest.RequestDelegate {
	private RegisterDialog registerDialog;

	UsernameCheckCallback(RegisterDialog registerDialog) {
		this.registerDialog = registerDialog;
	}

	public final void requestFailed(HttpRequest request, int code) {
		this.registerDialog.hideProgress();
		this.registerDialog.changeValide("");
	}

	public final void requestFinished(HttpRequest request) {
		this.registerDialog.hideProgress();
		String response = StringUtils.utf8String(request.getData(), null);
		Log.d("OP", "Check: " + response);
		JSONObject json = ApiUtil.parseJsonObject(response);
		if (ApiUtil.getJsonInt(json, "ret", 9) == 1)
			this.registerDialog.changeValide(Papaya
					.getString("nameAvailable"));
		else
			this.registerDialog.changeValide(ApiUtil.getJsonString(
					json, "msg", ""));
	}
}
