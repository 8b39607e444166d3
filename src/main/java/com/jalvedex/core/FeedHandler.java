/*
 * Handler that carries the feed items and the feed view, which FeedRotateTask reads while
 * reposting itself on it.
 */
package com.jalvedex.core;

import android.os.Handler;

import com.jalvedex.social.PPYFeedView;

import org.json.JSONObject;

public final class FeedHandler extends Handler{
	public JSONObject[] feedItems = null;
	PPYFeedView feedView;
	public FeedHandler(PPYFeedView view, JSONObject[] feedList) {
		feedItems = feedList;
		feedView = view;
	}
}
