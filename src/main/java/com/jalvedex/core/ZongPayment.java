/*
 * Picks its single instance once, during class initialisation, by reflectively creating the named
 * wrapper class when it exists; preStartZong and the protected startZong hook have empty bodies
 * here.
 */
package com.jalvedex.core;

import android.app.Activity;

import com.jalvedex.web.WebViewController;

/**
 * Zong payment entry point; uses com.jalvedex.payment.ZongWrapper as the instance when that class exists.
 */
public final class ZongPayment {
	/**
	 * getInstance runs while instance is still null, so the choice happens only once.
	 */
	private static ZongPayment instance = getInstance();

	static private ZongPayment getInstance() {
		if (instance == null) {
			if (StringUtils.existClass("com.jalvedex.payment.ZongWrapper")) {
				instance = (ZongPayment) StringUtils.newInstance("com.jalvedex.payment.ZongWrapper");
			} else {
				instance = new ZongPayment();
			}
		}
		return instance;
	}

	public static void preStartZong(Activity activity, WebViewController controller, String email) {
	}

	protected void startZong(Activity activity, WebViewController controller, String zongUrl) {
	}
}
