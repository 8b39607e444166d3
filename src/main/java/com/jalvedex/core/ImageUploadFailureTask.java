/*
 * Runnable that reports a failed upload keyed by a numeric id, posted for command-71 failures. The
 * value must be a Number.
 */
package com.jalvedex.core;

final class ImageUploadFailureTask implements Runnable {
	private Object value;

	ImageUploadFailureTask(Object value) {
		this.value = value;
	}

	public final void run() {
		ImageUploadNotifier.onImageUploadFailed(((Number) this.value)
				.intValue());
	}
}
