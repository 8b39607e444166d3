/*
 * Draws a radio button that hides the platform check mark. Instead, it draws the button drawable
 * from its XML attributes itself, at a horizontal offset set by setLeftMargin and a vertical
 * position taken from its gravity. The constructor reads that drawable through the platform's
 * CompoundButton styleable, then makes the standard button transparent. onDraw paints the drawable
 * after the text, giving it the button's current drawable state.
 */
package com.jalvedex.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

public final class ChargeOptionButton extends RadioButton {
	private int leftMargin;
	private Drawable buttonDrawable;

	public ChargeOptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		int[] styleable = null;
		// The CompoundButton styleable is not public API, so it is looked up by reflection.
		try {
			Class styleableClass = Class.forName("android.R$styleable");
			styleable = (int[]) styleableClass.getField("CompoundButton").get(styleableClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		TypedArray typedArray = context.obtainStyledAttributes(attrs, styleable, 0, 0);
		this.buttonDrawable = typedArray.getDrawable(1);
		typedArray.recycle();
		// Replacing the standard button with a transparent colour leaves only the drawable painted
		// in onDraw visible.
		setButtonDrawable(android.R.color.transparent);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.buttonDrawable != null) {
			// Copying the drawable state makes the drawable follow the checked and pressed looks.
			this.buttonDrawable.setState(getDrawableState());
			int top = 0;
			// Any vertical gravity other than centre or bottom leaves the drawable at the top, offset 0.
			switch (Gravity.VERTICAL_GRAVITY_MASK & getGravity()) {
			case Gravity.CENTER_VERTICAL:
				// For example, a view 60 high with a drawable 40 high puts the drawable's top at
				// 10.
				top = (getHeight() - this.buttonDrawable.getIntrinsicHeight()) / 2;
				break;

			case Gravity.BOTTOM:
				top = getHeight() - this.buttonDrawable.getIntrinsicHeight();
			}

			int height = this.buttonDrawable.getIntrinsicHeight();
			int width = this.buttonDrawable.getIntrinsicWidth();
			// leftMargin starts at 0. Changing it takes effect at the next draw.
			this.buttonDrawable.setBounds(this.leftMargin, top, this.leftMargin + width, top + height);
			this.buttonDrawable.draw(canvas);
		}
	}

	public final void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}
}
