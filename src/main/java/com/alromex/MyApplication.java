/*
 * Initializes the social SDK once when the application process starts, with a config that supplies
 * the API keys, selects the China region, hides the leaderboard and names TestpapayActivity as the
 * game activity.
 */
package com.alromex;

import android.app.Activity;
import android.app.Application;

import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.PPYSocial;

public class MyApplication extends Application {
	public static final String LOG_TAG = "Social Demo";
	@Override
	public void onCreate() {
		super.onCreate();
		PPYSocial.initWithConfig(this, new PPYSocial.Config() {
			@Override
			public String getApiKey() {
				return "YOUR_API_KEY";
			}
			
			@Override
			public String getChinaApiKey() {
				return "YOUR_CHINA_API_KEY";
			}
			
			@Override
			public PPYSNSRegion getSNSRegion() {
				// With the CHINA region chosen, the config still returns both the general and the
				// China key.
				return PPYSNSRegion.CHINA;
			}
			
			@Override
			public String getAndroidMapsAPIKey() {
				return "YOUR_MAPS_API_KEY";
			}
			
			@Override
			public boolean isLeaderboardVisible() {
				return false;
			}
			
			@Override
			public Class<? extends Activity> getGameActivity() {
				return TestpapayActivity.class;
			}
		});
	}
}
