package com.jalvedex.web;

import com.jalvedex.Papaya;

/**
 * Defers adding an IM account. The name and secret are kept as plain fields until run.
 */
final class WebScriptBase$82 implements Runnable {

	WebScriptBase$82(int i, String s, String s1) {
		imAccountType = i;
		imAccountName = s;
		imAccountSecret = s1;
	}

	@Override
	public final void run() {
		Papaya.getSession().addIMAccount(imAccountType, imAccountName, imAccountSecret);
	}

	private int imAccountType;
	private String imAccountName;
	private String imAccountSecret;
}
