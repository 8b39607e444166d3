package com.jalvedex.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.JavascriptInterface;

import com.jalvedex.Papaya;
import com.jalvedex.core.DisplayUtil;
import com.jalvedex.core.Logger;

/**
 * The script interface a page of WebViewController calls as "Papaya"; each method runs one piece.
 */
public class WebScriptBase {
	private final Activity activity;

	public WebScriptBase(Activity activity) {
		this.activity = activity;
	}

	private static Object call(java.util.concurrent.Callable piece) {
		try {
			return piece.call();
		} catch (Exception e) {
			Logger.e(e, "script call failed");
			return null;
		}
	}

	/**
	 * 1 when the user is a friend, else 0.
	 */
	@JavascriptInterface
	public int isFriend(int uid) {
		Object friend = call(new WebScriptBase$72(uid));
		return friend == null ? 0 : (Integer) friend;
	}

	/**
	 * The friends sorted by nickname, as [id, nickname, ...].
	 */
	@JavascriptInterface
	public String listFriends() {
		return (String) call(new WebScriptBase$73());
	}

	@JavascriptInterface
	public void trackPageView(String page) {
		DisplayUtil.runInHandlerThread(new WebScriptBase$75(page));
	}

	@JavascriptInterface
	public void trackEvent(String category, String action, String label, int value) {
		DisplayUtil.runInHandlerThread(new WebScriptBase$76(category, action, label, value));
	}

	@JavascriptInterface
	public void addIMAccount(int type, String name, String secret) {
		DisplayUtil.runInHandlerThread(new WebScriptBase$82(type, name, secret));
	}

	@JavascriptInterface
	public void launchApp(String packageName) {
		DisplayUtil.runInHandlerThread(new WebScriptBase$85(packageName));
	}

	@JavascriptInterface
	public void finishAll() {
		DisplayUtil.runInHandlerThread(new WebScriptBase$87());
	}

	@JavascriptInterface
	public void tryLogin() {
		DisplayUtil.runInHandlerThread(new WebScriptBase$89());
	}

	/**
	 * Asks the user to send the text to the number by SMS.
	 */
	@JavascriptInterface
	public void sendSMS(final String text, final String number) {
		DisplayUtil.runInHandlerThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity).setTitle(number).setMessage(text)
						.setPositiveButton(Papaya.getString("submit"), new WebScriptBase$93(text, number))
						.setNegativeButton(Papaya.getString("cancel"), null).show();
			}
		});
	}
}
