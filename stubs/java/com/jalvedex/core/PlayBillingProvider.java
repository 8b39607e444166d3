package com.jalvedex.core;

import android.content.Context;

/**
 * Stand-in for the store's in-app billing: billing is there, but every purchase answers unpaid.
 */
public final class PlayBillingProvider extends BillingProvider {

	public PlayBillingProvider(Context context) {
	}

	@Override
	public boolean billingSupported() {
		return true;
	}

	@Override
	public boolean requestPurchase(String itemId) {
		return false;
	}
}
