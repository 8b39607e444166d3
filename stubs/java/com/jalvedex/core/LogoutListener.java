package com.jalvedex.core;

/**
 * Stand-in for the sign-in SDK's logout callback.
 */
public interface LogoutListener {
	void onComplete(String response, Object state);
}
