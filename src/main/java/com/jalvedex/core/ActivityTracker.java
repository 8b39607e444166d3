package com.jalvedex.core;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.Toast;

import com.jalvedex.Papaya;
import com.jalvedex.web.WebViewController;

import java.util.ArrayList;

/**
 * Follows the app's activities, opens the SDK's pages and keeps the overlay dialogs (6 connection
 * lost, 7 clearing the cache, 10 updating pages) on the activity in front.
 */
public final class ActivityTracker {
	private static final ArrayList<Activity> activities = new ArrayList<Activity>();
	private static final SparseArray<ProgressDialog> overlayDialogs = new SparseArray<ProgressDialog>();
	private static Activity activeActivity;

	/**
	 * Registered with the application by ServiceInitializer.
	 */
	public static final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
		public void onActivityCreated(Activity activity, Bundle state) {
			activities.add(activity);
		}

		public void onActivityResumed(Activity activity) {
			activeActivity = activity;
			setBackground(false);
		}

		public void onActivityPaused(Activity activity) {
			if (activeActivity == activity) {
				activeActivity = null;
				setBackground(true);
			}
		}

		public void onActivityDestroyed(Activity activity) {
			activities.remove(activity);
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}
	};

	private static void setBackground(boolean background) {
		if (Papaya.messageSender != null)
			Papaya.messageSender.runInBackground(background);
	}

	public static Activity getActiveActivity() {
		return activeActivity;
	}

	/**
	 * Finishes the SDK's own activities; the game's stay.
	 */
	public static void finishAllActivities() {
		for (Activity activity : new ArrayList<Activity>(activities))
			if (activity.getClass().getName().startsWith("com.jalvedex."))
				activity.finish();
	}

	public static void clear() {
		hideAllOverlayDialogs();
		activities.clear();
		activeActivity = null;
	}

	/**
	 * A non-activity context, or none, starts the activity in a new task.
	 */
	public static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			context = Papaya.getApplicationContext();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openPRIALink(Context context, String url) {
		openPRIALinkFromGame(context, url, null, true, null);
	}

	public static void openPRIALinkFromGame(Context context, String url, String theme, boolean useWebView, Object extra) {
		Intent intent = new Intent(Papaya.getApplicationContext(), WebViewController.class);
		intent.putExtra(WebViewController.EXTRA_URL, url);
		intent.putExtra(WebViewController.EXTRA_THEME, theme);
		startActivity(context, intent);
	}

	public static void openHome(Activity activity, int tabid) {
		openPRIALink(activity, "static_home?tab=" + tabid);
	}

	public static void showInfo(String text) {
		DisplayUtil.showToast(text, Toast.LENGTH_LONG);
	}

	public static void showOverlayDialog(final int id) {
		DisplayUtil.runInHandlerThread(new Runnable() {
			public void run() {
				Activity activity = activeActivity;
				if (activity != null && overlayDialogs.get(id) == null) {
					ProgressDialog dialog = new ProgressDialog(activity);
					dialog.setMessage(Papaya.getString(id == 6 ? "base_conlost" : id == 7 ? "alert_cache_clearing" : "alert_updating"));
					dialog.setCancelable(false);
					dialog.show();
					overlayDialogs.put(id, dialog);
				}
			}
		});
	}

	public static void removeOverlayDialog(final int id) {
		DisplayUtil.runInHandlerThread(new Runnable() {
			public void run() {
				ProgressDialog dialog = overlayDialogs.get(id);
				overlayDialogs.remove(id);
				if (dialog != null)
					dialog.dismiss();
			}
		});
	}

	public static void hideAllOverlayDialogs() {
		DisplayUtil.runInHandlerThread(new Runnable() {
			public void run() {
				for (int i = 0; i < overlayDialogs.size(); i++)
					overlayDialogs.valueAt(i).dismiss();
				overlayDialogs.clear();
			}
		});
	}
}
