/*
 * Runnable that passes a command-109 message vector to UpdateManager.updateFeatureVisible.
 * PapayaThread posts it to the handler thread.
 */
package com.jalvedex.core;

import java.util.Vector;

final class FeatureVisibleTask implements Runnable {
	private Vector args;

	FeatureVisibleTask(Vector args) {
		this.args = args;
	}

	public final void run() {
		UpdateManager.getInstance().updateFeatureVisible(this.args);
	}
}
