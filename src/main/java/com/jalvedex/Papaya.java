package com.jalvedex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.jalvedex.ads.OfferSDKWrapper;
import com.jalvedex.ads.TapjoyWrapperBase;
import com.jalvedex.analytics.DurationTrackerBase;
import com.jalvedex.analytics.PPYReferralReceiver;
import com.jalvedex.base.PapayaConfigBase;
import com.jalvedex.core.ActivityTracker;
import com.jalvedex.core.Analytics;
import com.jalvedex.core.BitmapCache;
import com.jalvedex.core.CacheStore;
import com.jalvedex.core.ControllerManager;
import com.jalvedex.core.DataCache;
import com.jalvedex.core.FacebookWrapper;
import com.jalvedex.core.JsonUtils;
import com.jalvedex.core.LocalCache;
import com.jalvedex.core.Logger;
import com.jalvedex.core.LoginRequestQueue;
import com.jalvedex.core.NetworkUtil;
import com.jalvedex.core.PageDbManager;
import com.jalvedex.core.PaymentHelper;
import com.jalvedex.core.PushRegistrar;
import com.jalvedex.core.ResourceIds;
import com.jalvedex.core.SdkHolder;
import com.jalvedex.core.ServiceInitializer;
import com.jalvedex.core.SoundManager;
import com.jalvedex.core.StringUtils;
import com.jalvedex.core.TabBadgeLabels;
import com.jalvedex.core.ThirdPartySdks;
import com.jalvedex.core.DisplayUtil;
import com.jalvedex.core.WebGameBridge;
import com.jalvedex.core.ConnectionManager;
import com.jalvedex.service.AppManager;
import com.jalvedex.social.internal.SocialConfigBase;
import com.jalvedex.social.internal.SocialInternalBase;
import com.jalvedex.view.TakePhotoBridge;

import java.util.List;

/**
 * <p>
 * Core class of Papaya, which:
 * </p>
 * <ul>
 * <li>loads resources, including string, drawable, bitmap, with a cache for bitmaps;</li>
 * <li>sends POTP requests to the main connection.</li>
 * </ul>
 * 
 */
public class Papaya implements PPYKeepClass {
	/**
	 * Picks com.jalvedex.Papaya_Sub when present so subclass overrides of initInstance and the init
	 * steps apply.
	 */
	private static Papaya instance = StringUtils.newSubClassInstance("com.jalvedex.Papaya_Sub", "com.jalvedex.Papaya");
	private static boolean initialized = false;
	private static boolean initializing = false;
	private static WebGameBridge webGameBridge;
	private static TabBadgeLabels tabBadgeValues;
	private static Application applicationContext;

	private static SdkHolder session;

	/**
	 * POTP connection object, available after call to Papaya.initialize().
	 */
	public static ConnectionManager messageSender = null;
	public static final DataCache dataCache = new DataCache();
	private static final Bitmap placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	private static final ColorDrawable fallbackDrawable = new ColorDrawable(Color.RED);
	private static final BitmapCache bitmapCache = new BitmapCache();
	public static LoginRequestQueue loginManager;

	/**
	 * Check if papaya can be initialized with the specified context, i.e. it is not yet set up with its
	 * application context.
	 */
	public static boolean canInitialize(Context context) {
		// Compared by reference: true until initialization stores this application context, and
		// again after quit() clears it.
		return applicationContext != context.getApplicationContext();
	}

	/**
	 * Get the ApplicationContext, which is set in initialization.
	 * 
	 * @return the global ApplicationContext object.
	 */
	public static Application getApplicationContext() {
		return instance.getInstanceApplicationContext();
	}

	private static Bitmap getBitmap(int resId) {
		try {
			// decodeResource gives null, not an exception, for a resource it can't decode.
			Bitmap bitmap = applicationContext == null ? null : BitmapFactory.decodeResource(applicationContext.getResources(), resId);
			if (bitmap != null) {
				return bitmap;
			}
		} catch (Exception exc) {
			Logger.e(exc, "Failde to getBitmap: " + resId);
		}
		// A shared placeholder rather than null, so callers can detect failure by identity as
		// getBitmapDrawable does.
		return placeholderBitmap;
	}

