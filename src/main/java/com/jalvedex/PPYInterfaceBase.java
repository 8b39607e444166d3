/*
 * Gives the rest of the program a single hook object through getInstance; every base method is
 * empty, so callers can invoke them whether or not a subclass was loaded.
 */
package com.jalvedex;

import android.content.Context;
import android.content.Intent;

import com.jalvedex.core.StringUtils;

public class PPYInterfaceBase implements PPYKeepClass {
	
	/**
	 * Resolved once at class load: a com.jalvedex.PPYInterface subclass replaces these no-op
	 * defaults when it exists.
	 */
	private static PPYInterfaceBase instance = StringUtils.newSubClassInstance("com.jalvedex.PPYInterface", "com.jalvedex.PPYInterfaceBase");
	
	public static PPYInterfaceBase getInstance(){
		return instance;
	}
	
	/**
	 * The base answer is always false; only a subclass can report true.
	 */
	public boolean gameOnback() {
		return false;
	}

	public void makesurePapayaInit() {}

	public void notifyCanvasActivityConnectionLost() {}

	public void quitPotpActivity() {}

	public void resumeGame() {}

	public void sendAppia(Context activity, Intent intent) {}
	
	public void tryHideCheckin(final Context activity) {}

}
