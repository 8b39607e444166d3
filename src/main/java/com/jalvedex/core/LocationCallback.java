package com.jalvedex.core;

import android.location.Location;

/**
 * Registered with LocationTracker; hears each better location.
 */
public interface LocationCallback {
	/**
	 * Called only when the location improves, so implementations should not expect updates at a
	 * steady rate.
	 */
	void onBestLocation(Location location);

	void resumeMyLocation();
}
