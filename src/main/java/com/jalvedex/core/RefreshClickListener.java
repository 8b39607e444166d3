/*
 * Click handler that hides the status dialog, then raises REFRESH for its receiver.
 */
package com.jalvedex.core;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	private ChargeStatusDialog dialog;

	RefreshClickListener(ChargeStatusDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
		this.dialog.raiseSignal(SignalType.REFRESH);
	}
}
