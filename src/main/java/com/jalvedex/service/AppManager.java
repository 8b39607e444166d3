/*
 * Launches another installed app by package name through an application stored in a static field.
 * initialize must run before launchApplication, which uses that field.
 */
package com.jalvedex.service;

import android.app.Application;
import android.content.Intent;

import com.jalvedex.core.Logger;

/**
 * Starts other installed apps.
 */
public final class AppManager {
	private static Application application;

	public static void initialize(Application app) {
		application = app;
	}

	/**
	 * Returns false when the app is not installed.
	 */
	public static boolean launchApplication(String packageName) {
		Intent intent = application.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null) {
			Logger.w("no app to launch: %s", packageName);
			return false;
		}
		// The start comes from the application context rather than an activity, so Android
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		application.startActivity(intent);
		return true;
	}
}
