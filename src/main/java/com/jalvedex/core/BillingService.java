/*
 * Lazily creates one shared BillingProvider and opens a stream for a named asset. getBilling
 * initializes on first use, picking PlayBillingProvider when the class
 * android.content.IntentSender can be found and a plain BillingProvider otherwise. destroy cleans
 * the provider and drops it, so the next getBilling builds a new one.
 */
package com.jalvedex.core;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvedex.Papaya;

import java.io.IOException;
import java.io.InputStream;

public final class BillingService {
	private static BillingProvider billing;
	private String assetPath;

	private BillingService() {
	}

	public BillingService(String assetPath) {
		this.assetPath = assetPath;
	}

	public static void destroy() {
		billing.clean();
		billing = null;
	}

	public static BillingProvider getBilling() {
		initialize(Papaya.getApplicationContext());
		return billing;
	}

	public static void initialize(Context context) {
		try {
			if (billing == null) {
				// If this constructor throws, the catch below logs it and billing stays null, so
				// the next call tries again.
				if (StringUtils.existClass("android.content.IntentSender"))
					billing = new PlayBillingProvider(context);
				if (billing == null)
					billing = new BillingProvider();
			}
		} catch (Exception e) {
			Logger.e(e, "Failed to initialize billing");
		}
	}

	/**
	 * Returns null when no path was given or the asset cannot be opened, so callers must check the
	 * result and close the stream.
	 */
	public final InputStream openAssetInput(AssetManager assets) {
		if (this.assetPath != null)
			try {
				return assets.open(this.assetPath);
			} catch (IOException e) {
				Logger.w(e, "Failed to openAssetInput %s",
						this.assetPath);
			}
		else
			Logger.w("not an asset fd");
		return null;
	}

	public final InputStream openInput(AssetManager assets) {
		return openAssetInput(assets);
	}
}
