/*
 * Reuses a single dialog to show each stage of a charge: waiting, done, partly done, or a slow
 * hint with refresh. Each state setter builds a new view tree in code and hands it to
 * updateLayout. updateLayout swaps it into the content frame and shows the dialog if it is hidden.
 * The dialog is also the status query's delegate, so replies pick the next state. Its close and
 * refresh buttons dismiss it and raise CLOSE or REFRESH to the registered receiver.
 */
package com.jalvedex.core;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.Papaya;

import org.json.JSONObject;

public final class ChargeStatusDialog extends BaseRegistrationDialog implements HttpRequest.RequestDelegate, HandlerThreadDelegate {
	private View.OnClickListener closeListener = new CloseClickListener(this);
	private FrameLayout contentLayout;
	/**
	 * A field initializer runs after the super constructor, so getContext already returns the
	 * dialog's context here.
	 */
	private Context context = getContext();

	private View.OnClickListener refreshListener = new RefreshClickListener(this);
	private int secondaryTextColor = -8947849;

	public ChargeStatusDialog(Context paramContext) {
		super(paramContext);
		// The content is set in the constructor, not in onCreate, so the state setters can fill
		// contentLayout before the dialog has ever been shown.
		setContentView(ResourceIds.layoutID("simple_custom_dialog"));
		this.contentLayout = ((FrameLayout) findViewByName("dialog_custom_content"));
	}

	private void setButtonStylePrimary(Button paramButton) {
		paramButton.setTextColor(-1);
		paramButton.setTextSize(14.0F);
		paramButton.setTypeface(Typeface.DEFAULT_BOLD);
		paramButton.setBackgroundDrawable(Papaya.getDrawable("button_bgs"));
		paramButton.setFocusable(true);
		paramButton.setClickable(true);
	}

	private void setButtonStyleSecondary(Button paramButton) {
		// Applies the primary style first, then overrides only the text colour and background.
		// Reversing the two steps would lose the secondary look.
		setButtonStylePrimary(paramButton);
		paramButton.setTextColor(this.secondaryTextColor);
		paramButton.setBackgroundDrawable(Papaya.getDrawable("second_button_bgs"));
	}

	private void updateLayout(View paramView) {
		// Clearing first keeps exactly one state view in the frame. A null view just empties it.
		this.contentLayout.removeAllViews();
		if (paramView != null)
			this.contentLayout.addView(paramView);
		if (!isShowing())
			show();
	}

	@Override
	protected final void onCreate(Bundle paramBundle) {
		// Nothing is built here, because the content already exists from the constructor and each
		// state builds its own views.
		super.onCreate(paramBundle);
	}

