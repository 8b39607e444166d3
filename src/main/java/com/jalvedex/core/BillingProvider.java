package com.jalvedex.core;

import java.util.ArrayList;

/**
 * In-app billing where the device has none: nothing can be bought. Purchases the store reports are
 * verified with the server.
 */
public class BillingProvider {

	public boolean billingSupported() {
		return false;
	}

	/**
	 * Asks the store to sell the item; true once it is paid.
	 */
	public boolean requestPurchase(String itemId) {
		return false;
	}

	public void initPurchaseDB(int uid) {
	}

	/**
	 * Sends the store's signed order data to the server, which checks it and credits the papayas.
	 */
	public void verifyPurchases(String signedData, String signature, ArrayList productIds) {
		new PurchaseRequest(new PurchaseData(signedData, signature, null)).start(true);
	}

	public void clean() {
	}
}
