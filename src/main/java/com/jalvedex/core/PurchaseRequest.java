/*
 * An HttpRequest to the purchase's URL that requires a session id and keeps the PurchaseData,
 * which getPurchase returns.
 */
package com.jalvedex.core;

public final class PurchaseRequest extends HttpRequest {
	private PurchaseData purchase;

	public PurchaseRequest(PurchaseData purchase) {
		super(purchase.getURL(), false);
		this.purchase = purchase;
		setRequireSid(true);
	}

	public final PurchaseData getPurchase() {
		return this.purchase;
	}
}
