/*
 * Base for a connection with a numeric state; subclasses do the I/O, and setState records each
 * change and tells one listener the old and new codes.
 */
package com.jalvedex.core;

import java.lang.ref.WeakReference;

public abstract class Connector {

	public static interface StateListener {
		public void onConnectionStateUpdated(int originState, int targetState);
	}

	/**
	 * Held weakly, so the connector does not keep the listener alive; once the listener is
	 * collected, setState stops notifying.
	 */
	private WeakReference<StateListener> listenerRef;

	// 0 not connected, 1 connecting, 2 connected, 3 closing
	protected int state = 0;

	public static Connector getConnecter(int type, StateListener listener) {
		return new SocketConnector(listener);
	}

	public Connector(StateListener listener) {
		this.listenerRef = new WeakReference<StateListener>(listener);
	}

	public void setState(int newState) {
		int originState = this.state;
		this.state = newState;
		StateListener listener = listenerRef == null ? null : listenerRef.get();
		if (listener != null) {
			listener.onConnectionStateUpdated(originState, newState);
		}
	}

	public abstract int state();

	public abstract boolean send(Object obj);

	public abstract byte[] recv();

	public abstract void connect(String host, int port);

	public abstract void close();
}
