/*
 * Runnable that reports a successful upload for a numeric id and its group. The value must be a
 * Number and is converted with intValue when the task runs.
 */
package com.jalvedex.core;

final class ImageUploadSuccessTask implements Runnable {
	private Object value;
	private int groupId;

	ImageUploadSuccessTask(Object value, int groupId) {
		this.value = value;
		this.groupId = groupId;
	}

	public final void run() {
		ImageUploadNotifier.onImageUploaded(((Number) this.value).intValue(),
				this.groupId);
	}
}
