package com.jalvedex.core;

public final class PurchaseRequest extends HttpRequest {
	private PurchaseData purchase;

	public PurchaseRequest(PurchaseData paramPurchaseData) {
		super(paramPurchaseData.getURL(), false);
		this.purchase = paramPurchaseData;
		setRequireSid(true);
	}

	public final PurchaseData getPurchase() {
		return this.purchase;
	}
}
