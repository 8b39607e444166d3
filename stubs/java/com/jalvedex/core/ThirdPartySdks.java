package com.jalvedex.core;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the third-party SDKs the SDK starts: it only logs.
 */
public final class ThirdPartySdks {
	public static void initialize(Application application) {
		Log.i("ThirdPartySdks", "initialize " + application.getPackageName());
	}
}
