/*
 * Click handler that hides the status dialog, then raises CLOSE so that its receiver closes too.
 */
package com.jalvedex.core;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {
	private ChargeStatusDialog dialog;

	CloseClickListener(ChargeStatusDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		this.dialog.raiseSignal(SignalType.CLOSE);
	}
}
