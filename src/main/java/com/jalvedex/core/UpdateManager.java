package com.jalvedex.core;

import com.jalvedex.base.PapayaConfigBase;

import java.util.HashMap;
import java.util.Vector;

/**
 * Takes the server's update notices: a newer version of the app (command 108: version, download
 * URL, message) and which features show (command 109: name and 0 or 1, in pairs).
 */
public final class UpdateManager {
	private static final UpdateManager instance = new UpdateManager();
	private final HashMap<String, Boolean> featureVisible = new HashMap<String, Boolean>();
	private String updateUrl;

	public static UpdateManager getInstance() {
		return instance;
	}

	public final void serverPushedUpdate(Vector args) {
		// Only a strictly newer version is kept; a missing version reads as 0.
		if (StringUtils.sgetInt(args, 1) > PapayaConfigBase.versionCode) {
			// Index 0 holds the command, so the fields start at index 1.
			updateUrl = (String) StringUtils.sget(args, 2);
			ActivityTracker.showInfo((String) StringUtils.sget(args, 3));
		}
	}

	/**
	 * The download URL of a newer version, or null.
	 */
	public final String getUpdateUrl() {
		return updateUrl;
	}

	public final synchronized void updateFeatureVisible(Vector args) {
		// Pairs start at index 1, and a trailing name without a value is skipped. Any nonzero
		// value means visible.
		for (int i = 1; i + 1 < args.size(); i += 2)
			featureVisible.put((String) args.get(i), StringUtils.intValue(args.get(i + 1)) != 0);
	}

	public final synchronized boolean isFeatureVisible(String feature, boolean defaultValue) {
		Boolean visible = featureVisible.get(feature);
		return visible == null ? defaultValue : visible;
	}
}
