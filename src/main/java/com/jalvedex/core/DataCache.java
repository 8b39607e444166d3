package com.jalvedex.core;

import java.util.HashMap;

/**
 * Values the server pushes per user (command 602).
 */
public final class DataCache extends DataObservable {
	private final HashMap<Integer, String> values = new HashMap<Integer, String>();

	public synchronized void put(int userID, String value) {
		values.put(userID, value);
	}

	public synchronized String get(int userID) {
		return values.get(userID);
	}
}
