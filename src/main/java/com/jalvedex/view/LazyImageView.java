/*
 * Image view that fetches its picture over HTTP. setImageUrl clears the image and starts a request
 * with this view as delegate. requestFinished shows the bitmap only if that request is still for
 * the current URL.
 */
package com.jalvedex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvedex.core.HandlerThreadDelegate;
import com.jalvedex.core.HttpRequest;
import com.jalvedex.core.StringUtils;

import java.net.URL;

/**
 * An image view that loads its picture from a URL.
 */
public class LazyImageView extends ImageView implements HttpRequest.RequestDelegate, HandlerThreadDelegate {
	private String imageUrl;

	public LazyImageView(Context context) {
		super(context);
	}

	public LazyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String url) {
		imageUrl = url;
		// Clears the old picture at once, so it doesn't stay up while the new one loads, or when
		// the url is empty.
		setImageDrawable(null);
		if (StringUtils.isEmpty(url))
			return;
		try {
			HttpRequest request = new HttpRequest(new URL(url), true);
			request.setDelegate(this);
			request.start(true);
		} catch (Exception e) {
			// Any failure to build or start the request leaves the view empty with no URL
			// recorded.
			imageUrl = null;
		}
	}

	public void requestFinished(HttpRequest request) {
		// A late reply for an earlier URL is ignored. For example, after setting A and then B, A's
		// reply arriving last doesn't replace B's picture.
		if (request.getUrl().toString().equals(imageUrl))
			setImageBitmap(request.getBitmap());
	}

	/**
	 * A failed load leaves the view empty.
	 */
	public void requestFailed(HttpRequest request, int code) {
	}
}
