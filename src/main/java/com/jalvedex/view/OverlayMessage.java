/*
 * Shows a floating message popup. The static builders make a view with a lazy image and text, and
 * the private show fills it and adds a click handler. The instance show then runs on DisplayUtil's
 * handler thread, attaches the popup to the activity in front and schedules its dismissal after
 * the duration. A click dismisses it early, reports the view's tag to analytics if one is set, and
 * opens the url if one is given.
 */
package com.jalvedex.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.jalvedex.Papaya;
import com.jalvedex.core.ActivityTracker;
import com.jalvedex.core.Analytics;
import com.jalvedex.core.DisplayUtil;
import com.jalvedex.core.StringUtils;

/**
 * A message that floats over the activity in front for a while; the server sends them as session
 * commands 5 and 6.
 */
public class OverlayMessage extends PopupWindow {
	/**
	 * Kept so that the click listener and the label tag reach the view this popup wraps.
	 */
	private final View content;

	public OverlayMessage(Context context, View content, boolean focusable) {
		// WRAP_CONTENT in both directions sizes the popup to the message view.
		super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
		this.content = content;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		content.setOnClickListener(listener);
	}

	/**
	 * Shows on the activity in front, if any, at the gravity and vertical offset (rp), and goes away
	 * after duration ms.
	 */
	public void show(final int gravity, final int offset, final int duration) {
		DisplayUtil.runInHandlerThread(new Runnable() {
			public void run() {
				Activity activity = ActivityTracker.getActiveActivity();
				// With no activity in front, nothing shows and no dismissal is scheduled.
				if (activity == null)
					return;
				// The horizontal offset is always 0; only the vertical offset is scaled through
				// DisplayUtil.rp.
				showAtLocation(activity.getWindow().getDecorView(), gravity, 0, DisplayUtil.rp(offset));
				DisplayUtil.postDelayed(new Runnable() {
					public void run() {
						dismiss();
					}
				}, duration);
			}
		});
	}

	/**
	 * A message with a title; a click opens the url, if given, and reports the label.
	 */
	public static OverlayMessage showSecondTitleMessage(String imageUrl, String title, String message, String url, int duration, int gravity,
			int offset, final String label) {
		OverlaySecondTitleMessageView<LazyImageView> view = new OverlaySecondTitleMessageView<LazyImageView>(Papaya.getApplicationContext(),
				new LazyImageView(Papaya.getApplicationContext()), title);
		OverlayMessage overlay = show(view, imageUrl, message, url, duration, gravity, offset);
		// The tag carries the label that a click reports to analytics; showMessage sets no tag, so
		// its clicks go unreported.
		overlay.content.setTag(label);
		return overlay;
	}

	public static OverlayMessage showMessage(String imageUrl, String message, String url, int duration, int gravity, int offset) {
		// This view passes a null title to its parent, so the message has no title line.
		OverlayTitleMessageView<LazyImageView> view = new OverlayTitleMessageView<LazyImageView>(Papaya.getApplicationContext(),
				new LazyImageView(Papaya.getApplicationContext()));
		return show(view, imageUrl, message, url, duration, gravity, offset);
	}

	private static OverlayMessage show(OverlaySecondTitleMessageView<LazyImageView> view, String imageUrl, String message, final String url,
			int duration, int gravity, int offset) {
		// An empty imageUrl leaves the image blank, because LazyImageView then starts no request.
		view.getImageView().setImageUrl(imageUrl);
		view.getTextView().setText(message);
		// Not focusable, so the activity underneath keeps input focus.
		final OverlayMessage overlay = new OverlayMessage(Papaya.getApplicationContext(), view, false);
		overlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dismisses before reporting and opening the link, so the popup goes away even if
				// either of those fails.
				overlay.dismiss();
				if (v.getTag() != null)
					Analytics.trackEvent("Client_SDK_overlay", "click", (String) v.getTag(), 1);
				if (StringUtils.isNotEmpty(url))
					ActivityTracker.openPRIALink(null, url);
			}
		});
		overlay.show(gravity, offset, duration);
		return overlay;
	}
}
