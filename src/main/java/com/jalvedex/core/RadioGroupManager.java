/*
 * Makes any set of compound buttons behave as a single radio group by acting as each button's
 * check listener: checking one button unchecks the one checked before. Buttons tagged Boolean are
 * only recoloured, orange when checked and dark when not. For any other button, the tag is stored
 * as the string checkedParam, which callers read after a choice.
 */
package com.jalvedex.core;

import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.ArrayList;

public final class RadioGroupManager implements CompoundButton.OnCheckedChangeListener {

	private CompoundButton checkedButton;
	private String checkedParam;
	private ArrayList<CompoundButton> radioButtons;

	public RadioGroupManager() {
		this.radioButtons = new ArrayList<>();
	}

	private boolean judgeTag(Object tag) {
		boolean result = false;
		if ((tag != null) && (tag.getClass().equals(Boolean.class)))
			result = ((Boolean) tag).booleanValue();
		return result;
	}

	public final void addRadioButton(RadioButton button) {
		button.setOnCheckedChangeListener(this);
		// The first button added becomes the current one, even if it is not checked.
		if (this.checkedButton == null) {
			this.checkedButton = button;
			if ((judgeTag(button.getTag())) && (button.isChecked()))
				button.setTextColor(0xFFF87300);
		}
		// A repeated add still sets the listener, but the list holds each button once.
		if (!this.radioButtons.contains(button))
			this.radioButtons.add(button);
	}

	public final String getCheckedParam() {
		return this.checkedParam;
	}

	public final CompoundButton getCheckedRadioButton() {
		return this.checkedButton;
	}

	public final ArrayList<CompoundButton> getRadioButtons() {
		return this.radioButtons;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if ((checked) && (this.checkedButton != button)) {
			// Unchecking the old button fires this method again for it, and that call briefly
			// stores the old tag. The assignment below then overwrites it. For example, moving
			// from 6000 to 10000 leaves checkedParam at "10000".
			this.checkedButton.setChecked(false);
			this.checkedButton = button;
		}
		// Boolean-tagged buttons only change colour; for any other tag, the tag is recorded as
		// checkedParam.
		if (judgeTag(button.getTag())) {
			if (checked)
				button.setTextColor(0xFFF87300);
			else
				button.setTextColor(0xFF322E2D);
		} else {
			this.checkedParam = String.valueOf(button.getTag());
			Log.d("OP", this.checkedParam);
		}
	}
}
