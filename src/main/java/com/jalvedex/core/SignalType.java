/*
 * Signals passed to a SignalReceiver. CLOSE and REFRESH come from the status dialog's buttons.
 */
package com.jalvedex.core;

public enum SignalType {
	CLOSE, REFRESH, OTHER;
}
