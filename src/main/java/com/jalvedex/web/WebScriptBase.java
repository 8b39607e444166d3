/*
 * Bridges JavaScript calls from a page to the app. isFriend and listFriends answer synchronously
 * through call, which logs any exception and returns null. Every other method wraps its arguments
 * in a small Runnable and hands it to DisplayUtil.runInHandlerThread, so the script call returns
 * without waiting. sendSMS only shows a confirmation dialog; the SmsSending listener sends the
 * text once the user taps submit. The activity field exists to own that dialog.
 */
package com.jalvedex.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;
import android.webkit.JavascriptInterface;

import com.jalvedex.Papaya;
import com.jalvedex.core.ActivityTracker;
import com.jalvedex.core.Analytics;
import com.jalvedex.core.DisplayUtil;
import com.jalvedex.core.Logger;
import com.jalvedex.core.UserSession;
import com.jalvedex.service.AppManager;
import com.jalvedex.social.PPYUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Callable;

import org.json.JSONArray;

/**
 * The script interface a page of WebViewController calls as "Papaya"; each method runs one of the
 * tasks below.
 */
public class WebScriptBase {
	private final Activity activity;

	public WebScriptBase(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns whatever the task returns, or null after logging the exception, so callers must
	 * treat null as failure.
	 */
	private static Object call(Callable task) {
		try {
			return task.call();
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
		Object friend = call(new FriendCheck(uid));
		// A failed check reads as 0 (not a friend). Unboxing a non-null result works because
		// FriendCheck returns only the Integer 1 or 0.
		return friend == null ? 0 : (Integer) friend;
	}

	/**
	 * The friends sorted by nickname, as [id, nickname, ...].
	 */
	@JavascriptInterface
	public String listFriends() {
		// Null when the listing throws; otherwise a JSON array string.
		return (String) call(new FriendList());
	}

	@JavascriptInterface
	public void trackPageView(String page) {
		// Script interface methods run on a WebView thread, so this action, like the others, is
		// moved to DisplayUtil's handler thread.
		DisplayUtil.runInHandlerThread(new PageViewTracking(page));
	}

	@JavascriptInterface
	public void trackEvent(String category, String action, String label, int value) {
		DisplayUtil.runInHandlerThread(new EventTracking(category, action, label, value));
	}

	@JavascriptInterface
	public void addIMAccount(int type, String name, String secret) {
		// The secret goes to the session unchanged, on the handler thread.
		DisplayUtil.runInHandlerThread(new IMAccountAdding(type, name, secret));
	}

	@JavascriptInterface
	public void launchApp(String packageName) {
		DisplayUtil.runInHandlerThread(new AppLaunch(packageName));
	}

	@JavascriptInterface
	public void finishAll() {
		DisplayUtil.runInHandlerThread(new FinishAll());
	}

	@JavascriptInterface
	public void tryLogin() {
		DisplayUtil.runInHandlerThread(new LoginAttempt());
	}

	/**
	 * Asks the user to send the text to the number by SMS.
	 */
	@JavascriptInterface
	public void sendSMS(final String text, final String number) {
		DisplayUtil.runInHandlerThread(new Runnable() {
			public void run() {
				// The number is the title and the text is the message. Cancel has no listener, so
				// it only closes the dialog; nothing is sent until submit is tapped.
				new AlertDialog.Builder(activity).setTitle(number).setMessage(text)
						.setPositiveButton(Papaya.getString("submit"), new SmsSending(text, number))
						.setNegativeButton(Papaya.getString("cancel"), null).show();
			}
		});
	}

	private static final class FriendCheck implements Callable {

		FriendCheck(int friendId) {
			this.friendId = friendId;
		}

		@Override
		public final Object call() throws Exception {
			// Boxed as an Integer so call can return it as an Object.
			return UserSession.getInstance().isFriend(friendId) ? 1 : 0;
		}

		private int friendId;
	}

	private static final class FriendList implements Callable {

		@Override
		public final Object call() throws Exception {
			JSONArray pairs = new JSONArray();
			ArrayList<PPYUser> friends = UserSession.getInstance().listFriends();
			// The order comes from the comparator NicknameOrder.
			Collections.sort(friends, new NicknameOrder());
			for (int i = 0; i < friends.size(); i++) {
				PPYUser friend = friends.get(i);
				// Builds a flat array alternating id and nickname. For example, friends (7, "bob")
				// and (3, "Amy") give [3,"Amy",7,"bob"].
				pairs.put(friend.getUserID());
				pairs.put(friend.getNickname());
			}

			// No friends gives "[]".
			if (pairs.length() == 0)
				return "[]";
			else
				return pairs.toString();
		}

		/**
		 * Orders friends by nickname, ignoring case, then by id.
		 */
		private static final class NicknameOrder implements Comparator<PPYUser> {

			@Override
			public final int compare(PPYUser a, PPYUser b) {
				// String.valueOf turns a null nickname into the text "null", which then sorts as
				// that word instead of throwing.
				int byName = String.valueOf(a.getNickname()).compareToIgnoreCase(String.valueOf(b.getNickname()));
				// Ties are broken by ascending id, so "amy" with id 2 comes before "Amy" with id
				// 5.
				return byName != 0 ? byName : Integer.compare(a.getUserID(), b.getUserID());
			}
		}
	}

	private static final class PageViewTracking implements Runnable {

		PageViewTracking(String pageName) {
			this.pageName = pageName;
		}

		@Override
		public final void run() {
			Analytics.trackPageView(pageName);
		}

		private String pageName;
	}

	private static final class EventTracking implements Runnable {

		EventTracking(String category, String action, String label, int value) {
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
		}

		@Override
		public final void run() {
			Analytics.trackEvent(category, action, label, value);
		}

		private String category;
		private String action;
		private String label;
		private int value;
	}

	private static final class IMAccountAdding implements Runnable {

		IMAccountAdding(int imAccountType, String imAccountName, String imAccountSecret) {
			this.imAccountType = imAccountType;
			this.imAccountName = imAccountName;
			this.imAccountSecret = imAccountSecret;
		}

		@Override
		public final void run() {
			Papaya.getSession().addIMAccount(imAccountType, imAccountName, imAccountSecret);
		}

		private int imAccountType;
		private String imAccountName;
		private String imAccountSecret;
	}

	private static final class AppLaunch implements Runnable {

		AppLaunch(String packageName) {
			this.packageName = packageName;
		}

		@Override
		public final void run() {
			// The boolean result is dropped; a missing app leaves only AppManager's log warning,
			// and the page is not told.
			AppManager.launchApplication(packageName);
		}

		private String packageName;
	}

	private static final class FinishAll implements Runnable {

		@Override
		public final void run() {
			ActivityTracker.finishAllActivities();
		}
	}

	private static final class LoginAttempt implements Runnable {

		@Override
		public final void run() {
			Papaya.loginManager.tryLogin();
		}
	}

	private static final class SmsSending implements DialogInterface.OnClickListener {

		SmsSending(String messageText, String phoneNumber) {
			this.messageText = messageText;
			this.phoneNumber = phoneNumber;
		}

		@Override
		public final void onClick(DialogInterface dialog, int which) {
			try {
				SmsManager smsManager = SmsManager.getDefault();
				// One PendingIntent, with request code 0 and flags 0, broadcasts this action, and
				// every part reuses it.
				Intent intent = new Intent("papayamobile.ct.sms.send");
				PendingIntent sentIntent = PendingIntent.getBroadcast(Papaya.getApplicationContext(), 0,
						intent, 0);
				// Messages longer than a single SMS are sent in parts
				if (messageText.length() > 70) {
					ArrayList<String> parts = smsManager.divideMessage(messageText);
					for (int i = 0; i < parts.size(); i++) {
						// Parts are sent one by one in order, each with the same sentIntent.
						smsManager.sendTextMessage(phoneNumber, null, parts.get(i), sentIntent, null);
					}
				} else {
					smsManager.sendTextMessage(phoneNumber, null, messageText, sentIntent, null);
				}
			} catch (Exception e) {
				// Any failure is only logged, and the page gets no result.
				Logger.e(e, "sms send failed %s", e.getMessage());
			}
		}

		private String messageText;
		private String phoneNumber;
	}
}
