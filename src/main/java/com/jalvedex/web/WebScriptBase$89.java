package com.jalvedex.web;

import com.jalvedex.Papaya;

/**
 * Starts a login attempt through the shared login manager when run.
 */
final class WebScriptBase$89 implements Runnable {

	WebScriptBase$89() {
	}

	@Override
	public final void run() {
		Papaya.resourceCache.tryLogin();
	}
}
