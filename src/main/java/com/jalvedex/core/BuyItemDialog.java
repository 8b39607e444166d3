package com.jalvedex.core;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.purchase.PPYPayment;

import org.json.JSONObject;

/**
 * Offers the item for its price in papayas against the user's balance. Buying asks the server to
 * charge the price (json_pay); the payment's delegate hears it finished, failed or closed.
 */
public class BuyItemDialog extends BaseRegistrationDialog implements HttpRequest.RequestDelegate, HandlerThreadDelegate {
	protected final PPYPayment payment;
	protected final int papayas;

	public BuyItemDialog(Context context, PPYPayment payment, int papayas) {
		super(context);
		this.payment = payment;
		this.papayas = papayas;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				BuyItemDialog.this.payment.getDelegate().onPaymentClosed(BuyItemDialog.this.payment);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.layoutID("custom_dialog"));
		setupViews();
	}

	protected String titleText() {
		return Papaya.getString("purchase_title1");
	}

	protected String messageText() {
		return payment.getName() + "\n" + payment.getDescription() + "\n" + Papaya.getString("papayas") + ": " + payment.getPapayas() + "\n"
				+ Papaya.getString("text_current_balance") + papayas;
	}

	protected String confirmText() {
		return Papaya.getString("button_purchase");
	}

	@Override
	protected void setupViews() {
		((TextView) findViewByName("dialog_title")).setText(titleText());
		((TextView) findViewByName("dialog_message")).setText(messageText());
		Button confirm = findViewByName("dialog_button_positive");
		confirm.setText(confirmText());
		confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm();
			}
		});
		Button cancel = findViewByName("dialog_button_negative");
		cancel.setText(Papaya.getString("button_cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancel();
			}
		});
	}

	protected void confirm() {
		String payload = payment.getPayload() == null ? "" : payment.getPayload().toString();
		HttpRequest request = new HttpRequest(ApiUtil.createURL("json_pay?papayas=" + payment.getPapayas() + "&name="
				+ Uri.encode(payment.getName()) + "&payload=" + Uri.encode(payload)), false);
		request.setDelegate(this);
		request.start(true);
		showProgress();
	}

	/**
	 * The server answers ret 1 when it took the price from the balance.
	 */
	@Override
	public void requestFinished(HttpRequest request) {
		hideProgress();
		dismiss();
		JSONObject reply = ApiUtil.parseJsonObject(StringUtils.utf8String(request.getData(), null));
		if (ApiUtil.getJsonInt(reply, "ret", 0) == 1)
			payment.getDelegate().onPaymentFinished(payment);
		else
			payment.getDelegate().onPaymentFailed(payment, ApiUtil.getJsonInt(reply, "ret", 0), ApiUtil.getJsonString(reply, "msg"));
	}

	@Override
	public void requestFailed(HttpRequest request, int code) {
		hideProgress();
		dismiss();
		payment.getDelegate().onPaymentFailed(payment, code, Papaya.getString("toast_failpay"));
	}
}
