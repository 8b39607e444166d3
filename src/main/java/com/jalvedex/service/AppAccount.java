/*
 * Holds a device account's name and type, and turns an array of them into a JSON array of {"name",
 * "type"} objects.
 */
package com.jalvedex.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An account on the device, such as a "com.google" one.
 */
public final class AppAccount {
	public final String name;
	public final String type;

	public AppAccount(String name, String type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * Keeps the input order; an empty array gives an empty JSON array.
	 */
	public static JSONArray toJSONArray(AppAccount[] accounts) throws JSONException {
		JSONArray array = new JSONArray();
		for (AppAccount account : accounts)
			array.put(new JSONObject().put("name", account.name).put("type", account.type));
		return array;
	}
}
