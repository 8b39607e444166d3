package com.jalvedex.view;

/**
 * Lifecycle hook; this build takes no photos for pages.
 */
public final class TakePhotoBridge {
	/**
	 * Does nothing here, so callers may invoke it at any time.
	 */
	public static void clear() {
	}
}
