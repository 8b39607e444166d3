package com.jalvedex.core;

/**
 * Lifecycle hook; this build keeps nothing here.
 */
public final class JsonUtils {
	/**
	 * Does nothing, so it can be called at any point of the lifecycle.
	 */
	public static void clear() {
	}
}
