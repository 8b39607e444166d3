package com.jalvedex.core;

import android.net.Uri;

/**
 * Requests shown with a spinner until they answer: the state of a top-up, a registration, a
 * Facebook login.
 */
public final class SpinQueryRequest extends HttpRequest {

	/**
	 * The state of the user's last top-up.
	 */
	public SpinQueryRequest() {
		// Unlike the other two constructors, this one is not marked dispatchable.
		super(ApiUtil.createURL("json_chargestatus"), false);
	}

	/**
	 * Registers the current casual account under this name and password.
	 */
	public SpinQueryRequest(String name, String password) {
		super(ApiUtil.createURL("json_b?name=" + Uri.encode(name) + "&password=" + Uri.encode(password)), false);
		setDispatchable(true);
	}

	/**
	 * Logs in with a Facebook access token.
	 */
	public SpinQueryRequest(String token) {
		// A null token goes out as an empty value rather than the text "null".
		super(ApiUtil.createURL("fb_login?token=" + Uri.encode(StringUtils.nullAsEmpty(token))), false);
		setDispatchable(true);
	}
}
