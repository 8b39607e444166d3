/*
 * Single callback that delivers the potpKey and potpIV strings on a session update.
 */
package com.jalvedex.core;

public abstract interface PotpSessionListener {
	public abstract void onPotpSessionUpdated(String potpKey, String potpIV);
}
