package com.jalvedex.core;

import android.graphics.Bitmap;

import java.util.HashMap;

public final class BitmapCache {
	private final HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	public synchronized Bitmap get(String name) {
		return bitmaps.get(name);
	}

	public synchronized void put(String name, Bitmap bitmap) {
		bitmaps.put(name, bitmap);
	}
}
