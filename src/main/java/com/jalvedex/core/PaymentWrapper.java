package com.jalvedex.core;

/**
 * A payment channel that takes an amount and the order's texts.
 */
public abstract class PaymentWrapper {
	/**
	 * The amount arrives as text, so each channel parses it itself.
	 */
	public abstract void start(String amount, String title, String body);
}
