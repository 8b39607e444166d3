package com.jalvedex.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The overlay message view without a title.
 */
public class OverlayTitleMessageView<IV extends ImageView> extends OverlaySecondTitleMessageView<IV> {
	public OverlayTitleMessageView(Context context, IV imageView) {
		// The base view, built with a null title.
		super(context, imageView, null);
	}
}
