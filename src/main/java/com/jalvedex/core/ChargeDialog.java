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

/**
 * Lets the shopper top up by card, Alipay or PayPal, and closes itself when the status dialog
 * raises CLOSE.
 */
public final class ChargeDialog extends BaseRegistrationDialog implements SignalReceiver {
	private RadioButton[] mobileButtons;
	private RadioGroupManager cardRadios;
	private RadioGroupManager alixRadios;
	private RadioGroupManager paypalRadios;
	private HashMap<Integer, String> tabNames = new HashMap<>();
	/**
	 * Amount still missing for the item, rounded up to a multiple of 100; -1 until the constructor
	 * sets it.
	 */
	private int needToCharge = -1;
	private HttpRequest.RequestDelegate requestListener = new ChargeRequestListener(this);
	private String itemName;
	private int itemPrice;
	private TabHost mainTab;
	ChargeStatusDialog statusDialog;

	/**
	 * paramInt1 is the item price and paramInt2 is passed to setNeedToCharge, which subtracts it
	 * from the price to get the amount still to charge.
	 */
	public ChargeDialog(Context paramContext, String paramString, int paramInt1, int paramInt2) {
		super(paramContext, 0);
		this.statusDialog = new ChargeStatusDialog(paramContext);
		this.statusDialog.registerSignalReceiver(this);
		// Keys match the numbers given to addATab; each value is both the tab tag and the id name
		// of that tab's content view.
		this.tabNames.put(1, "card");
		this.tabNames.put(2, "alixpay");
		this.tabNames.put(3, "paypal");
		this.itemName = paramString;
		this.itemPrice = paramInt1;
		setNeedToCharge(paramInt2);
	}

	/**
	 * paramInt must be 1, 2 or 3; any other value finds no tag in tabNames, because every number
	 * besides 1 and 2 takes the paypal image.
	 */
	private void addATab(int paramInt) {
		String tag = (String) this.tabNames.get(Integer.valueOf(paramInt));
		TabHost.TabSpec spec = this.mainTab.newTabSpec(tag);
		RelativeLayout parent = (RelativeLayout) LayoutInflater.from(getContext()).inflate(ResourceIds.layoutID("tab_widget"), null);
		RelativeLayout child = (RelativeLayout) parent.findViewById(ResourceIds.id("charge_innerlayout"));
		// Margins of 2 on the inner edges keep a small gap between neighbouring tabs and none on
		// the outer edges.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -1);
		ImageView imageView = (ImageView) parent.findViewById(ResourceIds.id("widget_image"));
		if (paramInt == 1) {
			imageView.setImageResource(ResourceIds.drawableID("tag_card"));
			layoutParams.rightMargin = DisplayUtil.rp(2);
		} else if (paramInt == 2) {
			imageView.setImageResource(ResourceIds.drawableID("tag_alixpay"));
			layoutParams.rightMargin = DisplayUtil.rp(2);
			layoutParams.leftMargin = DisplayUtil.rp(2);
		} else {
			imageView.setImageResource(ResourceIds.drawableID("tag_paypal"));
			layoutParams.leftMargin = DisplayUtil.rp(2);
		}
		parent.updateViewLayout(child, layoutParams);
		spec.setIndicator(parent);
		// The content id is looked up by the tag, so the layout must hold a view named "card",
		// "alixpay" or "paypal".
		spec.setContent(ResourceIds.id(tag));
		this.mainTab.addTab(spec);
	}

	/**
	 * Needs all three managers built, so it may run only after the three tab setup methods.
	 */
	private void autoCheck() {
		setAutoCheck(this.cardRadios.getRadioButtons());
		setAutoCheck(this.alixRadios.getRadioButtons());
		setAutoCheck(this.paypalRadios.getRadioButtons());
	}

