package com.jalvedex.core;

/**
 * Stand-in for the sign-in SDK's error.
 */
public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
