package com.jalvedex.web;

import com.jalvedex.core.Analytics;

/**
 * Captures the event fields so the tracking call can run later as a Runnable.
 */
final class WebScriptBase$76 implements Runnable {

	WebScriptBase$76(String s, String s1, String s2, int i) {
	    category = s;
	    action = s1;
	    label = s2;
	    value = i;
	}

	@Override
	public final void run() {
		Analytics.trackEvent(category, action, label, value);
	}

	private String category;
	private String action;
	private String label;
	private int value;
    
}
