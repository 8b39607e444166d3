package com.jalvedex.core;

import android.net.Uri;

import com.jalvedex.base.PapayaConfigBase;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds server URLs and reads JSON replies without throwing.
 */
public final class ApiUtil {

	/**
	 * A path is resolved against the social URL; an absolute URL stays as it is.
	 */
	public static URL createURL(String path) {
		try {
			return new URL(PapayaConfigBase.defaultWebUrl, path);
		} catch (Exception e) {
			Logger.e(e, "invalid url %s", path);
			return null;
		}
	}

	public static String compositeUrl(String base, Map<String, Object> query) {
		StringBuilder sb = new StringBuilder(base);
		char sep = base.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, Object> e : query.entrySet()) {
			sb.append(sep).append(e.getKey()).append('=').append(Uri.encode(String.valueOf(e.getValue())));
			sep = '&';
		}
		return sb.toString();
	}

	/**
	 * DES with the session secret that the server handed out at login, so only that server reads it.
	 */
	public static String encrypt(String text) {
		try {
			return DesCipher.encode(text, UserSession.getInstance().getSessionSecret());
		} catch (Exception e) {
			Logger.e(e, "Failed to encrypt");
			return "";
		}
	}

	public static JSONObject parseJsonObject(String s) {
		try {
			return new JSONObject(s);
		} catch (Exception e) {
			Logger.w("not a json object: %s", s);
			return null;
		}
	}

	public static int getJsonInt(JSONObject o, String key, int defaultValue) {
		return o == null ? defaultValue : o.optInt(key, defaultValue);
	}

	public static String getJsonString(JSONObject o, String key) {
		return getJsonString(o, key, "");
	}

	public static String getJsonString(JSONObject o, String key, String defaultValue) {
		return o == null ? defaultValue : o.optString(key, defaultValue);
	}
}
