/*
 * Runnable that reports a failed upload of the image identified by type and id. PapayaThread posts
 * it for a failed command-71 reply whose id is a string.
 */
package com.jalvedex.core;

final class ImageUploadFailedTask implements Runnable {
	private int type;
	private int id;

	ImageUploadFailedTask(int type, int id) {
		this.type = type;
		this.id = id;
	}

	public final void run() {
		ImageUploadNotifier.fireImageUploadFailed(this.type, this.id);
	}
}
