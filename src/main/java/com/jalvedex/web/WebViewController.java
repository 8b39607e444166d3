/*
 * Sets up a WebView with JavaScript on and WebScriptBase exposed as "Papaya". It then loads the
 * page at once, or, while the page database isn't ready, registers with ControllerManager and
 * leaves loadPage to be called later. A page fetched from the server is saved to the page database
 * under its name before it shows. A failed fetch shows the fail_load_page string instead.
 */
package com.jalvedex.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfigBase;
import com.jalvedex.core.ApiUtil;
import com.jalvedex.core.ControllerManager;
import com.jalvedex.core.HandlerThreadDelegate;
import com.jalvedex.core.HttpRequest;
import com.jalvedex.core.PageDbManager;
import com.jalvedex.core.ResourceIds;
import com.jalvedex.core.StringUtils;

/**
 * Shows one of the SDK's web pages (extra "url"): a page name from the page database when it holds
 * it, else from the server under the social URL; an absolute URL as it is. While the page database
 * updates, the page waits for ControllerManager.
 */
public class WebViewController extends Activity implements HttpRequest.RequestDelegate, HandlerThreadDelegate {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_THEME = "theme";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.layoutID("webbase"));
		webView = (WebView) findViewById(ResourceIds.id("webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages reach the bridge as window.Papaya; only methods marked @JavascriptInterface are
		// callable.
		webView.addJavascriptInterface(new WebScriptBase(this), "Papaya");
		if (PageDbManager.getInstance().isReady())
			loadPage();
		else
			ControllerManager.getInstance().addController(this);
	}

	public String getPageUrl() {
		// A missing extra becomes "", which contains no "://" and so is looked up as a page name.
		return StringUtils.nullAsEmpty(getIntent().getStringExtra(EXTRA_URL));
	}

	private String getPageName() {
		String url = getPageUrl();
		// Drops the query string, so "friends?uid=3" is stored and looked up as "friends", while
		// the server request keeps the full text.
		return url.indexOf('?') < 0 ? url : url.substring(0, url.indexOf('?'));
	}

	public void loadPage() {
		// Absolute URLs skip the page database and are never saved.
		if (getPageUrl().contains("://")) {
			webView.loadUrl(getPageUrl());
			return;
		}
		String content = PageDbManager.getInstance().newPageContent(getPageName(), false);
		if (content != null) {
			show(content);
		} else {
			HttpRequest request = new HttpRequest(ApiUtil.createURL(getPageUrl()), false);
			request.setDelegate(this);
			request.start(false);
		}
	}

	private void show(String content) {
		// The social URL is the base, so relative links and scripts in the stored HTML resolve
		// against it.
		webView.loadDataWithBaseURL(PapayaConfigBase.socialUrl, content, "text/html", "utf-8", null);
	}

	@Override
	public void requestFinished(HttpRequest request) {
		// Missing or undecodable data becomes "", and that empty page is still saved and shown.
		String content = StringUtils.utf8String(request.getData(), "");
		PageDbManager.getInstance().savePage(getPageName(), content);
		show(content);
	}

	@Override
	public void requestFailed(HttpRequest request, int code) {
		// The error string is loaded as the page's HTML content.
		show(Papaya.getString("fail_load_page"));
	}
}
