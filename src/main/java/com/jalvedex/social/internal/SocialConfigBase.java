package com.jalvedex.social.internal;

import com.jalvedex.PPYKeepClass;
import com.jalvedex.core.StringUtils;

public class SocialConfigBase implements PPYKeepClass {

	/**
	 * Left null here; a SocialConfig subclass created in the static block below may set these
	 * fields.
	 */
	public static  String configKey;
	/**
	 * The SDK version: sent to the server as "version" and part of the page database name.
	 */
	public static  int sdkVersion = 180;
	public static  String packageName = "com.jalvedex.socialsdk.chinatele";
	public static  String socialSdkPackageName = "com.jalvedex.socialsdk.chinatele";
	public static  String regionName = "Global";
	public static  String connectHost = "connect.sdkhost.example";
	public static  String connectBaseUrl = "http://connect.sdkhost.example:8080/";
	public static  String analyticsTrackingId = "UA-00000000-0";
	/**
	 * Stays false unless the subclass enables it.
	 */
	public static  boolean sdkEnabled = false;

	// Instantiates the SocialConfig subclass when it is present; it comes after the defaults so
	// that they don't overwrite what the subclass sets.
	static
	{
		StringUtils.newSubClassInstance("com.jalvedex.social.internal.SocialConfig", "com.jalvedex.social.internal.SocialConfigBase");
	}
}
