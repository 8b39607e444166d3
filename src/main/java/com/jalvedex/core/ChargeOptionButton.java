package com.jalvedex.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Radio button that draws its own check drawable at a settable left offset instead of the
 * platform's default position.
 */
public final class ChargeOptionButton extends RadioButton {
	private int leftMargin;
	private Drawable buttonDrawable;

	public ChargeOptionButton(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		int[] arrayOfInt = null;
		// The CompoundButton styleable is not public API, so it is looked up by reflection.
		try {
			Class localClass = Class.forName("android.R$styleable");
			arrayOfInt = (int[]) (int[]) localClass.getField("CompoundButton").get(localClass);
		} catch (ClassNotFoundException localClassNotFoundException) {
			localClassNotFoundException.printStackTrace();
		} catch (NoSuchFieldException localNoSuchFieldException) {
			localNoSuchFieldException.printStackTrace();
		} catch (IllegalArgumentException localIllegalArgumentException) {
			localIllegalArgumentException.printStackTrace();
		} catch (IllegalAccessException localIllegalAccessException) {
			localIllegalAccessException.printStackTrace();
		}
		TypedArray typedArray = paramContext.obtainStyledAttributes(paramAttributeSet, arrayOfInt, 0, 0);
		// Index 1 of the CompoundButton styleable holds the button drawable; the platform one is
		// then replaced so only this copy is drawn.
		this.buttonDrawable = typedArray.getDrawable(1);
		typedArray.recycle();
		setButtonDrawable(android.R.color.transparent);
	}

	@Override
	protected final void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);
		if (this.buttonDrawable != null) {
			this.buttonDrawable.setState(getDrawableState());
			int i = 0;
			// 0x70 masks the vertical gravity bits: 16 centres the drawable and 80 puts it at the
			// bottom. Any other value leaves it at the top, offset 0.
			switch (0x70 & getGravity()) {
			case 16:
				i = (getHeight() - this.buttonDrawable.getIntrinsicHeight()) / 2;
				break;

			case 80:
				i = getHeight() - this.buttonDrawable.getIntrinsicHeight();
			}

			int j = this.buttonDrawable.getIntrinsicHeight();
			int k = this.buttonDrawable.getIntrinsicWidth();
			this.buttonDrawable.setBounds(this.leftMargin, i, this.leftMargin + k, i + j);
			this.buttonDrawable.draw(paramCanvas);
		}
	}

	public final void setLeftMargin(int paramInt) {
		this.leftMargin = paramInt;
	}
}
