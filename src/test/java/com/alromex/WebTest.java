/*
 * Robolectric tests that drive the SDK through SocialInternalBase, ActivityTracker and the views
 * it builds, then check what was started, shown or sent to the server. Each test starts logged in
 * as alice, with the game activity launched, the page database ready and no started activities
 * queued. Activity launches are read one at a time from the application's shadow: started takes
 * the next intent, startedUrl also checks that it targets WebViewController and returns its URL,
 * open builds that page, and shownPage returns the HTML loaded into its WebView. Popups are found
 * among the window manager's views, server effects are read from Host.server records, and timed
 * behaviour is run by advancing the main looper's clock.
 */
package com.alromex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.core.ActivityTracker;
import com.jalvedex.core.Analytics;
import com.jalvedex.core.PageDbManager;
import com.jalvedex.core.ResourceIds;
import com.jalvedex.social.PPYFeedView;
import com.jalvedex.social.SocialRegistrationActivity;
import com.jalvedex.social.internal.SocialInternalBase;
import com.jalvedex.view.LazyImageView;
import com.jalvedex.view.OverlayMessage;
import com.jalvedex.web.WebScriptBase;
import com.jalvedex.web.WebViewController;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Issue 6: the SDK's web pages and their script bridge, overlay messages, the feed view, the
 * recommend dialog and the overlay dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WebTest {
	/**
	 * The launched game activity, used as the context for the SDK calls and as the activity that
	 * must stay alive when web pages finish.
	 */
	private TestpapayActivity game;
	private SocialInternalBase sdk;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.loginAs("alice");
		game = Host.launchGame();
		// The SDK singleton is fetched only after the game has launched and is then shared by
		// every test method.
		sdk = SocialInternalBase.getInstance();
		// Several tests read pages from PageDbManager, so setUp does not return until it reports
		// ready.
		Host.idleUntil(() -> PageDbManager.getInstance().isReady());
		// Both the application's and the game's queues of started activities are cleared, so the
		// first started() in a test returns an intent that test caused and not one left from login
		// or launch.
		shadowOf(Host.app()).clearNextStartedActivities();
		shadowOf(game).clearNextStartedActivities();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * Pops the next started activity from the application's shadow and fails the test if there is
	 * none, so each call both asserts that a launch happened and consumes it.
	 */
	private static Intent started() {
		Intent intent = shadowOf(Host.app()).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	/**
	 * For web pages the URL extra holds a page name, with any arguments as a query, for example
	 * "static_leaderboard?name=weekly".
	 */
	private static String startedUrl() {
		Intent intent = started();
		assertEquals(WebViewController.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra(WebViewController.EXTRA_URL);
	}

	private static WebViewController open(Intent intent) {
		// setup() runs the activity through create, start and resume, so its WebView has already
		// been given its first page.
		return Robolectric.buildActivity(WebViewController.class, intent).setup().get();
	}

	private static String shownPage(WebViewController page) {
		WebView web = (WebView) page.findViewById(ResourceIds.id("webview"));
		// Gives "" when the WebView has not loaded anything yet, so callers can test contains()
		// while waiting without a null check.
		return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void billingPageComesFromPageDatabase() {
		TestpapayActivity.goToBuyPPY();
		Intent intent = started();
		assertEquals("static_getpapayas", intent.getStringExtra(WebViewController.EXTRA_URL));
		// The billing page is named by the URL "static_getpapayas" and its HTML contains the
		// billing label, without waiting for any network answer.
		assertTrue(shownPage(open(intent)).contains("获取木瓜"));
	}

	@Test
	public void pageMissingFromDatabaseComesFromServerAndIsKept() {
		// Page number 0 opens "static_home", as the table in socialPagesOpenByTable shows.
		sdk.show(game, 0);
		WebViewController page = open(started());
		Host.idleUntil(() -> shownPage(page).contains("<h1>static_home</h1>"));
		// The same text then being read back from PageDbManager shows that the fetched page was
		// stored there.
		assertTrue(PageDbManager.getInstance().newPageContent("static_home", false).contains("<h1>static_home</h1>"));
	}

	@Test
	public void socialPagesOpenByTable() {
		// Indexed by the page number passed to show. Index 10 is null because that number shows a
		// toast instead of a page, and indices 12 and 14 both open "static_moreapps".
		String[] expected = { "static_home", "static_friends", "static_photos", "static_mail", "static_newavatarnavi", "static_leaderboard",
				"static_localleaderboard", "static_invite", "static_achievement", "static_mycircles", null, "static_challenge_list", "static_moreapps",
				"static_signup_complete", "static_moreapps", "static_getpapayas", "static_findfriends", "static_request" };
		for (int page = 0; page < expected.length; page++)
			if (page != 10) {
				sdk.show(game, page);
				assertEquals(expected[page], startedUrl());
			}
		sdk.show(game, 10);
		// Page 10 only toasts this message; no activity is started, so nothing is left queued for
		// the next started().
		assertEquals("LBS is not enabled", ShadowToast.getTextOfLatestToast());
		// A leaderboard name goes into the query of "static_leaderboard"; a null name with false
		// opens "static_localleaderboard" instead.
		sdk.showLeaderboard(game, "weekly", true);
		assertEquals("static_leaderboard?name=weekly", startedUrl());
		sdk.showLeaderboard(game, null, false);
		assertEquals("static_localleaderboard", startedUrl());
		sdk.showHome(game, 2);
		assertEquals("static_home?tab=2", startedUrl());
		sdk.showURL(game, "static_invite");
		assertEquals("static_invite", startedUrl());
		sdk.showURL(game, "login://welcome");
		assertEquals(SocialRegistrationActivity.class.getName(), started().getComponent().getClassName());
		ShadowToast.reset();
		sdk.showURL(game, "lbs://here");
		assertEquals("LBS is not enabled", ShadowToast.getTextOfLatestToast());
		// Server command -2 must start some activity; started() checks that one was started and
		// removes it, so the next started() sees the registration intent.
		sdk.handleResponse(new JSONArray().put(-2));
		started();
		// With the session cleared, asking for a web page starts registration instead.
		com.jalvedex.core.UserSession.getInstance().clear();
		sdk.showWebActivity(game, "static_home", null, true);
		assertEquals(SocialRegistrationActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void scriptBridgeAnswersFriendsAndRunsItsPieces() {
		sdk.show(game, 1);
		WebViewController page = open(started());
		// The bridge object is the JavaScript interface the page registered under the name
		// "Papaya".
		WebScriptBase script = (WebScriptBase) shadowOf((WebView) page.findViewById(ResourceIds.id("webview"))).getJavascriptInterface("Papaya");
		// isFriend answers 1 or 0 against the logged-in user's friend list.
		assertEquals(1, script.isFriend(1002));
		assertEquals(0, script.isFriend(1004));
		// listFriends gives a flat JSON array of id and nickname pairs, in friend-list order.
		assertEquals("[1002,\"Bob\",1003,\"Carol\"]", script.listFriends());
		script.trackPageView("static_friends");
		script.trackEvent("page", "tap", "invite", 3);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Analytics.TAG);
		assertEquals("page static_friends", logs.get(logs.size() - 2).msg);
		assertEquals("event page/tap/invite/3", logs.get(logs.size() - 1).msg);
		script.addIMAccount(2, "alice@im.example", "s3cret");
		Host.idleUntil(() -> Host.server.records("im_account").size() == 1);
		assertEquals("alice@im.example", Host.server.records("im_account").get(0).optString("name"));

		ComponentName other = new ComponentName("com.example.other", "com.example.other.Main");
		// A launcher activity is registered for another package so that launchApp can resolve that
		// package's launch intent.
		shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(other);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(other, launcher);
		script.launchApp("com.example.other");
		assertEquals(other, started().getComponent());

		// The key is taken before tryLogin, because a new login is only visible as a changed
		// session key.
		String session = com.jalvedex.core.UserSession.getInstance().getSessionKey();
		script.tryLogin();
		Host.idleUntil(() -> !session.equals(com.jalvedex.core.UserSession.getInstance().getSessionKey()));
		// finishAll finishes the web page but must leave the game running.
		script.finishAll();
		assertTrue(page.isFinishing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void smsDialogSendsTheText() {
		sdk.show(game, 1);
		WebScriptBase script = (WebScriptBase) shadowOf((WebView) open(started()).findViewById(ResourceIds.id("webview")))
				.getJavascriptInterface("Papaya");
		// The default SmsManager is taken before sending, and its shadow records the last message
		// sent.
		android.telephony.SmsManager sms = android.telephony.SmsManager.getDefault();
		script.sendSMS("short text", "10086");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals("short text", shadowOf(sms).getLastSentTextMessageParams().getText());
		assertEquals("10086", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
	}

	private static List<View> windows() {
		// Every view added to the window manager, read through Robolectric's
		// ShadowWindowManagerImpl.
		return ((ShadowWindowManagerImpl) Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static View overlay() {
		// A PopupWindow's content is added inside a PopupDecorView, so the first such view is the
		// overlay message; null means no popup is showing.
		for (View v : windows())
			if (v.getClass().getName().contains("PopupDecorView"))
				return v;
		return null;
	}

	@Test
	public void serverCommandsShowOverlayMessages() {
		// Command 5 carries an avatar URL, a name, a message, a page, a display time of 3000 ms,
		// the position "top" and a tag.
		sdk.handleResponse(new JSONArray().put(5).put(com.jalvedex.base.PapayaConfigBase.socialUrl + "getavatarhead?uid=1002").put("Bob").put("beat your score")
				.put("static_leaderboard").put(3000).put("top").put("tag"));
		Host.idleUntil(() -> overlay() != null);
		View shown = overlay();
		assertNotNull(Host.find(shown, "Bob"));
		assertNotNull(Host.find(shown, "beat your score"));
		assertEquals(Gravity.TOP, ((WindowManager.LayoutParams) shown.getLayoutParams()).gravity);
		// The avatar image is fetched from the server's getavatarhead, which answers with a small
		// PNG; the test waits until the image view has a drawable.
		Host.idleUntil(() -> findImage(shown).getDrawable() != null);
		// After the 3000 ms named in the command have passed, the popup must be gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertNull(overlay());

		// Command 6 has an empty image and "bottom", which places the popup with Gravity.BOTTOM.
		sdk.handleResponse(new JSONArray().put(6).put("").put("welcome back").put("").put(2000).put("bottom"));
		Host.idleUntil(() -> overlay() != null);
		assertNotNull(Host.find(overlay(), "welcome back"));
		assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) overlay().getLayoutParams()).gravity);
	}

	/**
	 * Depth-first search that returns the first LazyImageView under root, root included, or null
	 * when there is none.
	 */
	private static LazyImageView findImage(View root) {
		if (root instanceof LazyImageView)
			return (LazyImageView) root;
		if (root instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				LazyImageView found = findImage(((android.view.ViewGroup) root).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void createdOverlayMessageClickReachesListener() {
		// A one-element array lets the click lambda count, since lambdas can only capture
		// effectively final locals.
		int[] clicks = new int[1];
		OverlayMessage overlay = sdk.createOverlayMessage("", "tap me", v -> clicks[0]++);
		overlay.show(Gravity.CENTER, 0, 2000);
		Host.idleUntil(() -> overlay() != null);
		assertNotNull(Host.find(overlay(), "tap me"));
		// Clicking the popup's content view must reach the listener passed to createOverlayMessage
		// exactly once.
		overlay.getContentView().performClick();
		assertEquals(1, clicks[0]);
	}

	@Test
	public void feedViewRotatesItsItems() {
		PPYFeedView feed = new PPYFeedView(game);
		game.addContentView(feed, new android.view.ViewGroup.LayoutParams(-1, -2));
		TextView text = (TextView) feed.findViewById(ResourceIds.id("bantext"));
		// The first feed item is the first friend's news, with that friend's avatar shown beside
		// the text.
		Host.idleUntil(() -> "Bob 正在玩".equals(text.getText().toString()));
		assertTrue(feed.getAvaImage().getImageUrl().endsWith("uid=1002"));
		assertEquals(View.VISIBLE, feed.getAvaImage().getVisibility());
		// Each 4000 ms step moves to the next item, in the order the server lists them: friends'
		// news, then the chest, then suggested friends.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals("Carol 正在玩", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		// The chest item hides the avatar and shows one of the friend images instead.
		assertEquals("宝箱", text.getText().toString());
		assertEquals(View.VISIBLE, feed.getFriendsArray()[2].getVisibility());
		assertEquals(View.GONE, feed.getAvaImage().getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals("推荐好友", text.getText().toString());
		// Suggested friends are users who are neither alice nor her friends, so the first of them
		// has uid 1004.
		assertTrue(feed.getFriendsArray()[0].getImageUrl().endsWith("uid=1004"));
	}

	@Test
	public void feedViewAsksAgainAfterFailureAndOnSessionChange() throws Exception {
		PPYFeedView[] created = new PPYFeedView[1];
		Host.unreachable(() -> {
			created[0] = new PPYFeedView(game);
			game.addContentView(created[0], new android.view.ViewGroup.LayoutParams(-1, -2));
			// The feed's retry, 15 s on, shows that its request has failed; a login retry comes sooner.
			Host.idleUntil(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 15000);
		});
		PPYFeedView feed = created[0];
		TextView text = (TextView) feed.findViewById(ResourceIds.id("bantext"));
		// While the feed's request fails, the text keeps showing the loading string.
		assertEquals(Papaya.getString("papaya_feedloading"), text.getText().toString());
		// Advancing 15 s runs the retry, which now reaches the server and fills the feed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
		Host.idleUntil(() -> "Bob 正在玩".equals(text.getText().toString()));
		Object before = feed.getReq();
		// Command 3 carries a new nickname, the same payload the server returns for
		// w_update_nickname; the feed then makes a new request and shows the loading text again.
		sdk.handleResponse(new JSONArray().put(3).put("Ally"));
		assertNotSame(before, feed.getReq());
		assertEquals(Papaya.getString("papaya_feedloading"), text.getText().toString());
	}

	@Test
	public void recommendationGoesToServer() {
		sdk.recommendMyApp(game, "play with me");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("play with me", ((TextView) Host.find(dialog.getWindow().getDecorView(), "play with me")).getText().toString());
		// Confirming the dialog sends the message to the server, which records it under
		// "recommend" with the text in "msg".
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> Host.server.records("recommend").size() == 1);
		assertEquals("play with me", Host.server.records("recommend").get(0).optString("msg"));
	}

	@Test
	public void overlayDialogsShowOnActiveActivityUntilRemoved() {
		// Overlay dialogs are chosen by number; number 6 is a ProgressDialog showing the
		// "base_conlost" string.
		ActivityTracker.showOverlayDialog(6);
		ProgressDialog lost = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(lost.isShowing());
		assertEquals(Papaya.getString("base_conlost"), shadowOf(lost).getMessage().toString());
		ActivityTracker.removeOverlayDialog(6);
		assertFalse(lost.isShowing());
		ActivityTracker.showOverlayDialog(7);
		ProgressDialog clearing = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Dialogs 7 and 10 are shown at the same time; hideAllOverlayDialogs must hide both.
		ActivityTracker.showOverlayDialog(10);
		ProgressDialog updating = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(Papaya.getString("alert_updating"), shadowOf(updating).getMessage().toString());
		ActivityTracker.hideAllOverlayDialogs();
		assertFalse(clearing.isShowing() || updating.isShowing());
		ActivityTracker.showInfo("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}
}
