package com.jalvedex;

import android.content.Context;

import com.jalvedex.core.ActivityTracker;
import com.jalvedex.core.ImageVersionManager;
import com.jalvedex.core.StringUtils;
import com.jalvedex.core.WebCache;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.internal.SocialInternalBase;

/**
 * Papaya internal cache manager
 * <p>
 * This class manages the WebCache of papaya. Complicated works are delegated to subclass of this.
 */
public class CacheManagerBase implements PPYKeepClass {
	protected static WebCache _webCache;
	private static ImageVersionManager _imageVersion;
	
	private static CacheManagerBase _instance = null;

	/**
	 * Requires initialize() to have run first; before that _instance is null and this throws
	 * NullPointerException.
	 */
	public static void clearCaches() {
		_instance.instanceClearCaches();
	}
	
	public static void destroy() {
		_instance.destroySelf();
	}

	public static ImageVersionManager getImageVersion() {
		return _imageVersion;
	}
	
	public static WebCache getWebCache() {
		return _webCache;
	}
	
	public static void initialize(Context context) {
		if (_instance == null) {
			// Loads com.jalvedex.CacheManager when present, else the base class, so overriding
			// subclasses take over every static entry point here.
			_instance = StringUtils.newSubClassInstance("com.jalvedex.CacheManager", "com.jalvedex.CacheManagerBase");
			_instance.initInstance(context);
		}
	}
	
	protected void destroySelf() {
		if (_webCache != null) {
			_webCache.close();
		}
		if (_imageVersion != null) {
			_imageVersion.close();
		}
	}
	
	protected void initInstance(Context context) {
		// The cache name depends on the social region, so China and other regions keep separate
		// caches; the social config must already be set up.
		_webCache = new WebCache(SocialInternalBase.getInstance().getSocialConfig().getSNSRegion() == PPYSNSRegion.CHINA ? "social_cn_cache" : "social_cache", context);
		_webCache.initCache();

		_imageVersion = new ImageVersionManager();
	}
	
	protected void instanceClearCaches() {
		// Overlay 7 stays up while the cache is cleared off the UI thread and is removed from the
		// worker thread when clearing finishes.
		ActivityTracker.showOverlayDialog(7);
		new Thread(new Runnable() {
			public void run() {
				_webCache.clearCache();
				ActivityTracker.removeOverlayDialog(7);
			}
		}).start();
	}
}
