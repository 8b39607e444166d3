package com.jalvedex.social;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.jalvedex.core.RegistrationDialogManager;

/**
 * The welcome screen: the registration dialog, which also leads to logging in to another account.
 * The dialog is modal, so it runs on a thread of its own; the screen closes when it ends.
 */
public class SocialRegistrationActivity extends Activity {
	private int result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread() {
			public void run() {
				Looper.prepare();
				result = new RegistrationDialogManager(SocialRegistrationActivity.this).showRegistrationDialog(1, true);
				finish();
			}
		}.start();
	}

	/**
	 * How the dialog ended (see RegisterDialog), 0 while it shows.
	 */
	public int getResult() {
		return result;
	}
}
