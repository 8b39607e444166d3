/*
 * Callbacks fired when a connection is lost and when one is established.
 */
package com.jalvedex.core;

public abstract interface ConnectionListener {
	public abstract void onConnectionLost();

	public abstract void onConnectionEstablished();
}
