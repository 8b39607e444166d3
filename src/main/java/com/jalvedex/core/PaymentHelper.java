/*
 * Static payment entry points backed by one instance chosen when the class loads. Of the static
 * methods, only getPaymentButton reaches that instance, by calling getInstanceButton, which here
 * returns null. The protected instance methods are hooks that a subclass can override.
 */
package com.jalvedex.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * Payment entry point; uses com.jalvedex.payment.PaypalWrapper as the instance when that class exists.
 */
public class PaymentHelper {
	/**
	 * Runs getInstance during class initialisation, while instance is still null, so the
	 * reflective choice is made once.
	 */
	private static PaymentHelper instance = getInstance();

	protected PaymentHelper() {
	}

	private static PaymentHelper getInstance() {
		if (instance == null) {
			// The named class is created through StringUtils and cast, so it must extend
			// PaymentHelper.
			if (StringUtils.existClass("com.jalvedex.payment.PaypalWrapper")) {
				instance = (PaymentHelper) StringUtils.newInstance("com.jalvedex.payment.PaypalWrapper");
			} else {
				instance = new PaymentHelper();
			}
		}
		return instance;
	}

	public static void showPayment(Activity activity, float amount, String orderId) {
	}

	public static void onActivityFinished(int requestCode, Intent data) {
	}

	public static void initialize(Context context) {
	}

	public static void showCheckoutButton(CheckoutInfo info, int width, int height, int align, String cellId) {
	}

	public static Button getPaymentButton(Activity activity, int amount, int align) {
		return instance.getInstanceButton(activity, amount, align);
	}

	public static void hideButton(View cell) {
	}

	protected void showInstancePayment(Activity activity, float amount, String orderId) {
	}

	protected void onInstanceActivityFinished(int requestCode, Intent data) {
	}

	protected Button getInstanceButton(Activity activity, int amount, int align) {
		return null;
	}

	protected void showInstanceCheckoutButton(CheckoutInfo info, int width, int height, int align, String cellId) {
	}

	protected void hideInstanceButton(View cell) {
	}
}
