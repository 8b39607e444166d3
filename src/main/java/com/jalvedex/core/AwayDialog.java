package com.jalvedex.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.internal.SocialInternalBase;
import com.jalvedex.view.DynamicTextView;

/**
 * Offers the Papaya and Facebook routes; both listeners must be set before onCreate, because
 * setupViews reads them only once.
 */
public final class AwayDialog extends BaseRegistrationDialog {
	private View.OnClickListener facebookListener;
	private View.OnClickListener papayaListener;

	public AwayDialog(Context paramContext) {
		super(paramContext);
	}

	@Override
	protected final void onCreate(Bundle paramBundle) {
		setContentView(ResourceIds.layoutID("awy_dialog"));
		setupViews();
	}

	public final void setFacebokListener(View.OnClickListener paramOnClickListener) {
		this.facebookListener = paramOnClickListener;
	}

	public final void setPapayaListener(View.OnClickListener paramOnClickListener) {
		this.papayaListener = paramOnClickListener;
	}

	@Override
	protected final void setupViews() {
		((DynamicTextView) findViewByName("dialog_title")).setText(Papaya.getString("away_title"));
		TextView localTextView1 = (TextView) findViewByName("facebookHint");
		localTextView1.setText(Papaya.getString("away_facebook"));
		localTextView1.setTextSize(10F);
		localTextView1.setTextColor(-12303292);
		ImageButton localImageButton1 = (ImageButton) findViewByName("faceBookButton");
		localImageButton1.setOnClickListener(this.facebookListener);
		TextView localTextView2 = (TextView) findViewByName("papayaHint");
		localTextView2.setText(Papaya.getString("away_papaya"));
		localTextView2.setTextSize(10F);
		localTextView2.setTextColor(-12303292);
		((ImageButton) findViewByName("papayaButton")).setOnClickListener(this.papayaListener);
		// The Facebook button and hint are made visible only in the GLOBAL region.
		if (SocialInternalBase.getInstance().getSocialConfig().getSNSRegion() == PPYSNSRegion.GLOBAL) {
			localImageButton1.setVisibility(View.VISIBLE);
			localTextView1.setVisibility(View.VISIBLE);
		}
	}
}
