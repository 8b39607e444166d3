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

	public BillingService(String paramString) {
		this.assetPath = paramString;
	}

	public static void destroy() {
		billing.clean();
		billing = null;
	}

	public static BillingProvider getBilling() {
		initialize(Papaya.getApplicationContext());
		return billing;
	}

	public static void initialize(Context paramContext) {
		try {
			if (billing == null) {
				if (StringUtils.existClass("android.content.IntentSender"))
					billing = new PlayBillingProvider(paramContext);
				if (billing == null)
					billing = new BillingProvider();
			}
		} catch (Exception localException) {
			Logger.e(localException, "Failed to initialize billing");
		}
	}

	public final InputStream openAssetInput(AssetManager paramAssetManager) {
		if (this.assetPath != null)
			try {
				return paramAssetManager.open(this.assetPath);
			} catch (IOException localIOException) {
				Logger.w(localIOException, "Failed to openAssetInput %s",
						new Object[] { this.assetPath });
			}
		else
			Logger.w("not an asset fd");
		return null;
	}

	public final InputStream openInput(AssetManager paramAssetManager) {
		return openAssetInput(paramAssetManager);
	}
}
