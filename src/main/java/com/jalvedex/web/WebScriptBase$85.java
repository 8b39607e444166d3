package com.jalvedex.web;

import com.jalvedex.service.AppManager;

/**
 * Launches the app with the given package name when run.
 */
final class WebScriptBase$85 implements Runnable {

	WebScriptBase$85(String s) {
	    packageName = s;
	}

	@Override
	public final void run() {
		AppManager.launchApplication(packageName);
	}

	private String packageName;
}
