/*
 * Callbacks for a payment's outcome: closed, failed with an error code and message, or finished.
 * Each one receives the payment it concerns.
 */
package com.jalvedex.purchase;

public interface PPYPaymentDelegate {
	void onPaymentClosed(PPYPayment payment);

	void onPaymentFailed(PPYPayment payment, int error, String message);

	void onPaymentFinished(PPYPayment payment);
}
