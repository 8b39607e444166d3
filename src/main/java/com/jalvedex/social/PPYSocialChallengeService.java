package com.jalvedex.social;

/**
 * Holds only the delegate type for accepted challenges.
 */
public final class PPYSocialChallengeService {
	/**
	 * Hears that a challenge was accepted.
	 */
	public interface Delegate {
		void onChallengeAccepted(PPYSocialChallengeRecord record);
	}
}
