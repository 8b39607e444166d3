/*
 * Checks that the SDK's score, achievement, newsfeed, challenge, award and location calls update
 * local state and reach the server. Each test logs in as alice (UID 1001) and starts the game,
 * then calls the SDK singleton directly. Delegates append short tags to the shared heard list.
 * Server-side effects are read from Host.server once Host.idleUntil sees them, while local state
 * such as the session score or the achievement queue is asserted straight away.
 */
package com.alromex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.Papaya;
import com.jalvedex.achievement.PPYAchievement;
import com.jalvedex.achievement.PPYAchievementDelegate;
import com.jalvedex.core.AchievementRequest;
import com.jalvedex.core.ChallengeNotifier;
import com.jalvedex.core.CryptoUtil;
import com.jalvedex.core.LocationCallback;
import com.jalvedex.core.LocationTracker;
import com.jalvedex.core.UserSession;
import com.jalvedex.social.PPYSocial;
import com.jalvedex.social.PPYSocialAward;
import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialChallengeService;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.internal.SocialInternalBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 8: scores, achievements, the newsfeed, challenges, awards and location.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ScoresTest {
	/**
	 * Each test gets a fresh list because JUnit builds a new instance per test; the assertions
	 * compare both order and content.
	 */
	private final List<String> heard = new ArrayList<String>();
	private TestpapayActivity game;
	private SocialInternalBase sdk;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		Host.loginAs("alice");
		game = Host.launchGame();
		sdk = SocialInternalBase.getInstance();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	/**
	 * Counts rows in the "score" table of the named database. It opens the file read-only and
	 * closes it in finally, so a failing count does not leave the file open.
	 */
	private static long rows(String database) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.app().getDatabasePath(database).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return DatabaseUtils.queryNumEntries(db, "score");
		} finally {
			db.close();
		}
	}

	@Test
	public void scoresGoToServerSessionAndLocalDatabase() {
		sdk.addDelegate(new PPYSocial.Delegate() {
			public void onSessionUpdated() {
			}

			public void onAccountChanged(int previousUID, int newUID) {
			}

			public void onScoreUpdated() {
				heard.add("score " + UserSession.getInstance().getScore("level1"));
			}
		}, false);
		// setScore updates the session at once, while the delegate and the server follow later;
		// updateScore adds, so 100 plus 5 gives 105.
		sdk.setScore(game, 100, "level1");
		assertEquals(100, UserSession.getInstance().getScore("level1"));
		Host.idleUntil(() -> heard.contains("score 100"));
		assertEquals(100, (int) Host.server.user(1001).scores.get("level1"));
		sdk.updateScore(game, 5, "level1");
		assertEquals(105, UserSession.getInstance().getScore("level1"));
		Host.idleUntil(() -> heard.contains("score 105"));
		assertEquals(105, (int) Host.server.user(1001).scores.get("level1"));
		// Each board has its own database, named after the MD5 of its board name. Two writes to
		// level1 still leave one row, so a later score replaces the earlier one.
		assertEquals(1, rows("com.jalvedex.social.score" + CryptoUtil.md5("level1")));
		// With a null board the score goes to the base database and reaches the server under the
		// key "null".
		sdk.setScore(game, 7, null);
		assertEquals(1, rows("com.jalvedex.social.score"));
		Host.idleUntil(() -> Host.server.user(1001).scores.containsKey("null"));
	}

	@Test
	public void scoreCommandIsIgnoredWithoutSession() throws Exception {
		UserSession.getInstance().clear();
		// Command 4 carries a board and a score, but with the session cleared it is dropped and
		// level1 stays 0.
		sdk.handleResponse(new org.json.JSONArray("[4, [\"level1\", 9]]"));
		assertEquals(0, UserSession.getInstance().getScore("level1"));
	}

	/**
	 * Each callback records a tag such as "list 3 unlocked" or "icon 4", so the tests can wait on
	 * and compare the outcomes.
	 */
	private PPYAchievementDelegate achievements() {
		return new PPYAchievementDelegate() {
			public void onListSuccess(ArrayList<PPYAchievement> list) {
				for (PPYAchievement a : list)
					heard.add("list " + a.getId() + (a.isUnlocked() ? " unlocked" : ""));
			}

			public void onListFailed() {
				heard.add("list failed");
			}

			public void onLoadSuccess(PPYAchievement a) {
				heard.add("load " + a.getTitle());
			}

			public void onDownloadIconSuccess(Bitmap icon) {
				heard.add("icon " + icon.getWidth());
			}

			public void onUnlockSuccess(boolean unlocked) {
				heard.add("unlock " + unlocked);
			}
		};
	}

	@Test
	public void achievementsListLoadUnlockAndIcon() {
		// Queues achievement 3 locally. The list then reports it as unlocked, and the local queue
		// is empty again afterwards.
		sdk.getAchievementDatabase().addAchievement(3);
		sdk.getAchievementList(achievements());
		Host.idleUntil(() -> heard.size() == 3);
		assertEquals(Arrays.asList("list 1", "list 2", "list 3 unlocked"), heard);
		assertEquals("", sdk.getAchievementDatabase().stringList());

		sdk.loadAchievement(2, achievements());
		Host.idleUntil(() -> heard.contains("load Full combo"));
		PPYAchievement first = new PPYAchievement(1, "First song", "", false, false);
		// unlock queues id "1" locally before the request returns, and the queue is emptied once
		// the server answers. A second unlock of the same achievement reports false.
		new AchievementRequest(first, achievements()).unlock();
		assertEquals("1", sdk.getAchievementDatabase().stringList());
		Host.idleUntil(() -> heard.contains("unlock true"));
		assertEquals("", sdk.getAchievementDatabase().stringList());
		new AchievementRequest(first, achievements()).unlock();
		Host.idleUntil(() -> heard.contains("unlock false"));

		new AchievementRequest(first, achievements()).downloadicon();
		Host.idleUntil(() -> heard.contains("icon 4"));
		// The downloaded icon is 4 pixels wide and is kept in the web cache under its request key.
		assertNotNull(CacheManagerBase.getWebCache().loadBytesWithKey("achievementicon?id=1"));
	}

	@Test
	public void failedAchievementListIsReported() throws Exception {
		Host.unreachable(() -> {
			sdk.getAchievementList(achievements());
			Host.idleUntil(() -> heard.contains("list failed"));
		});
	}

	@Test
	public void newsfeedPostsWithPhotoAndScreenshots() {
		// A post with an empty message produces no server record. Only the second post arrives,
		// with its type sent as the string "2" and a 3-byte photo.
		sdk.postNewsfeed("", null, 0, new byte[] { 1 });
		sdk.postNewsfeed("我的新纪录", "content://pic", 2, new byte[] { 1, 2, 3 });
		Host.idleUntil(() -> Host.server.records("post").size() == 1);
		JSONObject post = Host.server.records("post").get(0);
		assertEquals("我的新纪录", post.optString("message"));
		assertEquals("2", post.optString("type"));
		assertEquals("content://pic", post.optString("uri"));
		assertEquals(3, post.optInt("photo_bytes"));
		// A picture upload is recorded as a further post carrying the 1-byte photo.
		sdk.uploadPictrue(new byte[] { 9 });
		Host.idleUntil(() -> Host.server.records("post").size() == 2);
		assertEquals(1, Host.server.records("post").get(1).optInt("photo_bytes"));
	}

	@Test
	public void challengesAndAwardsReachServer() {
		PPYSocialChallengeRecord text = new PPYSocialChallengeRecord(4, 1002, "beat me");
		text.setPayload("score:300");
		PPYSocialChallengeRecord binary = new PPYSocialChallengeRecord(4, 1003, "and me");
		binary.setPayloadBinary(new byte[] { 1, 2, 3, 4 });
		PPYSocialQuery.QueryDelegate delegate = new PPYSocialQuery.QueryDelegate() {
			public void onQueryResponse(PPYSocialQuery query, JSONObject payload) {
				heard.add(query.getName());
			}

			public void onQueryFailed(PPYSocialQuery query, String reason) {
				heard.add("failed " + reason);
			}
		};
		sdk.sendChallenge(game, text, delegate);
		sdk.sendChallenge(game, binary, delegate);
		sdk.updateChallengeStatus(77, 1, delegate);
		sdk.sendAward(new PPYSocialAward("Gold", "first full combo"));
		// Waits for the three query responses and the award record, because these calls finish in
		// no fixed order.
		Host.idleUntil(() -> heard.size() == 3 && Host.server.records("award").size() == 1);
		List<JSONObject> sent = Host.server.records("w_send_challenge");
		// The two challenge records may arrive in either order, so each is picked by its rid. The
		// text payload goes as type "0" and the 4-byte binary payload as type "1".
		JSONObject first = sent.get(0).optString("rid").equals("1002") ? sent.get(0) : sent.get(1);
		JSONObject second = first == sent.get(0) ? sent.get(1) : sent.get(0);
		assertEquals("score:300", first.optString("payload"));
		assertEquals("0", first.optString("type"));
		assertEquals(4, second.optInt("payload_bytes"));
		assertEquals("1", second.optString("type"));
		assertEquals("77", Host.server.records("w_update_challenge_status").get(0).optString("rid"));
		assertEquals("Gold", Host.server.records("award").get(0).optString("title"));
	}

	@Test
	public void acceptedChallengeReachesEveryDelegateEvenIfOneThrows() {
		PPYSocialChallengeService.Delegate failing = record -> {
			throw new IllegalStateException("broken delegate");
		};
		PPYSocialChallengeService.Delegate listening = record -> heard.add(record.getMessage());
		// The notifier is a singleton, so both delegates are removed in finally to keep later
		// tests free of them.
		ChallengeNotifier.instance().addDelegate(failing);
		ChallengeNotifier.instance().addDelegate(listening);
		try {
			// The first delegate throws, but the second still receives the record.
			ChallengeNotifier.instance().fireChallengeAccepted(new PPYSocialChallengeRecord(1, 1001, "accepted"));
			assertEquals(Arrays.asList("accepted"), heard);
		} finally {
			ChallengeNotifier.instance().removedelegate(failing);
			ChallengeNotifier.instance().removedelegate(listening);
		}
	}

	/**
	 * The latitude is shifted by accuracy/1000 so each fix has its own position. With an accuracy
	 * of 0 or less, no accuracy is set.
	 */
	private static Location location(long ageMillis, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setTime(System.currentTimeMillis() - ageMillis);
		l.setLatitude(39.9 + accuracy / 1000);
		l.setLongitude(116.4);
		if (accuracy > 0)
			l.setAccuracy(accuracy);
		return l;
	}

	@Test
	public void locationTrackerKeepsTheBestLocation() throws Exception {
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location known = location(60000, 50);
		shadowOf(lm).simulateLocation(known);
		LocationCallback callback = new LocationCallback() {
			public void onBestLocation(Location location) {
				heard.add("best " + location.getAccuracy());
			}

			public void resumeMyLocation() {
				heard.add("resume");
			}
		};
		LocationTracker tracker = LocationTracker.getInstance();
		// register calls resumeMyLocation at once, then onBestLocation with the last known fix, of
		// accuracy 50.
		tracker.register(callback);
		assertEquals("resume", heard.get(0));
		assertEquals("best 50.0", heard.get(1));
		heard.clear();
		// The fresher 20 m fix replaces the 50 m one. The 80 m fix is less accurate, and the 5 m
		// fix is ten minutes old, so neither is reported.
		tracker.onLocationChanged(location(1000, 20));
		tracker.onLocationChanged(location(1000, 80));
		tracker.onLocationChanged(location(10 * 60000, 5));
		assertEquals(Arrays.asList("best 20.0"), heard);
		assertEquals(20.0f, tracker.getPosition().getAccuracy(), 0);

		// While paused, new fixes give no callback; resume calls resumeMyLocation again.
		tracker.pause(callback);
		tracker.onLocationChanged(location(0, 10));
		assertEquals(1, heard.size());
		tracker.resume(callback);
		assertEquals("resume", heard.get(1));

		assertEquals("", tracker.getAddress(null));
		assertEquals("", tracker.getCurrentAddress());
		// Disabling the GPS provider shows the gps_dis toast.
		tracker.onProviderDisabled(LocationManager.GPS_PROVIDER);
		Host.idleUntil(() -> Papaya.getString("gps_dis").equals(ShadowToast.getTextOfLatestToast()));
		tracker.unregister(callback);
	}
}
