package com.jalvedex.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache of byte files keyed by string in a directory under external or app storage. initCache must
 * run before any reads or writes.
 */
public abstract class StorageCacheBase {

	protected File cacheDir;
	private String dirName;
	protected Context context;

	public StorageCacheBase(String dirName, Context context) {
		this.dirName = dirName;
		this.context = context;
	}

	/**
	 * Always returns true, whatever clearDir did.
	 */
	public boolean clearCache() {
		CryptoUtil.clearDir(cacheDir);
		return true;
	}

	public void close() {
		doClose();
	}

	protected abstract void doClose();

	protected abstract boolean doInitCache();

	public File getCacheDir() {
		return cacheDir;
	}

	public String getCacheDirName() {
		return dirName;
	}

	/**
	 * Get cached data filename by key.
	 * 
	 * @param key
	 *            key
	 * @return data filename stored in cached
	 */
	public File getCacheFile(String key) {
		return new File(this.cacheDir, keyToStoreName(key));
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * Succeeds only if the directory exists and the subclass init succeeds.
	 */
	public boolean initCache() {
		prepareCacheDir();
		return (CryptoUtil.exist(this.cacheDir)) && (doInitCache());
	}

	public abstract boolean isInAssets(String key);

	/**
	 * convert key to stored file name.
	 * 
	 * @param key
	 *            key
	 * @return filename to store key data
	 */
	protected abstract String keyToStoreName(String key);

	/**
	 * Load data as bytes array with key.
	 * 
	 * @param key
	 *            cache key
	 * @return data stored, if exist
	 */
	public byte[] loadBytesWithKey(String key) {
		return CryptoUtil.dataFromFile(getCacheFile(key));
	}

	protected void prepareCacheDir() {
		if (NetworkUtil.useExternalStorage) {
			this.cacheDir = new File(Environment.getExternalStorageDirectory(),
					this.dirName);
			if (!this.cacheDir.exists())
				this.cacheDir.mkdirs();
			Logger.i("cache dir in external storage");
		} else {
			this.cacheDir = context.getDir(this.dirName, Context.MODE_PRIVATE);
			Logger.i("cache dir in phone storage");
		}

		if (!this.cacheDir.exists())
			Logger.w("cache dir %s, doesn't exist", this.cacheDir);
	}

	/**
	 * Save data as bytes array with key.
	 * 
	 * @param key
	 *            cache key
	 * @param data
	 *            bytes to be stored
	 * @return true if the data was written to the cache file
	 */
	public boolean saveBytesWithKey(String key, byte[] data) {
		return CryptoUtil.writeBytesToFile(getCacheFile(key), data);
	}
}
