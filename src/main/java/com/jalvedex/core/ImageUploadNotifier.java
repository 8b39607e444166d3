/*
 * Keeps a static, duplicate-free list of listeners and passes each upload result to all of them.
 * The two-argument entry points forward with type 0. Adding, removing and taking a snapshot lock
 * the class. Firing walks a fresh copy outside the lock, so a listener can add or remove listeners
 * during a callback without disturbing the loop.
 */
package com.jalvedex.core;

import java.util.ArrayList;

/**
 * Tells its listeners how image uploads ended (command 71). A result that names no type reports
 * type 0.
 */
public final class ImageUploadNotifier {
	public interface ImageUploadListener {
		void onImageUploaded(int type, int id, int groupId);

		void onImageUploadFailed(int type, int id);
	}

	private static final ArrayList<ImageUploadListener> listeners = new ArrayList<ImageUploadListener>();

	public static synchronized void addListener(ImageUploadListener listener) {
		// The contains check means a listener registered twice still hears each event once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static synchronized void removeListener(ImageUploadListener listener) {
		listeners.remove(listener);
	}

	public static void fireImageUploaded(int type, int id, int groupId) {
		for (ImageUploadListener l : copy())
			l.onImageUploaded(type, id, groupId);
	}

	public static void fireImageUploadFailed(int type, int id) {
		for (ImageUploadListener l : copy())
			l.onImageUploadFailed(type, id);
	}

	public static void onImageUploaded(int id, int groupId) {
		fireImageUploaded(0, id, groupId);
	}

	public static void onImageUploadFailed(int id) {
		fireImageUploadFailed(0, id);
	}

	private static synchronized ArrayList<ImageUploadListener> copy() {
		return new ArrayList<ImageUploadListener>(listeners);
	}
}
