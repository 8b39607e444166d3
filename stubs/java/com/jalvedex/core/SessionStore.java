package com.jalvedex.core;

import android.content.Context;

/**
 * Stand-in for the sign-in SDK's session store: the token is kept in preferences.
 */
public final class SessionStore {
	private static final String PREFS = "facebook_session";

	public static boolean save(FacebookSession session, Context context) {
		return context.getSharedPreferences(PREFS, 0).edit().putString("token", session.getAccessToken()).commit();
	}

	public static boolean restore(FacebookSession session, Context context) {
		session.setAccessToken(context.getSharedPreferences(PREFS, 0).getString("token", null));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS, 0).edit().clear().commit();
	}
}
