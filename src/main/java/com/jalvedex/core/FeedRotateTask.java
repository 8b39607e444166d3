/*
 * Rotates the feed view through the handler's JSON items, one every 4 seconds. Each run reposts
 * itself on the FeedHandler and advances the shared static PPYFeedView.feedIndex. It then redraws
 * the view according to the item's newsformat field: an avatar, a chest image or a row of friend
 * images.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYFeedView;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.internal.SocialInternalBase;

import org.json.JSONArray;
import org.json.JSONException;

public final class FeedRotateTask implements Runnable {
	private FeedHandler owner;

	public FeedRotateTask(FeedHandler handler) {
		this.owner = handler;
	}
	
	public void run() {
		if (owner.feedView.isenableRun() && owner.feedItems != null && owner.feedItems.length != 0) {
			// Rescheduled before the item is shown, so a JSON error in one item does not stop the
			// rotation; it stops when a run finds the view disabled or no items.
			owner.postDelayed(this, 4000);
			if(!owner.feedView.isenableRun()){
				return;
			}
			try {
				if (owner.feedItems != null && owner.feedItems.length > 0) {
					// Pre-increment, then wrap: with 3 items and index 2, the index becomes 3 and
					// then 3 % 3 = 0.
					PPYFeedView.feedIndex = ++PPYFeedView.feedIndex % owner.feedItems.length;
					if (owner.feedItems[PPYFeedView.feedIndex].getInt("newsformat") == 1) {
						// A chest item (format 1) is passed over by one more step when the package
						// checked for the current SNS region is installed; the item reached next
						// is shown whatever its format.
						if (PPYSNSRegion.CHINA.equals(SocialInternalBase.getInstance().getSocialConfig().getSNSRegion())) {
							if (NetworkUtil.checkApkExist("com.jalvedex.pie")) {
								Logger.d("com.jalvedex.pie exist count ++ ");
								PPYFeedView.feedIndex = ++PPYFeedView.feedIndex % owner.feedItems.length;
							}							
						} else if (NetworkUtil.checkApkExist("com.jalvedex.pieen")) {
							PPYFeedView.feedIndex = ++PPYFeedView.feedIndex % owner.feedItems.length;
						}
					}
					int newsformat = owner.feedItems[PPYFeedView.feedIndex].getInt("newsformat");
					String message = owner.feedItems[PPYFeedView.feedIndex].getString("message");
					if (newsformat == 0) {// personal
						String url_avatar = owner.feedItems[PPYFeedView.feedIndex].getString("avatar_url");
						if (!url_avatar.equals(owner.feedView.getAvaImage().getImageUrl())) {
							owner.feedView.getAvaImage().setImageUrl(url_avatar);
						}
						owner.feedView.updateLayout(newsformat, message);
					} else if (newsformat == 1) { // chest
						String imageUrl = owner.feedItems[PPYFeedView.feedIndex].getString("chest_url");
						owner.feedView.getFriendsArray()[2].setImageUrl(imageUrl);
						owner.feedView.updateLayout(newsformat, message);
					} else if (newsformat == 2) { // friends
						JSONArray friends = owner.feedItems[PPYFeedView.feedIndex].getJSONArray("recfriends");
						for (int i = 0; i < friends.length(); i++) {
							owner.feedView.getFriendsArray()[i].setImageUrl(friends.getString(i));
						}
						owner.feedView.updateLayout(newsformat, message);
					}
				}
			} catch (JSONException e) {
				Logger.e(e, "json error");
			}
		}
	}
}
