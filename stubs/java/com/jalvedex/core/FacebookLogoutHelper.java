package com.jalvedex.core;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's logout: it drops the session's token.
 */
public final class FacebookLogoutHelper {
	private final FacebookSession session;

	public FacebookLogoutHelper(FacebookSession session) {
		this.session = session;
	}

	public void logout(Context context, LogoutListener listener) {
		session.setAccessToken(null);
		listener.onComplete("true", null);
	}
}
