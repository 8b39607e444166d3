package com.jalvedex.core;

import java.util.Locale;

/**
 * An order for the Alipay channel; getInfo is the order text that channel signs and pays.
 */
public final class PayOrder {
	private final float amount;
	private final String title;
	private final String body;
	/**
	 * Fixed when the order is made, so every getInfo call gives the same trade number.
	 */
	private final String tradeNo = "PPY" + System.currentTimeMillis();

	public PayOrder(float amount, String title, String body) {
		this.amount = amount;
		this.title = title;
		this.body = body;
	}

	public String getInfo() {
		// Locale.US keeps the decimal point a dot, with two places: 6.5 gives "6.50".
		return String.format(Locale.US, "out_trade_no=\"%s\"&subject=\"%s\"&body=\"%s\"&total_fee=\"%.2f\"", tradeNo, title, body, amount);
	}
}
