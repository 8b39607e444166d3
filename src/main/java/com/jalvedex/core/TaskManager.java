package com.jalvedex.core;

/**
 * Lifecycle hook: ConnectionManager schedules no disconnect task in this build, so there is none
 * to cancel.
 */
public final class TaskManager {
	/**
	 * Does nothing for any task, null included.
	 */
	public static void cancelTask(Runnable task) {
	}
}
