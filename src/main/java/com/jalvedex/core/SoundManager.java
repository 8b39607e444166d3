package com.jalvedex.core;

/**
 * Lifecycle hook; the SDK plays no sounds in this build.
 */
public final class SoundManager {
	/**
	 * Does nothing, so it can be called during teardown without effect.
	 */
	public static void releaseSound() {
	}
}
