package com.alromex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.Papaya;
import com.jalvedex.core.FacebookWrapper;
import com.jalvedex.core.ResourceIds;
import com.jalvedex.core.UserSession;
import com.jalvedex.social.internal.SocialInternalBase;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import standin.SocialServer;

/**
 * The device and the process around the app for the tests: the device's settings and the stand-in
 * server come before the application is created (tests run with a lazy application), and each test
 * ends as the process would, with Papaya.quit(), so the next one starts the SDK afresh.
 */
final class Host {
	/**
	 * The app's permissions, all granted before the application is created.
	 */
	static final String[] PERMISSIONS = { "android.permission.INTERNET", "android.permission.GET_ACCOUNTS",
			"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_NETWORK_STATE" };
	static SocialServer server;

	static void prepare() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Granted at install, as Android does for an app that targets SDK 22.
		java.lang.reflect.Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
		grant.setAccessible(true);
		// The (Object) cast passes the array as one argument instead of spreading it as varargs.
		grant.invoke(shadowOf(ShadowInstrumentation.getInstrumentation()), (Object) PERMISSIONS);
		server = SocialServer.start();
		// reset always follows start, so each test begins with the server's starting data.
		server.reset();
	}

	/**
	 * Creates the application (MyApplication from the manifest) on first use.
	 */
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds; fails after 10 s.
	 */
	static void idleUntil(BooleanSupplier condition) {
		// Timed by wall clock, since idle() runs only tasks already due and does not move the
		// looper's clock.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			idle();
			try {
				// Gives the app's own threads time to post work before the next check.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs whatever the last step posted.
		idle();
	}

	/**
	 * When the main looper's next task is due, once the tasks due now have run; the app's own
	 * threads may post some at any moment.
	 */
	static long nextTaskAhead() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		long next;
		// With uptime 1000 and tasks at 900 and 1500, the one at 900 runs and 1500 is returned.
		while ((next = main.getNextScheduledTaskTime().toMillis()) <= SystemClock.uptimeMillis()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			main.runOneTask();
		}
		return next;
	}

	static void loggedIn() {
		// Forces the lazy application to be created before waiting.
		app();
		idleUntil(() -> UserSession.getInstance().isConnected() && Papaya.getSession().isLoggedIn());
	}

	/**
	 * Logs in as a user of the stand-in's data the way the server moves a device to an account:
	 * command 10001 hands over the account's secret and logs in again.
	 */
	static void loginAs(String name) throws Exception {
		loggedIn();
		int uid = server.userByName(name).uid;
		// The command as the server sends it: for "ann" it is [10001, "secret-ann", 0].
		SocialInternalBase.getInstance().handleResponse(new JSONArray().put(10001).put("secret-" + name).put(0));
		// The uid is read before the command. The wait holds until the session has that uid and is
		// logged in again.
		idleUntil(() -> UserSession.getInstance().getUID() == uid && Papaya.getSession().isLoggedIn());
	}

	/**
	 * Launches the game's activity on a device with OpenGL ES 2.
	 */
	static TestpapayActivity launchGame() {
		ConfigurationInfo gl = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits, so 0x20000 is 2.0.
		gl.reqGlEsVersion = 0x20000;
		// Set before buildActivity, so the activity sees it from onCreate on.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		return Robolectric.buildActivity(TestpapayActivity.class).setup().get();
	}

	/**
	 * Calls on a thread of its own, as the game's native thread calls, while the main looper runs.
	 */
	static <T> T onWorker(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		Thread worker = new Thread(task);
		worker.start();
		// The main looper keeps running meanwhile, so a call that posts to it and blocks can
		// finish.
		idleUntil(task::isDone);
		// A failure of the call comes back wrapped in ExecutionException.
		return task.get();
	}

	/**
	 * The visible view under root whose text is this, or null.
	 */
	static View find(View root, String text) {
		if (root.getVisibility() != View.VISIBLE)
			return null;
		// The whole text must match exactly. A hidden view and everything under it are never
		// found.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	static void click(Dialog dialog, String text) {
		View button = find(dialog.getWindow().getDecorView(), text);
		if (button == null)
			throw new AssertionError("no " + text + " in " + dialog);
		button.performClick();
		// Runs what the click posted.
		idle();
	}

	interface Steps {
		void run() throws Exception;
	}

	/**
	 * Runs the steps while the server can't be reached: the proxy that leads to it points nowhere.
	 */
	static void unreachable(Steps steps) throws Exception {
		// Port 1 makes every proxied connection fail. The finally block restores the server port
		// even when the steps throw.
		System.setProperty("http.proxyPort", "1");
		try {
			steps.run();
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(SocialServer.HTTP_PORT));
		}
	}

	/**
	 * Runs on the thread that shows the dialog, as a user's touch would, and waits for it.
	 */
	static void onDialogThread(Dialog dialog, Runnable action) {
		FutureTask<Object> task = new FutureTask<Object>(action, null);
		// Posted through the decor view, so the action runs on that view's looper thread.
		dialog.getWindow().getDecorView().post(task);
		idleUntil(task::isDone);
	}

	/**
	 * Waits until a dialog of this type shows, and gives it.
	 */
	static <T extends Dialog> T awaitDialog(Class<T> type) {
		// Both checks are needed: the latest dialog may be of another type or already dismissed.
		idleUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	static View view(Dialog dialog, String id) {
		return dialog.findViewById(ResourceIds.id(id));
	}

	static void tearDown() throws Exception {
		// Quit only if the SDK was started, then idle to run what quitting posted.
		if (Papaya.isInitialized()) {
			Papaya.quit();
			idle();
		}
		// Resets the static state quit leaves, so the next test builds fresh singletons. A renamed
		// field fails here with NoSuchFieldException.
		FacebookWrapper.setFacebookDelegate(null);
		set(Papaya.class, "instance", new Papaya());
		set(CacheManagerBase.class, "_instance", null);
		set(SocialInternalBase.class, "instance", null);
		set(UserSession.class, "singleton", newInstance(UserSession.class));
	}

	private static Object newInstance(Class<?> type) throws Exception {
		java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
		// setAccessible lets this call a constructor that is not public.
		c.setAccessible(true);
		return c.newInstance();
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		// The target is null because the fields are static.
		f.set(null, value);
	}
}
