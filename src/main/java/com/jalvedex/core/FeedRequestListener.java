/*
 * Receives the feed request result: a success body is decoded as UTF-8 and handed to the feed
 * view, while a failure is logged and the view's request restarts after 15 seconds.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYFeedView;

public final class FeedRequestListener implements HttpRequest.RequestDelegate {
	PPYFeedView feedView;
	public FeedRequestListener(PPYFeedView feedView) {
		this.feedView = feedView;
	}
	
	public final void requestFailed(HttpRequest req, int code) {		
		Logger.w("failed to get dada");
		DisplayUtil.postDelayed(new Runnable() {
			public void run() {
				feedView.getReq().start(true);
			}
		}, 15000);
	}

	public final void requestFinished(HttpRequest req) {
		String response = StringUtils.utf8String(req.getData(), null);
		feedView.receivData(response);
	}
}
