package com.jalvedex.core;

/**
 * Thrown when a text is not valid Base64.
 */
public class Base64DecodingException extends Exception {
	public Base64DecodingException(String message) {
		super(message);
	}
}
