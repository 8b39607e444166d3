/*
 * Runnable that reports a successful upload of the image identified by type and id, with its group
 * id. It is posted for command-71 success replies whose id is a string.
 */
package com.jalvedex.core;

final class ImageUploadedTask implements Runnable {
	private int type;
	private int id;
	private int groupId;

	ImageUploadedTask(int type, int id, int groupId) {
		this.type = type;
		this.id = id;
		this.groupId = groupId;
	}

	public final void run() {
		ImageUploadNotifier.fireImageUploaded(this.type, this.id, this.groupId);
	}
}
