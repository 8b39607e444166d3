package com.jalvedex.core;

import android.app.Application;

/**
 * Starts the SDK's internal services: ActivityTracker follows the app's activities.
 */
public final class ServiceInitializer {
	public static void initialize(Application application) {
		// Unregistering first stops repeated initialize calls from registering the callbacks
		// twice.
		application.unregisterActivityLifecycleCallbacks(ActivityTracker.lifecycle);
		application.registerActivityLifecycleCallbacks(ActivityTracker.lifecycle);
	}
}
