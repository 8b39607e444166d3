package com.jalvedex.core;

import android.util.Log;

/**
 * Stand-in for the push service's registration: it only logs.
 */
public final class PushRegistrar {
	public static void register() {
		Log.i("PushRegistrar", "register");
	}
}
