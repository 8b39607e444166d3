package com.jalvedex.analytics;

import android.app.Application;

/**
 * Lifecycle hook: this build records no install referrer, so there is no report to send.
 */
public final class PPYReferralReceiver {
	public static void sendReferrerReport(Application application) {
	}
}