	/**
	 * Load a bitmap from resources, using cache to speed up resource management.
	 * 
	 * @param name
	 *            the name of the drawable resource entry
	 * @return BitmapDrawable object
	 */
	public static BitmapDrawable getBitmapDrawable(String name) {
		Bitmap bitmap = bitmapCache.get(name);
		if (bitmap == null) {
			bitmap = getBitmap(ResourceIds.drawableID(name));
			// Failed decodes are cached too, so a missing resource is not decoded again and keeps
			// logging on every call.
			bitmapCache.put(name, bitmap);
		}

		if (bitmap == placeholderBitmap) {
			Logger.e("Can't decode bitmap from resource: " + name);
		}
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Get a Drawable with the specified resource id.
	 * 
	 * @param id
	 *            the id of Drawable to find.
	 * @return Requested Drawable object
	 */
	public static Drawable getDrawable(int id) {
		try {
			if (applicationContext != null) {
				return applicationContext.getResources().getDrawable(id);
			}
		} catch (Exception exc) {
			Logger.e(exc, "Failed to get drawable " + id);
		}
		// One shared red drawable marks failure; getDrawable(String) checks for it by identity.
		return fallbackDrawable;
	}

	/**
	 * Get a Drawable with the specified name, with the internal R table of target system.
	 * 
	 * @param name
	 *            the name of Drawable entry to find.
	 * @return Requested Drawable object
	 */
	public static Drawable getDrawable(String name) {
		Drawable ret = getDrawable(ResourceIds.drawableID(name));
		if (ret == fallbackDrawable) {
			Logger.e("Failed to get drawable: " + name);
		}
		return ret;
	}

	/**
	 * Get the session object
	 */
	public static SdkHolder getSession() {
		return session;
	}

	/**
	 * Load a string from resource.
	 * 
	 * @param id
	 *            the id of string resource to find.
	 * @return Requested string, or an empty string if not found.
	 */
	public static String getString(int id) {
		// Before initialize() applicationContext is null; the NullPointerException is caught and
		// logged and the empty string is returned.
		String ret = "";
		try {
			ret = applicationContext.getResources().getString(id);
		} catch (Exception e) {
			Logger.e(e, "Failed to find string " + id);
		}
		return ret;
	}

	/**
	 * Load a string from resource.
	 * 
	 * @param name
	 *            the name of resource entry in string.xml
	 * @return String value if found, empty string otherwise.
	 */
	public static String getString(String name) {
		String ret = getString(ResourceIds.stringID(name));

		if (StringUtils.isEmpty(ret)) {
			// A missing "plural" entry is expected, so it alone is not logged.
			if (!"plural".equals(name))
				Logger.e("Failed to get string: " + name);
		}

		return ret;
	}

	/**
	 * get tab badget value internal object.
	 * 
	 * @return TabBadge value internal object.
	 */
	public static TabBadgeLabels getTabBadgeValues() {
		return tabBadgeValues;
	}

	/**
	 * Get the WebGameBridge object.
	 * 
	 * @return the WebGameBridge object in internal use.
	 */
	public static WebGameBridge getWebGameBridge() {
		return webGameBridge;
	}

	/**
	 * Convenient wrap for initialize(activity.getApplicationContext());
	 */
	public static void initialize(Context context) {
		instance.initInstance(context);
	}

	/**
	 * check if Papaya is initialized.
	 * 
	 * @return True if papaya is initialized, False otherwise
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	private static void postInitialize() {
		PageDbManager.getInstance().sendUpdateRequest();
		NetworkUtil.checkFreeSpace(applicationContext);
	}

	/**
	 * Quit Papaya, calling this will:
	 * 
	 * <ul>
	 * <li>Close all POTP connections internally.</li>
	 * <li>Dismiss any UI dialogs.</li>
	 * <li>Finish() all Papaya activities.</li>
	 * <li>Free as much memory as possible.</li>
	 * </ul>
	 * 
	 */
	public static void quit() {
		// Cleared at once so isInitialized() turns false right away while the teardown below runs
		// later on the UI thread.
		initialized = false;
		DurationTrackerBase.getInstance().trackAppEnd();
		SoundManager.releaseSound();
		ActivityTracker.hideAllOverlayDialogs();
		// Nulling the context makes canInitialize() true again and makes resource getters return
		// their fallbacks from here on.
		applicationContext = null;
		DisplayUtil.post(new Runnable() {
			@Override
			public void run() {
				DurationTrackerBase.clear();
				ActivityTracker.finishAllActivities();
				try {
					// Replaced with a fresh holder so getSession() never returns the closed one; a
					// failure is only logged so teardown continues.
					session.quit();
					session = new SdkHolder();
				} catch (Exception e) {
					Logger.e(e, "Failed to saverms");
				}
				messageSender.close();

				// Runs after the connection closes and before the shared stores are cleared.
				CacheManagerBase.destroy();

				ControllerManager.getInstance().clear();
				CacheStore.getInstance().clear();
				PageDbManager.getInstance().clear();
				JsonUtils.clear();
				StringUtils.clear();
				LocalCache.clear();
				TakePhotoBridge.clear();
				webGameBridge.clear();
				ActivityTracker.clear();

				// cleanup thirdparty service
				TapjoyWrapperBase.destroy();

				DisplayUtil.destroy();
				DisplayUtil.forceClearBitmap();
				SocialInternalBase.getInstance().clear();
				instance.cleanSelf();
				// After this every static call that goes through instance, such as
				// getApplicationContext() and initialize(), throws NullPointerException.
				instance = null;
			}
		});
	}

	/**
	 * Send message to the main connection
	 */
	public static void send(int what, Object... args) {
		// Silently dropped when the connection does not exist yet.
		if (messageSender != null) {
			messageSender.send(what, args);
		}
	}

	/**
	 * Send message to the main connection
	 */
	public static void send(List list) {
		if (messageSender != null) {
			messageSender.send(list);
		}
	}

	/**
	 * share pure text to friend.
	 */
	public static void shareToFriend(Context context, String chooserDialogTitle, String subject, String text) {
		// Does nothing unless Papaya is initialized and the text is non-empty; NEW_TASK lets a
		// non-activity context start the chooser.
		if (applicationContext != null && text != null && !text.equals("")) {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(Intent.EXTRA_SUBJECT, subject);
			i.putExtra(Intent.EXTRA_TEXT, text);
			context.startActivity(Intent.createChooser(i, chooserDialogTitle));
		}
	}

	protected void cleanSelf() {
	}

	protected Application getInstanceApplicationContext() {
		return applicationContext;
	}

	protected void initInstance(Context context) {

		// The cast below requires the application context to be an Application.
		Context appContext = context.getApplicationContext();

		Logger.d("initialize papaya: %s, %s", initialized, initializing);
		// The initializing flag stops a nested call during setup from starting again; if a step
		// throws, it stays true and later calls do nothing.
		if (!initialized && !initializing) {
			initializing = true;
			DurationTrackerBase.getInstance().trackAppStart();
			DurationTrackerBase.getInstance().startTrack("client_initial");
			applicationContext = (Application) appContext;

			// Config must be set before the steps below, which read it.
			PapayaConfigBase.setup(appContext);

			// Start of the whole run, used for the total time logged at the end; currentTime times
			// each step separately when timing logs are on.
			long ticket = System.currentTimeMillis();
			// initialize core components
			initializeUtils();
			long currentTime;
			if (Logger.timingEnabled) {
				Logger.d("time, initializeUtils, " + (System.currentTimeMillis() - ticket));
				currentTime = System.currentTimeMillis();
			} else {
				currentTime = ticket;
			}
			// initialize network connection
			initializePOTP();
			if (Logger.timingEnabled) {
				Logger.d("time, initializePOTP, " + (System.currentTimeMillis() - currentTime));
				currentTime = System.currentTimeMillis();
			}
			// load local cache
			initializeCaches();
			if (Logger.timingEnabled) {
				Logger.d("time, initializeCaches, " + (System.currentTimeMillis() - currentTime));
				currentTime = System.currentTimeMillis();
			}
			// initialize internal services
			initializeServices();
			if (Logger.timingEnabled) {
				Logger.d("time, initializeServices, " + (System.currentTimeMillis() - currentTime));
				currentTime = System.currentTimeMillis();
			}
			// initialize third party service
			initialize3rd();
			if (Logger.timingEnabled) {
				Logger.d("time, initialize3rd, " + (System.currentTimeMillis() - currentTime));
				currentTime = System.currentTimeMillis();
			}

			postInitialize();
			if (Logger.timingEnabled) {
				Logger.d("time, postInitialize, " + (System.currentTimeMillis() - currentTime));
			}

			Logger.i("initialization time: %dms", (System.currentTimeMillis() - ticket));
			Logger.i("version: %d, source %s, lang %s", SocialConfigBase.sdkVersion, PapayaConfigBase.source, PapayaConfigBase.selectedLanguage);
			// Set only after every step succeeds, so a thrown step leaves Papaya reported as not
			// initialized.
			initialized = true;
			initializing = false;
		}
	}

	protected void initialize3rd() {
		ThirdPartySdks.initialize(applicationContext);
		Analytics.initialize(applicationContext);
		PaymentHelper.initialize(applicationContext);
		OfferSDKWrapper.initialize(applicationContext);
		TapjoyWrapperBase.initialize(applicationContext);
		FacebookWrapper.initialize(applicationContext);
		PushRegistrar.register();
	}

	protected void initializeCaches() {
		CacheManagerBase.initialize(applicationContext);
		PageDbManager.getInstance().initialize(applicationContext);
		CacheStore.getInstance().initialize(applicationContext);
		// Created last in cache setup, after the cache manager and stores it sits beside.
		loginManager = new LoginRequestQueue();
	}

	/**
	 * Any failure here is rethrown unchecked and aborts initialization.
	 */
	protected void initializePOTP() {
		try {
			messageSender = new ConnectionManager();
			session = new SdkHolder();
			session.initialize();
			webGameBridge = WebGameBridge.getInstance();
			tabBadgeValues = new TabBadgeLabels();
		} catch (Exception exc) {
			Logger.e("Failed to start POTP thread: " + exc);
			throw new RuntimeException(exc);
		}
	}

	protected void initializeServices() {
		ServiceInitializer.initialize(applicationContext);
		PPYReferralReceiver.sendReferrerReport(applicationContext);
		AppManager.initialize(applicationContext);
	}

	protected void initializeUtils() {
		NetworkUtil.initialize(applicationContext);
		DisplayUtil.initialize();
	}
}
