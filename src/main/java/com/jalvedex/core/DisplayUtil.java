package com.jalvedex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.jalvedex.Papaya;

/**
 * UI-thread helpers: the handler thread is the main thread, and sizes are given in rp, the SDK's
 * density-independent pixels.
 */
public final class DisplayUtil {
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void initialize() {
	}

	public static void destroy() {
		handler.removeCallbacksAndMessages(null);
	}

	public static void forceClearBitmap() {
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static void post(Runnable r) {
		handler.post(r);
	}

	public static void postDelayed(Runnable r, int delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	/**
	 * Runs at once when already on the main thread, else posts to it.
	 */
	public static void runInHandlerThread(Runnable r) {
		if (isMainThread())
			r.run();
		else
			handler.post(r);
	}

	public static int rp(Context context, int value) {
		return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int rp(int value) {
		return rp(Papaya.getApplicationContext(), value);
	}

	public static Activity contextAsActivity(Context context) {
		return context instanceof Activity ? (Activity) context : ActivityTracker.getActiveActivity();
	}

	public static void showToast(final String text, final int duration) {
		runInHandlerThread(new Runnable() {
			public void run() {
				Toast.makeText(Papaya.getApplicationContext(), text, duration).show();
			}
		});
	}

	public static int toGravity(String name, int defaultGravity) {
		if ("top".equals(name))
			return Gravity.TOP;
		if ("bottom".equals(name))
			return Gravity.BOTTOM;
		if ("center".equals(name))
			return Gravity.CENTER;
		return defaultGravity;
	}

	public static void loginWithFacebook(Activity activity) {
		FacebookWrapper.login(activity);
	}

	/**
	 * Asks a casual (temporary) account to register and returns the dialog's result (1 skip, 2
	 * registered, 3 Facebook, 4 login, 5 back); a registered account sees nothing and gets 0. The
	 * dialog is modal and runs on the calling thread, so a caller off the main thread gets a looper of
	 * its own for it.
	 */
	public static int showRegister(Context context, int scene, boolean skippable) {
		if (!UserSession.getInstance().isCasual())
			return 0;
		if (Looper.myLooper() == null)
			Looper.prepare();
		return new RegistrationDialogManager(context).showRegistrationDialog(scene, skippable);
	}
}
