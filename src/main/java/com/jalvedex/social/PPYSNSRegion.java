package com.jalvedex.social;

/**
 * Where the social service is hosted; region is the name the SDK reports.
 */
public enum PPYSNSRegion {
	CHINA("China"), GLOBAL("Global");

	/**
	 * The reported name, which differs from name() in case: GLOBAL gives "Global".
	 */
	public final String region;

	PPYSNSRegion(String region) {
		this.region = region;
	}
}
