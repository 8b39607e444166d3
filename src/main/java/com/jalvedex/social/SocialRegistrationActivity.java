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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread() {
			public void run() {
				// Gives this new thread a looper, since handlers created on it need one.
				Looper.prepare();
				new RegistrationDialogManager(SocialRegistrationActivity.this).showRegistrationDialog(1, true);
				// Reached only after showRegistrationDialog returns, so the screen closes when the
				// dialog ends.
				finish();
			}
		}.start();
	}
}
