/*
 * Keeps one static Facebook session, runs login and logout through it, and reports each result to
 * a single registered FacebookLoginListener. initialize builds the session from the app id last
 * saved in private shared preferences and restores what SessionStore holds. loginWithAppid
 * replaces the session when none exists or it is invalid, and logs out first when a valid session
 * belongs to a different app id. A successful authorization saves the session to SessionStore, and
 * every logout clears that store. The getters swallow exceptions and return null or false.
 */
package com.jalvedex.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.jalvedex.Papaya;

public final class FacebookWrapper {
	/**
	 * Preferences file and key under which saveAppid and getSavedAppid keep the last app id used
	 * for login.
	 */
	private static String prefsName = "facebook_preference";
	private static String appIdKey = "facebook_appid";
	private static FacebookSession facebookSession;
	private static FacebookLoginListener facebookDelegate;
	private static FacebookLogoutHelper logoutHelper;

	private FacebookWrapper() {
	}

	/**
	 * Returns null when no session exists or the session call throws; getAppId below follows the
	 * same pattern.
	 */
	public static String getAccessToken() {
		String str = null;
		try {
			if (facebookSession != null)
				str = facebookSession.getAccessToken();
		} catch (Exception localException) {
			Logger.e(localException, "Failed in getAccessToken");
		}
		return str;
	}

	public static String getAppId() {
		String str = null;
		try {
			if (facebookSession != null)
				str = facebookSession.getAppId();
		} catch (Exception localException) {
			Logger.e(localException, "Failed in getAppId");
		}
		return str;
	}

	public static FacebookSession getFacebookInstance() {
		return facebookSession;
	}

	/**
	 * Falls back to a fixed default string when nothing has been saved, so initialize always gets
	 * a non-null id.
	 */
	private static String getSavedAppid() {
		SharedPreferences localSharedPreferences = Papaya.getApplicationContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String str = localSharedPreferences.getString(appIdKey, null);
		return str != null ? str : "YOUR_FACEBOOK_APP_ID";
	}

	/**
	 * SessionStore.restore loads what an earlier successful authorization saved through
	 * SessionStore.save. Call this before logout: that path uses the session and the helper
	 * directly, and with no session the validity check throws and is only logged.
	 */
	public static void initialize(Context context) {
		facebookSession = new FacebookSession(getSavedAppid());
		SessionStore.restore(facebookSession, context);
		logoutHelper = new FacebookLogoutHelper(facebookSession);
	}

	public static boolean isDelegateExist() {
		return facebookDelegate != null;
	}

	public static boolean isSessionValid() {
		boolean bool = false;
		try {
			if (facebookSession != null)
				bool = facebookSession.isSessionValid();
		} catch (Exception localException) {
			Logger.e(localException, "Failed in isSessionValid");
		}
		return bool;
	}

	/**
	 * Passes an empty permission array and does nothing unless a session already exists.
	 */
	public static void login(Activity paramActivity) {
		loginWithPermissons(paramActivity, new String[0]);
	}

	/**
	 * There are four cases. With no session, or with an invalid one, it creates a session for
	 * appId, saves the id and authorizes. With a valid session for another id, it logs out and
	 * switches the id and authorizes inside the logout callback. With a valid session for the same
	 * id, it reports the current token at once. A null activity is ignored.
	 */
	public static void loginWithAppid(final Activity activity, final String appId,
			final String[] permissions) {
		if (activity == null)
			return;
		try {
			if (facebookSession == null) {
				facebookSession = new FacebookSession(appId);
				logoutHelper = new FacebookLogoutHelper(facebookSession);
				saveAppid(appId);
				loginWithPermissons(activity, permissions);
			} else if (facebookSession.isSessionValid()) {
				if (!facebookSession.getAppId().equals(appId)) {
					// switching apps: log out first, then log in with the new app id
					logoutWithListener(new LogoutListener() {
						public final void onComplete(String paramString,
								Object paramObject) {
							FacebookWrapper.saveAppid(appId);
							FacebookWrapper.facebookSession
									.setAppId(appId);
							FacebookWrapper.loginWithPermissons(activity,
									permissions);
						}
					});
				} else {
					Logger.e("Facebook had logined already");
					onFacebookFinished(facebookSession.getAccessToken());
				}
			} else {
				facebookSession = new FacebookSession(appId);
				logoutHelper = new FacebookLogoutHelper(facebookSession);
				saveAppid(appId);
				loginWithPermissons(activity, permissions);
			}
		} catch (Exception localException) {
			Logger.e(localException, "Failed in FacebookWrapper.login");
		}
	}

