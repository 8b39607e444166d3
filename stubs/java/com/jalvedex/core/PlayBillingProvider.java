package com.jalvedex.core;

import android.content.Context;

/**
 * Stand-in for the store's in-app billing: billing is there, but every purchase answers unpaid
 * unless a test calls setPaid.
 */
public final class PlayBillingProvider extends BillingProvider {
	private static boolean paid = false;

	public PlayBillingProvider(Context context) {
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	@Override
	public boolean billingSupported() {
		return true;
	}

	@Override
	public boolean requestPurchase(String itemId) {
		return paid;
	}
}
