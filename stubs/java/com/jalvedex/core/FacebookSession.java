package com.jalvedex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Stand-in for the sign-in SDK's session. authorize shows a plain dialog in place of the sign-in
 * service: "登录" signs in with a token made for this app id, "取消" cancels; an app without an id
 * gets an error.
 */
public final class FacebookSession {
	public interface AuthListener {
		void onComplete(Bundle values);

		void onCancel();

		void onError(FacebookError error);

		void onFacebookError(FacebookDialogError error);
	}

	private String appId;
	private String accessToken;

	public FacebookSession(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public void authorize(Activity activity, String[] permissions, final AuthListener listener) {
		if (appId == null || appId.length() == 0) {
			listener.onError(new FacebookError("no app id"));
			return;
		}
		new AlertDialog.Builder(activity).setTitle("Facebook " + appId)
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						accessToken = "token-" + appId + "-" + System.currentTimeMillis();
						Bundle values = new Bundle();
						values.putString("access_token", accessToken);
						listener.onComplete(values);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).setCancelable(false).show();
	}
}
