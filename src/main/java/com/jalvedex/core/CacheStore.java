package com.jalvedex.core;

import android.content.Context;

/**
 * Lifecycle hooks; this build keeps nothing here.
 */
public final class CacheStore {
	private static final CacheStore instance = new CacheStore();

	public static CacheStore getInstance() {
		return instance;
	}

	public final void initialize(Context context) {
	}

	public final void clear() {
	}
}
