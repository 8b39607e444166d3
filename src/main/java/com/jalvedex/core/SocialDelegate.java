/*
 * Forwards social callbacks to the feed view: both account and session changes show its register
 * view and reset its URL, passing true only for an account change.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYFeedView;
import com.jalvedex.social.PPYSocial;

public final class SocialDelegate implements PPYSocial.Delegate {
	private PPYFeedView feedView;
	public SocialDelegate(PPYFeedView feedView) {
		this.feedView = feedView;
	}
	
	public final void onAccountChanged(int previousUID, int newUID) {
		feedView.showRegister();
		feedView.setURL(true);
	}

	public final void onScoreUpdated() {};
	public final void onSessionUpdated() {
		feedView.showRegister();
		feedView.setURL(false);
	}
}
