/*
 * Receives the CLOSE and REFRESH signals raised by the status dialog's buttons.
 */
package com.jalvedex.core;

public abstract interface SignalReceiver {

	public abstract void handleSignal(SignalType signal);
}
