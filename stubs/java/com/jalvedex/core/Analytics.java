package com.jalvedex.core;

import android.app.Application;
import android.util.Log;

/**
 * Stand-in for the analytics service the SDK reports to: page views and events go to the log.
 */
public final class Analytics {
	public static final String TAG = "Analytics";

	public static void initialize(Application application) {
		Log.i(TAG, "initialize " + application.getPackageName());
	}

	public static void trackPageView(String page) {
		Log.i(TAG, "page " + page);
	}

	public static void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
