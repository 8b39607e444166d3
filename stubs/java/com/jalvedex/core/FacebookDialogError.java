package com.jalvedex.core;

/**
 * Stand-in for the sign-in SDK's dialog error.
 */
public class FacebookDialogError extends Exception {
	public FacebookDialogError(String message) {
		super(message);
	}
}
