package com.jalvedex.web;

import com.jalvedex.core.ActivityTracker;

/**
 * Closes every activity recorded by ActivityTracker.
 */
final class WebScriptBase$87 implements Runnable {

	WebScriptBase$87() {
	}

	@Override
	public final void run() {
		ActivityTracker.finishAllActivities();
	}
}
