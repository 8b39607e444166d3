package com.jalvedex.core;

import android.net.Uri;

import com.jalvedex.Papaya;
import com.jalvedex.social.internal.SocialConfigBase;

import java.io.File;

/**
 * Logs in, or asks whether a name is free. A login's reply carries the new session as payloads.
 */
public final class LoginRequest extends HttpRequest {

	/**
	 * Logs in the account whose secret this device keeps, or, with none kept, asks for a casual
	 * account.
	 */
	public LoginRequest() {
		// No session id is required because this request is what creates the session.
		super(ApiUtil.createURL(loginPath() + secretParam()), false);
		setRequireSid(false);
		setDispatchable(true);
	}

	/**
	 * Asks whether the name is free for registration.
	 */
	public LoginRequest(String name) {
		// Unlike the login constructors, this name check is not marked dispatchable.
		super(ApiUtil.createURL("json_a?name=" + Uri.encode(name)), false);
		setRequireSid(false);
	}

	/**
	 * Logs in the papaya account of that name and password.
	 */
	public LoginRequest(String name, String password) {
		super(ApiUtil.createURL(loginPath() + "&name=" + Uri.encode(name) + "&password=" + Uri.encode(password)), false);
		setRequireSid(false);
		setDispatchable(true);
	}

	private static String loginPath() {
		// A missing API key goes out as an empty value rather than the text "null".
		return "json_login?api_key=" + Uri.encode(StringUtils.nullAsEmpty(UserSession.getInstance().getApiKey())) + "&identifier="
				+ Papaya.getApplicationContext().getPackageName();
	}

	private static String secretParam() {
		byte[] secret = CryptoUtil.dataFromFile(new File(Papaya.getApplicationContext().getFilesDir(), SocialConfigBase.configKey));
		// The kept secret is sent as UTF-8 text. With no file there is no secret parameter, which
		// asks for a casual account.
		return secret == null ? "" : "&secret=" + Uri.encode(StringUtils.utf8String(secret, ""));
	}
}
