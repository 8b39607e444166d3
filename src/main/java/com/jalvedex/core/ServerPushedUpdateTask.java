/*
 * Runnable that hands a command-108 message vector to UpdateManager.serverPushedUpdate on the
 * handler thread.
 */
package com.jalvedex.core;

import java.util.Vector;

final class ServerPushedUpdateTask implements Runnable {
	private Vector args;

	ServerPushedUpdateTask(Vector args) {
		this.args = args;
	}

	public final void run() {
		UpdateManager.getInstance().serverPushedUpdate(this.args);
	}
}
