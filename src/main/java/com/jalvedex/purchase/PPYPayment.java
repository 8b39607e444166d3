/*
 * Holds one purchasable item as values fixed in the constructor, together with the delegate that
 * hears how its payment ends. getJson packs the item's name, description, price and payload into
 * one JSON object and leaves the delegate out.
 */
package com.jalvedex.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item the game sells for papayas; the delegate hears how the payment ends.
 */
public final class PPYPayment {
	private final String name;
	private final String description;
	private final int papayas;
	private final JSONObject payload;
	private final PPYPaymentDelegate delegate;

	public PPYPayment(String name, String description, int papayas, JSONObject payload, PPYPaymentDelegate delegate) {
		this.name = name;
		this.description = description;
		this.papayas = papayas;
		this.payload = payload;
		this.delegate = delegate;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getPapayas() {
		return papayas;
	}

	public JSONObject getPayload() {
		return payload;
	}

	public PPYPaymentDelegate getDelegate() {
		return delegate;
	}

	public JSONObject getJson() {
		try {
			// With org.json, put with a null value removes the key, so a null description or
			// payload leaves no entry for it.
			return new JSONObject().put("name", name).put("description", description).put("papayas", papayas).put("payload", payload);
		} catch (JSONException e) {
			// The keys are constants, so the checked exception is rethrown unchecked and callers
			// need no try block.
			throw new IllegalStateException(e);
		}
	}
}