	private ChargeOptionButton setAlixRadio(int paramInt) {
		ChargeOptionButton radiobutton = (ChargeOptionButton) findViewByName("abutton" + paramInt);
		radiobutton.setText(ImageVersionManager.ImageRequest.getMoneyString(paramInt));
		radiobutton.setLeftMargin(10);
		// The integer tag is what setAutoCheck compares against needToCharge.
		radiobutton.setTag(Integer.valueOf(paramInt));
		return radiobutton;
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
			public final void onClick(View paramView) {
				statusDialog.setWaitingState("");
			}
		});
		return;
	}

	/**
	 * Checks the first button whose amount covers needToCharge; buttons are added in ascending
	 * order, so this is the smallest amount that covers it. If none is large enough, nothing gets
	 * checked.
	 */
	private void setAutoCheck(ArrayList<CompoundButton> paramArrayList) {
		Iterator iterator = paramArrayList.iterator();
		while (iterator.hasNext()) {
			CompoundButton radiobutton = (CompoundButton) iterator.next();
			if (((Integer) radiobutton.getTag()).intValue() >= this.needToCharge) {
				radiobutton.setChecked(true);
				return;
			}
		}
		return;
	}

	private ChargeOptionButton setCardRadio(int paramInt) {
		// Buttons are found by amount, so the layout must hold "button6000", "button10000" and
		// "button20000".
		ChargeOptionButton radiobutton = (ChargeOptionButton) findViewByName("button" + paramInt);
		radiobutton.setText(ImageVersionManager.ImageRequest.getMoneyString(paramInt));
		radiobutton.setTag(Integer.valueOf(paramInt));
		radiobutton.setLeftMargin(10);
		return radiobutton;
	}

	private void setCardTab() {
		this.cardRadios = new RadioGroupManager();
		this.cardRadios.addRadioButton(setCardRadio(6000));
		this.cardRadios.addRadioButton(setCardRadio(10000));
		this.cardRadios.addRadioButton(setCardRadio(20000));
		RadioGroupManager radiogroupmanager = new RadioGroupManager();
		this.mobileButtons = new RadioButton[3];
		this.mobileButtons[0] = (((RadioButton) findViewByName("mobile_cm")));
		this.mobileButtons[1] = (((RadioButton) findViewByName("mobile_cu")));
		this.mobileButtons[2] = (((RadioButton) findViewByName("mobile_ct")));
		for (int i = 0; i < this.mobileButtons.length; i++) {
			// A Boolean tag tells RadioGroupManager to only recolour these carrier buttons and not
			// record a checked amount.
			this.mobileButtons[i].setTag(Boolean.valueOf(true));
			radiogroupmanager.addRadioButton(this.mobileButtons[i]);
		}
		Button confirmCard = (Button) findViewByName("confirmCard");
		confirmCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View paramView) {
				statusDialog.setWaitingState("");
				int i = Integer.parseInt(cardRadios.getCheckedParam()) / 2;
				int n = i / 100;
				EditText cardNumber = (EditText) findViewByName("mobile_card_number");
				EditText cardPassword = (EditText) findViewByName("mobile_card_password");
				String str1 = cardNumber.getText().toString();
				String str2 = cardPassword.getText().toString();
				ShenzhouPayment.getInstance().startPay(requestListener, i, n, 1, str1, str2);
			}
		});
	}

	/**
	 * Sizes the window to the whole display so the dialog fills the screen.
	 */
	private void setFullScreen() {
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
		// Runs after the three tabs are built, because autoCheck reads their radio managers.
		needTag.setText(ImageVersionManager.ImageRequest.getMoneyToChargeString(this.needToCharge));
		autoCheck();
		return;
	}

	private void setMainTab() {
		this.mainTab = (TabHost) findViewByName("mainTab");
		this.mainTab.setup();
		addATab(1);
		addATab(2);
		addATab(3);
	}

	/**
	 * Example: price 1250 and paramInt 200 give 1050, which rounds up to 1100. Price 100 and
	 * paramInt 250 give -150; -150 % 100 is -50, so the result becomes 100 * (1 + -1) = 0.
	 */
	private void setNeedToCharge(int paramInt) {
		int i = this.itemPrice - paramInt;
		// Round the shortfall up to a multiple of 100.
		if (i % 100 != 0)
			i = 100 * (1 + i / 100);
		this.needToCharge = i;
	}

	private ChargeOptionButton setPaypalRadio(int paramInt, String paramString) {
		ChargeOptionButton radiobutton = (ChargeOptionButton) findViewByName("pbutton" + paramInt);
		radiobutton.setText(ImageVersionManager.ImageRequest.getPaypalMoneyString(paramInt, paramString));
		radiobutton.setLeftMargin(50);
		radiobutton.setTag(Integer.valueOf(paramInt));
		return radiobutton;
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
			public final void onClick(View paramView) {
				statusDialog.setWaitingState("");
				Integer.parseInt(paypalRadios.getCheckedParam());
			}
		});
	}

	private void setSecondTabHost() {
	}

	final void startSpiningQueryTask(String paramString) {
		SpinQueryRequest query = new SpinQueryRequest();
		query.setDelegate(statusDialog);
		query.start(true);
	}

	@Override
	public final void handleSignal(SignalType paramSignalType) {
		if (paramSignalType == SignalType.CLOSE)
			dismiss();
	}

	@Override
	public final void hideProgress() {
		if (this.statusDialog.isShowing())
			this.statusDialog.dismiss();
	}

	@Override
	protected final void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(ResourceIds.layoutID("charge_dialog"));
		setupViews();
	}

	@Override
	protected final void setupViews() {
		setFullScreen();
		setMainTab();
		setCardTab();
		setAlixTab();
		setPaypalTab();
		setItemHeader();
	}
}
