/*
 * Runs a full-screen, tabbed top-up dialog shown before an item is bought. The constructor works
 * out the amount still to charge. setupViews then builds the card, alixpay and paypal tabs, each
 * with radio options for amounts and a confirm button. Last, it preselects in each group the first
 * amount that covers that need. Every confirm button puts the shared ChargeStatusDialog into its
 * waiting state. The card confirm also starts a payment request, and its delegate
 * ChargeRequestListener starts a status query whose replies go to statusDialog. This dialog
 * receives statusDialog's signals and closes itself on CLOSE.
 */
package com.jalvedex.core;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvedex.Papaya;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class ChargeDialog extends BaseRegistrationDialog implements SignalReceiver {
	private RadioButton[] mobileButtons;
	private RadioGroupManager cardRadios;
	private RadioGroupManager alixRadios;
	private RadioGroupManager paypalRadios;
	/**
	 * Maps tab numbers 1 to 3 to tags. Each tag is also the resource name of that tab's content
	 * view.
	 */
	private HashMap<Integer, String> tabNames = new HashMap<>();
	/**
	 * Stays -1 only until the constructor calls setNeedToCharge.
	 */
	private int needToCharge = -1;
	private HttpRequest.RequestDelegate requestListener = new ChargeRequestListener(this);
	private String itemName;
	private int itemPrice;
	private TabHost mainTab;
	/**
	 * Package-private because ChargeRequestListener reaches it directly to change the waiting
	 * text.
	 */
	ChargeStatusDialog statusDialog;

	/**
	 * itemPrice is the item price and balance is passed to setNeedToCharge, which subtracts it
	 * from the price to get the amount still to charge.
	 */
	public ChargeDialog(Context context, String itemName, int itemPrice, int balance) {
		super(context, 0);
		// Built and registered in the constructor, so the close buttons of the status dialog can
		// dismiss this dialog through handleSignal.
		this.statusDialog = new ChargeStatusDialog(context);
		this.statusDialog.registerSignalReceiver(this);
		this.tabNames.put(1, "card");
		this.tabNames.put(2, "alixpay");
		this.tabNames.put(3, "paypal");
		this.itemName = itemName;
		this.itemPrice = itemPrice;
		// Must follow the itemPrice assignment, because setNeedToCharge subtracts the balance from
		// itemPrice.
		setNeedToCharge(balance);
	}

	/**
	 * tabNumber must be 1, 2 or 3; any other value finds no tag in tabNames, because every number
	 * besides 1 and 2 takes the paypal image.
	 */
	private void addATab(int tabNumber) {
		String tag = this.tabNames.get(tabNumber);
		TabHost.TabSpec spec = this.mainTab.newTabSpec(tag);
		// Each indicator is inflated from tab_widget. Its inner layout gets 2-unit margins only on
		// the sides that face another tab: the first tab on the right, the middle tab on both
		// sides and the last tab on the left.
		RelativeLayout parent = (RelativeLayout) LayoutInflater.from(getContext()).inflate(ResourceIds.layoutID("tab_widget"), null);
		RelativeLayout child = (RelativeLayout) parent.findViewById(ResourceIds.id("charge_innerlayout"));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView imageView = (ImageView) parent.findViewById(ResourceIds.id("widget_image"));
		if (tabNumber == 1) {
			imageView.setImageResource(ResourceIds.drawableID("tag_card"));
			layoutParams.rightMargin = DisplayUtil.rp(2);
		} else if (tabNumber == 2) {
			imageView.setImageResource(ResourceIds.drawableID("tag_alixpay"));
			layoutParams.rightMargin = DisplayUtil.rp(2);
			layoutParams.leftMargin = DisplayUtil.rp(2);
		} else {
			imageView.setImageResource(ResourceIds.drawableID("tag_paypal"));
			layoutParams.leftMargin = DisplayUtil.rp(2);
		}
		parent.updateViewLayout(child, layoutParams);
		spec.setIndicator(parent);
		// The content is found by the tag's name, so the layout must hold views named card,
		// alixpay and paypal.
		spec.setContent(ResourceIds.id(tag));
		this.mainTab.addTab(spec);
	}

	/**
	 * Needs all three groups built and needToCharge set, so it runs only from setItemHeader, which
	 * is the last setup step.
	 */
	private void autoCheck() {
		setAutoCheck(this.cardRadios.getRadioButtons());
		setAutoCheck(this.alixRadios.getRadioButtons());
		setAutoCheck(this.paypalRadios.getRadioButtons());
	}

	private ChargeOptionButton setAlixRadio(int amount) {
		// The view is found by prefix plus amount: 2000 looks up abutton2000. The Integer tag is
		// what setAutoCheck compares and what RadioGroupManager records as the checked param.
		ChargeOptionButton radioButton = (ChargeOptionButton) findViewByName("abutton" + amount);
		radioButton.setText(ImageVersionManager.ImageRequest.getMoneyString(amount));
		radioButton.setLeftMargin(10);
		radioButton.setTag(Integer.valueOf(amount));
		return radioButton;
	}

	private void setAlixTab() {
		this.alixRadios = new RadioGroupManager();
		this.alixRadios.addRadioButton(setAlixRadio(2000));
		this.alixRadios.addRadioButton(setAlixRadio(6000));
		this.alixRadios.addRadioButton(setAlixRadio(10000));
		this.alixRadios.addRadioButton(setAlixRadio(20000));
		this.alixRadios.addRadioButton(setAlixRadio(100000));
		Button confirmAlix = (Button) findViewByName("confirmAlix");
		confirmAlix.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				statusDialog.setWaitingState("");
			}
		});
		return;
	}

	/**
	 * Checks the first button, in insertion order, whose amount reaches needToCharge. With a need
	 * of 1100, alixpay picks 2000 and card picks 6000. If no amount is large enough, nothing is
	 * checked. Checking a button fires RadioGroupManager's listener, which unchecks the previous
	 * button and records the tag.
	 */
	private void setAutoCheck(ArrayList<CompoundButton> buttons) {
		Iterator iterator = buttons.iterator();
		while (iterator.hasNext()) {
			CompoundButton radioButton = (CompoundButton) iterator.next();
			if (((Integer) radioButton.getTag()).intValue() >= this.needToCharge) {
				radioButton.setChecked(true);
				return;
			}
		}
		return;
	}

	private ChargeOptionButton setCardRadio(int amount) {
		ChargeOptionButton radioButton = (ChargeOptionButton) findViewByName("button" + amount);
		radioButton.setText(ImageVersionManager.ImageRequest.getMoneyString(amount));
		radioButton.setTag(Integer.valueOf(amount));
		radioButton.setLeftMargin(10);
		return radioButton;
	}

	private void setCardTab() {
		this.cardRadios = new RadioGroupManager();
		this.cardRadios.addRadioButton(setCardRadio(6000));
		this.cardRadios.addRadioButton(setCardRadio(10000));
		this.cardRadios.addRadioButton(setCardRadio(20000));
		// The carrier buttons are tagged Boolean true, so this group only recolours them and never
		// records a param. It is a local variable, but it stays reachable as each button's
		// listener.
		RadioGroupManager mobileRadios = new RadioGroupManager();
		this.mobileButtons = new RadioButton[3];
		this.mobileButtons[0] = (((RadioButton) findViewByName("mobile_cm")));
		this.mobileButtons[1] = (((RadioButton) findViewByName("mobile_cu")));
		this.mobileButtons[2] = (((RadioButton) findViewByName("mobile_ct")));
		for (int i = 0; i < this.mobileButtons.length; i++) {
			this.mobileButtons[i].setTag(Boolean.valueOf(true));
			mobileRadios.addRadioButton(this.mobileButtons[i]);
		}
		Button confirmCard = (Button) findViewByName("confirmCard");
		confirmCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				statusDialog.setWaitingState("");
				// The checked amount is halved, and a hundredth of that becomes the case. For
				// example, 10000 gives payMoney 5000 and payCase 50.
				int payMoney = Integer.parseInt(cardRadios.getCheckedParam()) / 2;
				int payCase = payMoney / 100;
				EditText cardNumber = (EditText) findViewByName("mobile_card_number");
				EditText cardPassword = (EditText) findViewByName("mobile_card_password");
				String number = cardNumber.getText().toString();
				String password = cardPassword.getText().toString();
				ShenzhouPayment.getInstance().startPay(requestListener, payMoney, payCase, 1, number, password);
			}
		});
	}

	private void setFullScreen() {
		// Copies the current window attributes so that only the width and height change, both set
		// to the display's size.
		Display display = ((WindowManager) Papaya.getApplicationContext().getSystemService("window")).getDefaultDisplay();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width = display.getWidth();
		params.height = display.getHeight();
		getWindow().setAttributes(params);
	}

	private void setItemHeader() {
		TextView itemTag = (TextView) findViewByName("itemTag");
		itemTag.setText(ImageVersionManager.ImageRequest.getItemToBuyString(this.itemName, this.itemPrice));
		TextView needTag = (TextView) findViewByName("needTag");
		needTag.setText(ImageVersionManager.ImageRequest.getMoneyToChargeString(this.needToCharge));
		autoCheck();
		return;
	}

	private void setMainTab() {
		this.mainTab = (TabHost) findViewByName("mainTab");
		// TabHost.setup() must run before addTab when the host comes from a layout rather than a
		// TabActivity.
		this.mainTab.setup();
		addATab(1);
		addATab(2);
		addATab(3);
	}

	/**
	 * Example: price 1250 and balance 200 give 1050, which rounds up to 1100. Price 100 and
	 * balance 250 give -150; -150 % 100 is -50, so the result becomes 100 * (1 + -1) = 0.
	 */
	private void setNeedToCharge(int balance) {
		int shortfall = this.itemPrice - balance;
		// Round the shortfall up to a multiple of 100.
		if (shortfall % 100 != 0)
			shortfall = 100 * (1 + shortfall / 100);
		this.needToCharge = shortfall;
	}

	/**
	 * Like the other option builders, except that the label also shows the price string and the
	 * check drawable sits further right.
	 */
	private ChargeOptionButton setPaypalRadio(int amount, String price) {
		ChargeOptionButton radioButton = (ChargeOptionButton) findViewByName("pbutton" + amount);
		radioButton.setText(ImageVersionManager.ImageRequest.getPaypalMoneyString(amount, price));
		radioButton.setLeftMargin(50);
		radioButton.setTag(Integer.valueOf(amount));
		return radioButton;
	}

	private void setPaypalTab() {
		this.paypalRadios = new RadioGroupManager();
		this.paypalRadios.addRadioButton(setPaypalRadio(1000, "0.99"));
		this.paypalRadios.addRadioButton(setPaypalRadio(2000, "1.99"));
		this.paypalRadios.addRadioButton(setPaypalRadio(6000, "4.99"));
		this.paypalRadios.addRadioButton(setPaypalRadio(13000, "9.99"));
		Button confirmPP = (Button) findViewByName("confirmPP");
		confirmPP.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				statusDialog.setWaitingState("");
				Integer.parseInt(paypalRadios.getCheckedParam());
			}
		});
	}

	private void setSecondTabHost() {
	}

	/**
	 * The query's replies go to statusDialog, which turns the status into the done, partly-done or
	 * slow-hint view.
	 */
	final void startSpiningQueryTask(String paymentType) {
		SpinQueryRequest query = new SpinQueryRequest();
		query.setDelegate(statusDialog);
		query.start(true);
	}

	@Override
	public final void handleSignal(SignalType signalType) {
		// REFRESH and OTHER are ignored here.
		if (signalType == SignalType.CLOSE)
			dismiss();
	}

	@Override
	public final void hideProgress() {
		if (this.statusDialog.isShowing())
			this.statusDialog.dismiss();
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before setupViews, because every findViewByName call
		// depends on it.
		setContentView(ResourceIds.layoutID("charge_dialog"));
		setupViews();
	}

	@Override
	protected final void setupViews() {
		// setItemHeader must stay last, because its autoCheck walks the radio groups that the
		// three tab setups create.
		setFullScreen();
		setMainTab();
		setCardTab();
		setAlixTab();
		setPaypalTab();
		setItemHeader();
	}
}
