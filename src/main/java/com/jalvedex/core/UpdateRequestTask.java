/*
 * Runnable that hands a command-107 message vector to PageDbManager.checkUpdateRequest on the
 * handler thread.
 */
package com.jalvedex.core;

import java.util.Vector;

final class UpdateRequestTask implements Runnable {
	private Vector args;

	UpdateRequestTask(Vector args) {
		this.args = args;
	}

	public final void run() {
		PageDbManager.getInstance().checkUpdateRequest(this.args);
	}
}
