package com.jalvedex.core;

/**
 * Lifecycle hooks; this build keeps nothing here.
 */
public final class WebGameBridge {
	private static final WebGameBridge instance = new WebGameBridge();

	public static WebGameBridge getInstance() {
		return instance;
	}

	/**
	 * Does nothing, so the single instance can be cleared any number of times.
	 */
	public final void clear() {
	}
}
