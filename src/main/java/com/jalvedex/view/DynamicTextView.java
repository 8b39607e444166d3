/*
 * TextView subclass with only the constructor that layout inflation uses, adding no behaviour of
 * its own.
 */
package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The dialogs' title text.
 */
public class DynamicTextView extends TextView {
	public DynamicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
