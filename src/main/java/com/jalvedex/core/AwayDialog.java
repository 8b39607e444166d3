/*
 * Shows a dialog with two choices, each a grey hint text above an image button. The click
 * listeners are kept in fields by the two setters, and setupViews attaches them when onCreate
 * runs. The setters must therefore be called before the dialog is created, because setting them
 * later does not change the buttons. The facebook button and its hint are made visible only for
 * the GLOBAL social region. In any other region they keep the visibility the layout gives them.
 */
package com.jalvedex.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.internal.SocialInternalBase;
import com.jalvedex.view.DynamicTextView;

public final class AwayDialog extends BaseRegistrationDialog {
	private View.OnClickListener facebookListener;
	private View.OnClickListener papayaListener;

	public AwayDialog(Context context) {
		super(context);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		setContentView(ResourceIds.layoutID("awy_dialog"));
		setupViews();
	}

	/**
	 * Only stores the listener. setupViews reads it once, so a call after onCreate has no effect
	 * on the button.
	 */
	public final void setFacebokListener(View.OnClickListener listener) {
		this.facebookListener = listener;
	}

	public final void setPapayaListener(View.OnClickListener listener) {
		this.papayaListener = listener;
	}

	@Override
	protected final void setupViews() {
		((DynamicTextView) findViewByName("dialog_title")).setText(Papaya.getString("away_title"));
		TextView facebookHint = (TextView) findViewByName("facebookHint");
		facebookHint.setText(Papaya.getString("away_facebook"));
		facebookHint.setTextSize(10F);
		facebookHint.setTextColor(Color.DKGRAY);
		ImageButton facebookButton = (ImageButton) findViewByName("faceBookButton");
		// If the listener has not been set yet, null is passed here, and the button gets no click
		// handler.
		facebookButton.setOnClickListener(this.facebookListener);
		TextView papayaHint = (TextView) findViewByName("papayaHint");
		papayaHint.setText(Papaya.getString("away_papaya"));
		papayaHint.setTextSize(10F);
		papayaHint.setTextColor(Color.DKGRAY);
		((ImageButton) findViewByName("papayaButton")).setOnClickListener(this.papayaListener);
		// The region is read each time the views are set up, so it reflects the social config as
		// it stands at onCreate.
		if (SocialInternalBase.getInstance().getSocialConfig().getSNSRegion() == PPYSNSRegion.GLOBAL) {
			facebookButton.setVisibility(View.VISIBLE);
			facebookHint.setVisibility(View.VISIBLE);
		}
	}
}
