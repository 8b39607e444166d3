/*
 * Resolves resource names to Android resource ids with Resources.getIdentifier, using the package
 * name stored by setup, so setup has to run before any lookup. Each resource type has its own
 * ResourceTypeCache that memoizes results, zero included, so each name is resolved only once.
 * Names get a "ppy_" prefix except in id and in drawableID with needPrefix false. A failure is
 * logged and gives 0.
 */
package com.jalvedex.core;

import android.content.Context;

import com.jalvedex.Papaya;

import java.util.HashMap;

public final class ResourceIds {
	private static final ResourceTypeCache layoutCache = new ResourceTypeCache(
			"layout");
	private static final ResourceTypeCache drawableCache = new ResourceTypeCache(
			"drawable");
	private static final ResourceTypeCache idCache = new ResourceTypeCache("id");
	private static final ResourceTypeCache stringCache = new ResourceTypeCache(
			"string");
	private static final ResourceTypeCache styleCache = new ResourceTypeCache(
			"style");
	private static final ResourceTypeCache animCache = new ResourceTypeCache(
			"anim");
	private static String packageName;

	public static int animID(String name) {
		try {
			return animCache.lookup(name, true);
		} catch (Exception e) {
			Logger.e(e, "Failed to get anim id: " + name);
		}
		return 0;
	}

	public static int drawableID(String name) {
		try {
			return drawableCache.lookup(name, true);
		} catch (Exception e) {
			Logger.e(e, "Failed to get drawable id: " + name);
		}
		return 0;
	}

	/**
	 * Lets callers resolve drawables whose names lack the "ppy_" prefix.
	 */
	public static int drawableID(String name, boolean needPrefix) {
		try {
			return drawableCache.lookup(name, needPrefix);
		} catch (Exception e) {
			Logger.e(e, "Failed to get drawable id: " + name);
		}
		return 0;
	}

	public static int id(String name) {
		try {
			return idCache.lookup(name, false);
		} catch (Exception e) {
			Logger.e(e, "Failed to get id: " + name);
		}
		return 0;
	}

	public static int layoutID(String name) {
		try {
			return layoutCache.lookup(name, true);
		} catch (Exception e) {
			Logger.e(e, "Failed to get layout id: " + name);
		}
		return 0;
	}

	public static void setup(Context context) {
		packageName = context.getPackageName();
	}

	public static int stringID(String name) {
		try {
			return stringCache.lookup(name, true);
		} catch (Exception e) {
			Logger.e(e, "Failed to get string id: " + name);
		}
		return 0;
	}

	public static int styleID(String name) {
		try {
			return styleCache.lookup(name, true);
		} catch (Exception e) {
			Logger.e(e, "Failed to get style id: " + name);
		}
		return 0;
	}

	static final class ResourceTypeCache {
		private HashMap<String, Integer> idMap;
		private String type;

		public ResourceTypeCache(String type) {
			this.idMap = new HashMap<String, Integer>();
			this.type = type;
		}

		/**
		 * Example: stringID("charge_unitPPY") resolves "ppy_charge_unitPPY" of type "string". A
		 * zero result is logged but still cached, so later calls return 0 without asking Resources
		 * again.
		 */
		public final int lookup(String name, boolean prefix) {
			String baseName = name;
			if (prefix)
				baseName = "ppy_" + name;

			Integer id = this.idMap.get(baseName);
			if (id == null) {
				id = Integer.valueOf(Papaya.getApplicationContext()
						.getResources()
						.getIdentifier(baseName, this.type,
								ResourceIds.packageName));
				if (id.intValue() == 0) {
					Logger.e("id of %s for %s is 0", this.type, baseName);
				}
				this.idMap.put(baseName, id);
			}
			return id.intValue();
		}
	}
}
