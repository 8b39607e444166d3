/*
 * Provides one shared LbsHelper. It is created reflectively as com.jalvedex.location.LBSWrapper
 * when that class exists and as a plain LbsHelper otherwise, and the static block builds it when
 * the class loads.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYSocial;

public class LbsHelper {
	private static LbsHelper instance;

	static {
		instance = getInstance();
	}

	public static LbsHelper getInstance() {
		if (instance == null)
			if (StringUtils.existClass("com.jalvedex.location.LBSWrapper"))
				instance = (LbsHelper) StringUtils
						.newInstance("com.jalvedex.location.LBSWrapper");
			else
				instance = new LbsHelper();
		return instance;
	}

	public final void init(PPYSocial.Config config) {
		config.getAndroidMapsAPIKey();
	}
}
