/*
 * Turns a message carrying a coin name and price into an SDK payment, with a PaymentCallback that
 * records the outcome for the activity to read.
 */
package com.alromex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.purchase.PPYPaymentDelegate;
import com.jalvedex.social.PPYSocial;

class ConsumeHandler extends Handler{
	 
	@Override
	public void handleMessage(Message msg){
		Bundle b = msg.getData();
		String coinName = b.getString("coinName");
		String price = b.getString("price");
		PPYPaymentDelegate paymentDelegate = new PaymentCallback(this);
	    // The price string must parse as an int, or NumberFormatException is thrown and no payment
	    // is added.
	    PPYPayment p = new PPYPayment(coinName+"金币", "游戏中用来购买商品的金币", Integer.parseInt(price), null, paymentDelegate);
	    PPYSocial.addPayment(TestpapayActivity.activity, p);
	}
}
