package com.jalvedex.core;

import android.net.Uri;

import com.jalvedex.social.PPYSocialAward;

/**
 * Sends an award the game gives to the player.
 */
public final class AwardTask extends HttpRequest {

	public AwardTask(PPYSocialAward award) {
		super(ApiUtil.createURL("json_award?title=" + Uri.encode(award.getTitle()) + "&message=" + Uri.encode(award.getMessage())), false);
		setDispatchable(true);
	}
}
