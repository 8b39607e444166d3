package com.jalvedex.social;

import android.app.Activity;
import android.content.Context;

import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.social.internal.SocialInternalBase;

/**
 * The social SDK's entry points for the game.
 */
public final class PPYSocial {

	/**
	 * What the game tells the SDK about itself.
	 */
	public abstract static class Config {
		/**
		 * Optional: null unless the game overrides it, unlike the abstract getters.
		 */
		public String getApiKey() {
			return null;
		}

		public abstract String getChinaApiKey();

		public abstract PPYSNSRegion getSNSRegion();

		public abstract String getAndroidMapsAPIKey();

		public abstract boolean isLeaderboardVisible();

		public abstract Class<? extends Activity> getGameActivity();

		public String getPreferredLanguage() {
			return null;
		}

		/**
		 * 0 unless overridden.
		 */
		public int getBillingChannels() {
			return 0;
		}

		public Class getRClass() {
			return null;
		}

		/**
		 * By default, registration can be skipped.
		 */
		public boolean isSkipEnabledInRegistration() {
			return true;
		}

		/**
		 * How many starts pass before the welcome page is shown.
		 */
		public int timeToShowRegistration() {
			return 3;
		}
	}

	/**
	 * Hears of the session, the account and the scores.
	 */
	public interface Delegate {
		void onSessionUpdated();

		/**
		 * Gets the user ids from before and after the switch.
		 */
		void onAccountChanged(int previousUID, int newUID);

		void onScoreUpdated();
	}

	/**
	 * Every entry point here goes to the one SocialInternalBase instance, and this call gives it
	 * the context and config.
	 */
	public static void initWithConfig(Context context, Config config) {
		SocialInternalBase.getInstance().initialize(context, config);
	}

	public static void addPayment(Context context, PPYPayment payment) {
		SocialInternalBase.getInstance().addPayment(context, payment);
	}

	public static String getAvatarUrlString(int uid) {
		return SocialInternalBase.getInstance().getAvatarUrlString(uid);
	}

	public static void query(PPYSocialQuery query) {
		SocialInternalBase.getInstance().submitQuery(query);
	}

	/**
	 * Blocks until the server answers, so it is called off the main thread.
	 */
	public static int sendFriendRequest(Context context, int uid) {
		// Unlike the other entry points, this goes to a static method rather than the instance.
		return SocialInternalBase.sendFriendRequest(context, uid);
	}

	public static void showBillingChannel(Context context, int papayas, boolean asPurchasedEgg) {
		SocialInternalBase.getInstance().showBillingChannel(context, papayas, asPurchasedEgg);
	}
}
