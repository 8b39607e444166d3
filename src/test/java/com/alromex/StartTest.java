/*
 * Checks start-up: the application initializes the SDK with the China region and its databases,
 * and the game activity applies its screen settings, creates its folders and keeps a device id.
 * Storage and activity set-up are varied to reach the two early exits, each of which shows a toast
 * and finishes the activity.
 */
package com.alromex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.WindowManager;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfigBase;
import com.jalvedex.core.UserSession;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.internal.SocialInternalBase;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 2: the application sets up the SDK, and the game's activity starts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() throws Exception {
		Host.tearDown();
	}

	@Test
	public void applicationInitializesSdkAndLogsIn() {
		Context app = Host.app();
		SocialInternalBase sdk = SocialInternalBase.getInstance();
		// Host.prepare has already run the application's set-up, so the SDK is initialized, bound
		// to the application context, and has created its setting and score databases.
		assertTrue(Papaya.isInitialized());
		assertSame(app, Papaya.getApplicationContext());
		assertTrue(sdk.isInitialized());
		assertEquals(PPYSNSRegion.CHINA, sdk.getSocialConfig().getSNSRegion());
		assertEquals("http://cn.sdkhost.example/social/", PapayaConfigBase.socialUrl);
		assertTrue(app.getDatabasePath("com.jalvedex.social.setting").exists());
		assertTrue(app.getDatabasePath("com.jalvedex.social.score").exists());
		Host.loggedIn();
		assertTrue(UserSession.getInstance().isConnected());
	}

	@Test
	public void gameStartsFullscreenInLandscapeAndKeepsItsDeviceId() {
		// The game's folders are created under /sdcard, so the directory must exist first.
		assertTrue(new File("/sdcard").isDirectory() || new File("/sdcard").mkdirs());
		TestpapayActivity game = Host.launchGame();
		assertFalse(game.isFinishing());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(new File("/sdcard/.yuepai/resources/songs").isDirectory());
		assertTrue(new File("/sdcard/.yuepai/resources/head_imgs").isDirectory());
		String id = game.getSharedPreferences("deviceId", Context.MODE_PRIVATE).getString("deviceId", null);
		// The device id is 32 upper-case hexadecimal characters. A stored id is reused by a later
		// launch rather than replaced.
		assertTrue(id, id.matches("[0-9A-F]{32}"));
		game.getSharedPreferences("deviceId", Context.MODE_PRIVATE).edit().putString("deviceId", "KEPT").commit();
		Activity again = Robolectric.buildActivity(TestpapayActivity.class).setup().get();
		assertEquals("KEPT", again.getSharedPreferences("deviceId", Context.MODE_PRIVATE).getString("deviceId", null));
	}

	@Test
	public void withoutSdCardGameAsksForOneAndFinishes() {
		// With storage reported as removed, the game shows its literal SD-card message and
		// finishes.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		TestpapayActivity game = Host.launchGame();
		assertEquals("请插入sd卡后重新进入游戏.", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}

	@Test
	public void withoutOpenGlEs2GameSaysSoAndFinishes() {
		Host.app();
		// Built directly through Robolectric rather than through Host.launchGame, the game shows
		// its unsupported-system message and finishes.
		TestpapayActivity game = Robolectric.buildActivity(TestpapayActivity.class).setup().get();
		assertEquals("手机系统不支持...", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}
}
