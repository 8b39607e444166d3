/*
 * Delegate for the card payment request: on success it switches the status dialog to its
 * refresh-waiting text and starts the status query.
 */
package com.jalvedex.core;

final class ChargeRequestListener implements HttpRequest.RequestDelegate, HandlerThreadDelegate {
	private ChargeDialog chargeDialog;

	ChargeRequestListener(ChargeDialog dialog) {
		this.chargeDialog = dialog;
	}

	@Override
	public final void requestFailed(HttpRequest request, int errorCode) {

	}

	@Override
	public final void requestFinished(HttpRequest request) {
		chargeDialog.statusDialog.setWaitingState("refresh");
		chargeDialog.startSpiningQueryTask("szf");
	}

}
