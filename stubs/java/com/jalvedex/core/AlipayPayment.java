package com.jalvedex.core;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Alipay SDK: it takes the order and always answers unpaid.
 */
public final class AlipayPayment {
	public boolean pay(String orderInfo, Context context) {
		Log.i("AlipayPayment", "unpaid: " + orderInfo);
		return false;
	}
}
