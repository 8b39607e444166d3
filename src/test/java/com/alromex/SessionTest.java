/*
 * Covers login and the user session against Host.server, and the game's static social calls. setUp
 * only prepares the host, so each test chooses how it logs in: Host.loggedIn for a new casual
 * account, or Host.loginAs for a named one. Game queries are run through Host.onWorker and
 * compared with records the server keeps per command. Session commands are fed straight to
 * handleResponse as JSON arrays, and their effects are read back from the session, the secret file
 * and the listener's heard list.
 */
package com.alromex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfigBase;
import com.jalvedex.core.CryptoUtil;
import com.jalvedex.core.UserSession;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.SocialRegistrationActivity;
import com.jalvedex.social.internal.SocialConfigBase;
import com.jalvedex.social.internal.SocialInternalBase;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.SocialServer;

/**
 * Issue 3: login and the session, and the game's social calls, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SessionTest {
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Appends "session", "account previous>new" or "score" for each callback, so tests can check
	 * which events fired.
	 */
	private final PPYSocial.Delegate listener = new PPYSocial.Delegate() {
		public void onSessionUpdated() {
			heard.add("session");
		}

		public void onAccountChanged(int previousUID, int newUID) {
			heard.add("account " + previousUID + ">" + newUID);
		}

		public void onScoreUpdated() {
			heard.add("score");
		}
	};

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * The file named by SocialConfigBase.configKey in the app's files directory holds the account
	 * secret.
	 */
	private static File secretFile() {
		return new File(Host.app().getFilesDir(), SocialConfigBase.configKey);
	}

	@Test
	public void newDeviceLogsInWithCasualAccountAndLinksTheSocket() {
		assertFalse(TestpapayActivity.isConnected());
		// A new device gets a casual account. The session copies its key and nickname from the
		// server record, its secret is written to the file, and a potp_login record carries the
		// UID.
		Host.loggedIn();
		UserSession session = UserSession.getInstance();
		SocialServer.User account = Host.server.user(session.getUID());
		assertTrue(session.isCasual());
		assertEquals(account.sessionKey, session.getSessionKey());
		assertEquals(account.nickname, session.getNickname());
		assertEquals(account.secret, new String(CryptoUtil.dataFromFile(secretFile())));
		Host.idleUntil(() -> Host.server.records("potp_login").size() == 1);
		assertEquals(session.getUID(), Host.server.records("potp_login").get(0).optInt("uid"));
	}

	@Test
	public void gameReadsTheAccountItsFriendsAndAvatars() throws Exception {
		Host.loginAs("alice");
		assertTrue(TestpapayActivity.isConnected());
		assertEquals(1001, TestpapayActivity.getSelfUid());
		assertEquals("Alice", TestpapayActivity.getSelfNickname());
		assertFalse(UserSession.getInstance().isCasual());
		assertTrue(UserSession.getInstance().isAppFriend(1002));
		assertTrue(UserSession.getInstance().isNonappFriend(1003));
		assertFalse(UserSession.getInstance().isFriend(1004));
		// The avatar URL is socialUrl plus "getavatarhead?uid=" and the UID.
		assertEquals(PapayaConfigBase.socialUrl + "getavatarhead?uid=7", TestpapayActivity.getAvatarUrl(7));
		Host.launchGame();
		assertEquals(500, (int) Host.onWorker(TestpapayActivity::getSelfPpyCoin));
		String url = PapayaConfigBase.socialUrl + "getavatarhead?uid=";
		// Friends come back as records joined by "#", each with fields joined by "|": UID, name,
		// avatar URL and two further fields.
		assertEquals("1002|Bob|" + url + "1002|1|1#1003|Carol|" + url + "1003|0|2", Host.onWorker(TestpapayActivity::getFriendIds));
	}

	@Test
	public void userWithoutFriendsGetsNoIds() throws Exception {
		Host.loginAs("dave");
		Host.launchGame();
		assertEquals("", Host.onWorker(TestpapayActivity::getFriendIds));
	}

	@Test
	public void failedQueryGivesNoCoins() throws Exception {
		Host.loginAs("alice");
		Host.launchGame();
		// With the session key replaced, the coin query fails and reports 0.
		UserSession.getInstance().setSessionKey("expired");
		assertEquals(0, (int) Host.onWorker(TestpapayActivity::getSelfPpyCoin));
	}

	@Test
	public void inviteGoesOutOrIsRefused() throws Exception {
		Host.loginAs("alice");
		Host.launchGame();
		// A successful invite returns 1 with a toast, and an unknown UID returns 0 with a
		// different toast.
		assertEquals(1, (int) Host.onWorker(() -> TestpapayActivity.recommandMyAppToFriend("1002")));
		assertEquals("邀请已经发出", ShadowToast.getTextOfLatestToast());
		assertEquals("1002", Host.server.records("invite_notification").get(0).optString("uid"));
		assertEquals(0, (int) Host.onWorker(() -> TestpapayActivity.recommandMyAppToFriend("9999")));
		assertEquals("网络连接失败，请稍候再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachFriendRequestGetsItsOwnAnswer() throws Exception {
		Host.loginAs("alice");
		Host.launchGame();
		// Each call reports its own outcome: 1 for 1004, 0 for the existing friend 1002 and -1 for
		// the unknown 9999. A repeat to 1004 gives 1 again.
		assertEquals(1, (int) Host.onWorker(() -> TestpapayActivity.sendFriendRequest("1004")));
		assertEquals(0, (int) Host.onWorker(() -> TestpapayActivity.sendFriendRequest("1002")));
		assertEquals(-1, (int) Host.onWorker(() -> TestpapayActivity.sendFriendRequest("9999")));
		assertEquals(1, (int) Host.onWorker(() -> TestpapayActivity.sendFriendRequest("1004")));
	}

	@Test
	public void nicknameChangesOnServerAndInSession() throws Exception {
		Host.loginAs("alice");
		SocialInternalBase.getInstance().addDelegate(listener, false);
		// An empty nickname returns null. A real one returns non-null, then the server and session
		// update and the delegate hears "session".
		assertNull(UserSession.getInstance().updateNickname("", null));
		assertNotNull(UserSession.getInstance().updateNickname("Alicia", null));
		Host.idleUntil(() -> "Alicia".equals(UserSession.getInstance().getNickname()));
		assertEquals("Alicia", Host.server.user(1001).nickname);
		assertTrue(heard.contains("session"));
	}

	@Test
	public void sessionCommandsReachSessionFilesAndDelegates() throws Exception {
		Host.loginAs("alice");
		SocialInternalBase sdk = SocialInternalBase.getInstance();
		sdk.addDelegate(listener, false);
		// Command -3 saves the given secret to the file, and the session stays casual with flag 1.
		// A second -3 with flag 0 deletes the file.
		sdk.handleResponse(new JSONArray("[-3, \"kept\", 1]"));
		assertEquals("kept", new String(CryptoUtil.dataFromFile(secretFile())));
		assertTrue(UserSession.getInstance().isCasual());
		sdk.handleResponse(new JSONArray("[-3, \"\", 0]"));
		assertFalse(secretFile().exists());
		sdk.handleResponse(new JSONArray("[3, \"Ally\"]"));
		assertEquals("Ally", UserSession.getInstance().getNickname());
		// An unknown command code such as 42 leaves the session unchanged.
		sdk.handleResponse(new JSONArray("[42, 1]"));
		assertEquals("Ally", UserSession.getInstance().getNickname());
		// Command 10001 switches to the account that owns the given secret. Here that is 1002, so
		// the delegate hears "account 1001>1002" and the file keeps the new secret.
		sdk.handleResponse(new JSONArray("[10001, \"secret-bob\", 0]"));
		Host.idleUntil(() -> UserSession.getInstance().getUID() == 1002);
		assertTrue(heard.contains("account 1001>1002"));
		assertEquals("secret-bob", new String(CryptoUtil.dataFromFile(secretFile())));
		assertEquals("Bob", UserSession.getInstance().getNickname());
	}

	@Test
	public void welcomeCommandShowsWelcomeInsteadOfPages() throws Exception {
		Host.loggedIn();
		// Command -2 starts SocialRegistrationActivity and resets the force-welcome flag; clearing
		// the session sets it again.
		SocialInternalBase.getInstance().handleResponse(new JSONArray("[-2]"));
		assertEquals(SocialRegistrationActivity.class.getName(),
				shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SocialInternalBase.getInstance().isForceShowWelcome());
		UserSession.getInstance().clear();
		assertTrue(SocialInternalBase.getInstance().isForceShowWelcome());
	}

	@Test
	public void loginWithoutNetworkIsRetriedWithGrowingDelay() {
		Host.loggedIn();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		long start = SystemClock.uptimeMillis();
		// With no active network, tryLogin does not start a login and schedules a retry 1500 ms
		// ahead. The next delay doubles to 3000 ms, and once the network is back the retry brings
		// a new session key.
		Papaya.loginManager.tryLogin();
		assertFalse(Papaya.loginManager.isLoggingin());
		assertEquals(1500, Host.nextTaskAhead() - start);
		main.idleFor(Duration.ofMillis(1500));
		assertEquals(3000, Host.nextTaskAhead() - start - 1500);
		shadowOf(cm).setActiveNetworkInfo(network);
		String key = UserSession.getInstance().getSessionKey();
		main.idleFor(Duration.ofMillis(3000));
		Host.idleUntil(() -> !key.equals(UserSession.getInstance().getSessionKey()));
	}
}
