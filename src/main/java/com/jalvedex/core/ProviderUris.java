package com.jalvedex.core;

/**
 * The content URI prefix under which PapayaWebContentProvider serves cached files, set at
 * initialization from the manifest's provider.
 */
public final class ProviderUris {
	/**
	 * Null until initialization sets it.
	 */
	public static String CACHE_PREFIX;
}
