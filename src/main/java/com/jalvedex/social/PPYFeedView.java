package com.jalvedex.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.core.ApiUtil;
import com.jalvedex.core.DisplayUtil;
import com.jalvedex.core.FeedHandler;
import com.jalvedex.core.FeedRequestListener;
import com.jalvedex.core.FeedRotateTask;
import com.jalvedex.core.HttpRequest;
import com.jalvedex.core.ResourceIds;
import com.jalvedex.core.SocialDelegate;
import com.jalvedex.core.UserSession;
import com.jalvedex.social.internal.SocialInternalBase;
import com.jalvedex.view.LazyImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A banner of the user's news feed (json_newsfeed: {"items": [...]}), one item at a time: personal
 * news with the avatar (newsformat 0), a chest (1), recommended friends (2).
 */
public class PPYFeedView extends LinearLayout {
	/**
	 * The item shown; FeedRotateTask moves it on.
	 */
	public static int feedIndex = -1;
	private final SocialDelegate socialDelegate = new SocialDelegate(this);
	private LazyImageView avaImage;
	private final LazyImageView[] friends = new LazyImageView[4];
	private TextView text;
	private HttpRequest req;
	private FeedHandler handler;
	private boolean enableRun;

	public PPYFeedView(Context context) {
		super(context);
		init(context);
	}

	public PPYFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout must hold avaicon, friends1 to friends4 and bantext. setURL(false) keeps the
	 * static feedIndex, so a new view resumes at the shared index.
	 */
	private void init(Context context) {
		inflate(context, ResourceIds.layoutID("banner"), this);
		avaImage = (LazyImageView) findViewById(ResourceIds.id("avaicon"));
		for (int i = 0; i < friends.length; i++)
			friends[i] = (LazyImageView) findViewById(ResourceIds.id("friends" + (i + 1)));
		text = (TextView) findViewById(ResourceIds.id("bantext"));
		SocialInternalBase.getInstance().addDelegate(socialDelegate, true);
		showRegister();
		setURL(false);
	}

	public LazyImageView getAvaImage() {
		return avaImage;
	}

	public LazyImageView[] getFriendsArray() {
		return friends;
	}

	public HttpRequest getReq() {
		return req;
	}

	public boolean isenableRun() {
		return enableRun;
	}

	/**
	 * Asks the server for the feed again; an account change starts the items over.
	 */
	public void setURL(boolean accountChanged) {
		if (accountChanged)
			feedIndex = -1;
		req = new HttpRequest(ApiUtil.createURL("json_newsfeed"), false);
		req.setDelegate(new FeedRequestListener(this));
		req.start(true);
	}

	/**
	 * Until the feed shows, a casual user is asked to register, any other is told it loads.
	 */
	public void showRegister() {
		text.setText(Papaya.getString(UserSession.getInstance().isCasual() ? "papaya_welcome" : "papaya_feedloading"));
	}

	/**
	 * Parses on the handler thread. A reply that is not JSON, or has no items, gives zero items.
	 * An entry that is not an object stays null in the array.
	 */
	public void receivData(final String response) {
		DisplayUtil.runInHandlerThread(new Runnable() {
			public void run() {
				JSONObject reply = ApiUtil.parseJsonObject(response);
				JSONArray list = reply == null ? null : reply.optJSONArray("items");
				JSONObject[] items = new JSONObject[list == null ? 0 : list.length()];
				for (int i = 0; i < items.length; i++)
					items[i] = list.optJSONObject(i);
				// Drops what the old handler still has queued, so only one rotation runs, over the
				// newest items.
				if (handler != null)
					handler.removeCallbacksAndMessages(null);
				handler = new FeedHandler(PPYFeedView.this, items);
				handler.post(new FeedRotateTask(handler));
			}
		});
	}

	/**
	 * Shows the message with the avatar (0), the chest (1) or the friends (2).
	 */
	public void updateLayout(int newsformat, String message) {
		text.setText(message);
		avaImage.setVisibility(newsformat == 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < friends.length; i++)
			friends[i].setVisibility(newsformat == 2 || (newsformat == 1 && i == 2) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// isenableRun reports this; it is true only while the view is attached.
		enableRun = true;
		// Restarts rotation over the items already received when the view is attached again.
		if (handler != null)
			handler.post(new FeedRotateTask(handler));
	}

	@Override
	protected void onDetachedFromWindow() {
		enableRun = false;
		super.onDetachedFromWindow();
	}
}
