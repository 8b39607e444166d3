package com.jalvedex.social;

/**
 * An award the game gives to the player.
 */
public final class PPYSocialAward {
	private final String title;
	private final String message;

	/**
	 * Title and message are fixed once built.
	 */
	public PPYSocialAward(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}
}
