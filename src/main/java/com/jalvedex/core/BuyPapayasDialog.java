package com.jalvedex.core;

import android.content.Context;

import com.jalvedex.Papaya;
import com.jalvedex.purchase.PPYPayment;

/**
 * The purchase dialog that spends papayas, for payments added without the welcome step.
 */
public final class BuyPapayasDialog extends BuyItemDialog {
	public BuyPapayasDialog(Context context, PPYPayment payment, int papayas) {
		super(context, payment, papayas);
	}

	@Override
	protected String titleText() {
		return Papaya.getString("purchase_title2");
	}
}