	public final void setDoneState() {
		// Shows the done text above an OK button. The button closes the dialog and raises CLOSE.
		// The block has a fixed size of 300 by 200 pixels.
		RelativeLayout localRelativeLayout = new RelativeLayout(this.context);
		localRelativeLayout.setGravity(17);
		TextView localTextView = new TextView(this.context);
		localTextView.setText(Papaya.getString("charge_done"));
		localTextView.setTextColor(-16777216);
		RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-2, -2);
		localLayoutParams1.addRule(10, -1);
		localRelativeLayout.addView(localTextView, localLayoutParams1);
		Button localButton = new Button(this.context);
		localButton.setText(Papaya.getString("alert_button_ok"));
		setButtonStylePrimary(localButton);
		localButton.setOnClickListener(this.closeListener);
		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(150, -2);
		localLayoutParams2.addRule(12, -1);
		localRelativeLayout.addView(localButton, localLayoutParams2);
		localRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(300, 200));
		updateLayout(localRelativeLayout);
	}

	public final void setSemiDoneState() {
		// Shows the partly-done text followed by a row of two buttons: a secondary one that closes
		// the dialog and a primary one that raises REFRESH.
		LinearLayout localLinearLayout1 = new LinearLayout(this.context);
		localLinearLayout1.setOrientation(1);
		localLinearLayout1.setGravity(17);
		TextView localTextView = new TextView(this.context);
		localTextView.setText(Papaya.getString("charge_semidone"));
		localTextView.setTextColor(-16777216);
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
		localLinearLayout1.addView(localTextView, localLayoutParams1);
		RelativeLayout localRelativeLayout = new RelativeLayout(this.context);
		localRelativeLayout.setGravity(17);
		Button localButton1 = new Button(this.context);
		localButton1.setText(Papaya.getString("charge_other"));
		setButtonStyleSecondary(localButton1);
		localButton1.setOnClickListener(this.closeListener);
		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
		localLayoutParams2.addRule(9, -1);
		localRelativeLayout.addView(localButton1, localLayoutParams2);
		Button localButton2 = new Button(this.context);
		localButton2.setText(Papaya.getString("charge_continue"));
		setButtonStylePrimary(localButton2);
		localButton2.setOnClickListener(this.refreshListener);
		RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
		localLayoutParams3.addRule(11, -1);
		localRelativeLayout.addView(localButton2, localLayoutParams3);
		LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-2, -2);
		localLinearLayout1.addView(localRelativeLayout, localLayoutParams4);
		updateLayout(localLinearLayout1);
	}

	public final void setSlowHintState(String paramString) {
		// Puts the hint after paramString. The server's msg goes first, and an empty string from
		// requestFailed leaves only the hint. Cancel closes the dialog, and refresh raises
		// REFRESH.
		LinearLayout localLinearLayout1 = new LinearLayout(this.context);
		localLinearLayout1.setOrientation(0);
		localLinearLayout1.setGravity(17);
		TextView localTextView = new TextView(this.context);
		localTextView.setText(paramString + Papaya.getString("charge_slowhint"));
		localTextView.setTextColor(-16777216);
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
		localLinearLayout1.addView(localTextView, localLayoutParams1);
		RelativeLayout localRelativeLayout = new RelativeLayout(this.context);
		localRelativeLayout.setGravity(17);
		Button localButton1 = new Button(this.context);
		localButton1.setText(Papaya.getString("base_cancel"));
		setButtonStyleSecondary(localButton1);
		localButton1.setOnClickListener(this.closeListener);
		RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
		localLayoutParams2.addRule(9, -1);
		localRelativeLayout.addView(localButton1, localLayoutParams2);
		Button localButton2 = new Button(this.context);
		localButton2.setText(Papaya.getString("charge_refresh"));
		setButtonStylePrimary(localButton2);
		localButton2.setOnClickListener(this.refreshListener);
		RelativeLayout.LayoutParams localLayoutParams3 = new RelativeLayout.LayoutParams(-2, -2);
		localLayoutParams3.addRule(11, -1);
		localRelativeLayout.addView(localButton2, localLayoutParams3);
		LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-2, -2);
		localLinearLayout1.addView(localRelativeLayout, localLayoutParams4);
		updateLayout(localLinearLayout1);
	}

	public final void setWaitingState(String paramString) {
		// paramString must not be null, because equals is called on it. "refresh" selects the
		// refresh-waiting text, and any other value, such as the "" the confirm buttons pass,
		// selects the plain waiting text.
		LinearLayout localLinearLayout1 = new LinearLayout(this.context);
		localLinearLayout1.setOrientation(0);
		localLinearLayout1.setGravity(17);
		ImageView localImageView = new ImageView(this.context);
		localImageView.setImageResource(ResourceIds.drawableID("checkin_progress"));
		LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(-2, -2);
		localLinearLayout1.addView(localImageView, localLayoutParams1);
		// The spinner animation is looked up by resource name at run time in the app's own
		// package.
		localImageView.setAnimation(AnimationUtils.loadAnimation(this.context, this.context.getResources().getIdentifier("ppy_checkin_progress_anim", "anim", getContext().getPackageName())));
		TextView localTextView = new TextView(this.context);
		if (paramString.equals("refresh"))
			localTextView.setText(Papaya.getString("charge_refresh_waiting"));
		else
			localTextView.setText(Papaya.getString("charge_waiting"));
		localTextView.setTextColor(-16777216);
		LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-2, -2);
		localLinearLayout1.addView(localTextView, localLayoutParams2);
		updateLayout(localLinearLayout1);
	}

	@Override
	protected final void setupViews() {
	}

	/**
	 * The charge-status query's answer: status 1 done, 2 partly done, anything else still waiting.
	 */
	@Override
	public final void requestFinished(HttpRequest request) {
		// The response body is decoded as UTF-8 before JSON parsing.
		JSONObject reply = ApiUtil.parseJsonObject(StringUtils.utf8String(request.getData(), null));
		// A missing status defaults to 0, which leads to the slow hint. For example, {"status":2}
		// shows the partly-done view, while {"status":0,"msg":"X"} shows X followed by the slow
		// hint.
		int status = ApiUtil.getJsonInt(reply, "status", 0);
		if (status == 1)
			setDoneState();
		else if (status == 2)
			setSemiDoneState();
		else
			setSlowHintState(ApiUtil.getJsonString(reply, "msg"));
	}

	@Override
	public final void requestFailed(HttpRequest request, int code) {
		setSlowHintState("");
	}
}
