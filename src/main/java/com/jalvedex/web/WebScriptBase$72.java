package com.jalvedex.web;

import com.jalvedex.core.UserSession;

import java.util.concurrent.Callable;

/**
 * Returns 1 or 0 instead of a boolean so the result can go straight to script code.
 */
final class WebScriptBase$72 implements Callable {

	WebScriptBase$72(int friendId) {
		this.friendId = friendId;
	}

	@Override
	public final Object call() throws Exception {
		return UserSession.getInstance().isFriend(friendId) ? 1 : 0;
	}

	private int friendId;
}
