package com.jalvedex.web;

import com.jalvedex.core.Analytics;

/**
 * Wraps a page-view hit so it can be posted to another thread.
 */
final class WebScriptBase$75 implements Runnable {

	WebScriptBase$75(String s) {
		pageName = s;
	}

	@Override
	public final void run() {
		Analytics.trackPageView(pageName);
	}

	private String pageName;
}
