/*
 * Static helpers that read device state through Android services. initialize samples the external
 * storage state once, so useExternalStorage shows the mount state at that call only.
 */
package com.jalvedex.core;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.jalvedex.Papaya;

/**
 * Network, storage and package checks.
 */
public final class NetworkUtil {
	/**
	 * Caches go to external storage while it is mounted.
	 */
	public static boolean useExternalStorage = false;
	/**
	 * Below this many free bytes in app storage the user is warned.
	 */
	private static final long MIN_FREE_SPACE = 1024 * 1024;

	public static void initialize(Application application) {
		useExternalStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Application application) {
		ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing ConnectivityManager or no active network gives false, the same as a network
		// that is not connected.
		return info != null && info.isConnected();
	}

	public static void checkFreeSpace(Application application) {
		// getUsableSpace counts the bytes this app may use on the files directory's volume; with
		// 900 KB free, that is under 1,048,576 and the sys_nospace toast shows.
		if (application.getFilesDir().getUsableSpace() < MIN_FREE_SPACE)
			DisplayUtil.showToast(Papaya.getString("sys_nospace"), Toast.LENGTH_LONG);
	}

	public static boolean checkApkExist(String packageName) {
		try {
			// getPackageInfo throws for a package that is not installed, so any exception is read
			// as absent.
			Papaya.getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
