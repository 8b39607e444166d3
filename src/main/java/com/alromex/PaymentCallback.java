/*
 * Maps each payment outcome to a code in TestpapayActivity.consumResult: 0 closed, 1 failed, 2
 * finished, which getConsumeResult reports once and then resets.
 */
package com.alromex;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;

class PaymentCallback implements PPYPaymentDelegate {
	final ConsumeHandler handler;
	PaymentCallback(ConsumeHandler h){
		handler = h;
	}
	@Override
	public void onPaymentClosed(PPYPayment paymentObj) {
		TestpapayActivity.consumResult = 0;
	}

	@Override
	public void onPaymentFailed(PPYPayment paymentObj, int error, String msg) {
		// The error code and message are dropped; only the code 1 is kept.
		TestpapayActivity.consumResult = 1;
	}

	@Override
	public void onPaymentFinished(PPYPayment paymentObj) {
		TestpapayActivity.consumResult = 2;
	}

}