	/**
	 * Does nothing when the activity or the session is null. A session that is already valid goes
	 * straight to onFacebookFinished with its token instead of authorizing again.
	 */
	private static void loginWithPermissons(Activity paramActivity,
			String[] paramArrayOfString) {
		try {
			if ((paramActivity != null) && (facebookSession != null))
				if (facebookSession.isSessionValid()) {
					Logger.e("Facebook had logined already");
					onFacebookFinished(facebookSession.getAccessToken());
				} else {
					// Maps each authorization outcome to one delegate callback. Both error paths
					// also show a toast and log the error text, and only completion persists the
					// session.
					FacebookSession.AuthListener local3 = new FacebookSession.AuthListener() {
						public final void onCancel() {
							FacebookWrapper.onFacebookCanceled();
						}

						public final void onComplete(Bundle paramBundle) {
							SessionStore.save(facebookSession,
									Papaya.getApplicationContext());
							FacebookWrapper.onFacebookFinished(facebookSession.getAccessToken());
						}

						public final void onError(FacebookError paramFacebookError) {
							showFailure(paramFacebookError + "");
							FacebookWrapper.onOtherError();
						}

						public final void onFacebookError(FacebookDialogError paramFacebookDialogError) {
							showFailure(paramFacebookDialogError + "");
							FacebookWrapper.onFacebookFailed();
						}

						private void showFailure(String paramString) {
							DisplayUtil.showToast(
									Papaya.getString("toast_failed_facebook_connect"), Toast.LENGTH_SHORT);
							Logger.w("Failed to connect fb: " + paramString);
						}
					};
					facebookSession.authorize(paramActivity,
							paramArrayOfString, local3);
				}
		} catch (Exception localException) {
			Logger.e(localException, "Failed in FacebookWrapper.login");
		}
	}

	/**
	 * The listener is empty, so callers get no signal when logout completes.
	 */
	public static void logout() {
		logoutWithListener(new LogoutListener() {
			public final void onComplete(String paramString, Object paramObject) {
			}
		});
	}

	/**
	 * The remote logout runs only for a valid session, but the local store is cleared in every
	 * case. Each step has its own catch, so the store is cleared even when the first step throws.
	 */
	private static void logoutWithListener(LogoutListener paramLogoutListener) {
		try {
			if (facebookSession.isSessionValid())
				logoutHelper.logout(Papaya.getApplicationContext(),
						paramLogoutListener);
		} catch (Exception localException2) {
			Logger.e(localException2, "Failed in fb logout");
		}
		try {
			SessionStore.clear(Papaya.getApplicationContext());
		} catch (Exception localException1) {
			Logger.e(localException1, "Failed to clear sessionstore");
		}
	}

	/**
	 * Each of these dispatchers drops the event silently when no delegate is registered.
	 */
	private static void onFacebookCanceled() {
		if (facebookDelegate != null)
			facebookDelegate.onFacebookCanceled();
	}

	private static void onFacebookFailed() {
		if (facebookDelegate != null)
			facebookDelegate.onFacebokFailed();
	}

	private static void onFacebookFinished(String paramString) {
		if (facebookDelegate != null)
			facebookDelegate.onFacebookFinished(paramString);
	}

	private static void onOtherError() {
		if (facebookDelegate != null)
			facebookDelegate.onError();
	}

	/**
	 * Returns false for a null id without touching preferences; otherwise it returns the result of
	 * the synchronous commit.
	 */
	private static boolean saveAppid(String paramString) {
		if (paramString == null)
			return false;
		SharedPreferences localSharedPreferences = Papaya.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		SharedPreferences.Editor localEditor = localSharedPreferences
				.edit();
		localEditor.putString(appIdKey, paramString);
		return localEditor.commit();
	}

	/**
	 * Only one delegate is kept: a new call replaces the previous one, and null removes it.
	 */
	public static void setFacebookDelegate(
			FacebookLoginListener paramFacebookLoginListener) {
		facebookDelegate = paramFacebookLoginListener;
	}
}
