package com.jalvedex.core;

import android.content.Context;
import android.widget.Toast;

import com.jalvedex.Papaya;
import com.jalvedex.purchase.PPYPayment;

/**
 * The balance is short of the price: the user buys the in-app item of that many papayas from the
 * store, where the store applies, or else tops up with ChargeDialog.
 */
public final class BuyPapayasIabDialog extends BuyItemDialog {
	private final int itemPapayas;
	private final String item;

	public BuyPapayasIabDialog(Context context, PPYPayment payment, int itemPapayas, String item, int papayas) {
		super(context, payment, papayas);
		this.itemPapayas = itemPapayas;
		this.item = item;
	}

	public BuyPapayasIabDialog(Context context, PPYPayment payment, int papayas) {
		this(context, payment, 0, null, papayas);
	}

	@Override
	protected String titleText() {
		return Papaya.getString("tip_get_more_papayas");
	}

	@Override
	protected String messageText() {
		String text = payment.getName() + ": " + payment.getPapayas() + "\n" + Papaya.getString("text_current_balance") + papayas;
		return item == null ? text : text + "\n" + Papaya.getString("payment_buy_papayas1") + itemPapayas + Papaya.getString("papayas");
	}

	@Override
	protected String confirmText() {
		return Papaya.getString("button_more");
	}

	/**
	 * A paid item starts the payment again on the new balance.
	 */
	@Override
	protected void confirm() {
		if (item == null) {
			dismiss();
			payment.getDelegate().onPaymentClosed(payment);
			new ChargeDialog(getContext(), payment.getName(), payment.getPapayas(), papayas).show();
		} else if (BillingService.getBilling().requestPurchase(item)) {
			dismiss();
			DisplayUtil.showToast(Papaya.getString("bill_purchase"), Toast.LENGTH_SHORT);
			new PaymentFlow(getContext(), payment, true);
		} else {
			DisplayUtil.showToast(Papaya.getString("bill_nopurchase"), Toast.LENGTH_SHORT);
		}
	}
}
