package com.jalvedex.core;

import android.content.Context;

import java.io.InputStream;

/**
 * The web cache: files stored by key, named by the key's MD5.
 */
public final class WebCache extends StorageCacheBase {

	public WebCache(String dirName, Context context) {
		super(dirName, context);
	}

	public final boolean saveCacheWebFile(String key, byte[] data) {
		return saveBytesWithKey(key, data);
	}

	@Override
	protected final void doClose() {
	}

	@Override
	protected final boolean doInitCache() {
		return true;
	}

	/**
	 * Whether the app ships this page among its web resources.
	 */
	@Override
	public final boolean isInAssets(String key) {
		try {
			// Looked up under web-resources in the app's assets; the stream is opened only to
			// check that it exists.
			InputStream in = context.getAssets().open("web-resources/" + key);
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected final String keyToStoreName(String key) {
		// Keys of any length or content map to file names of fixed length.
		return CryptoUtil.md5(key);
	}
}
