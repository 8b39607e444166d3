/*
 * Entry point for the registration flow. showRegistrationDialog counts its calls in shared
 * preferences, builds a RegisterDialog, wires its away button and request delegates, and blocks
 * until the dialog returns its result code. The away button opens an AwayDialog offering account
 * or Facebook login, and the account choice opens a LoginDialog. Those listeners read
 * registerDialog and awayDialog from this object, so each later dialog relies on the earlier one
 * having been created.
 */
package com.jalvedex.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

public final class RegistrationDialogManager {
	/**
	 * Static so the register delegate can put it in its success event; it holds the last stored
	 * count.
	 */
	public static int popCount = 0;
	private BaseRegistrationDialog registerDialog;
	private BaseRegistrationDialog awayDialog;
	private BaseRegistrationDialog papayaLoginDialog;
	private Context context;
	private RegistrationRequests registrationRequests;

	public RegistrationDialogManager(Context context) {
		this.context = context;
		registrationRequests = new RegistrationRequests();
	}

	/**
	 * Keeps the away dialog in awayDialog; showAwayLoginDialog casts that field back to
	 * AwayDialog, so this must run first.
	 */
	private void showAwayDialog() {
		this.awayDialog = new AwayDialog(context);
		AwayDialog awayDialog = (AwayDialog) this.awayDialog;
		RegistrationDialogManager manager = this;
		awayDialog.setPapayaListener(new View.OnClickListener() {
			public final void onClick(View view) {
				Analytics.trackEvent("Client_SDK_registration_dialog",
						"papayaaccount_click", "", 6544);
				manager.showAwayLoginDialog();
			}
		});
		
		awayDialog.setFacebokListener(new View.OnClickListener() {
			public final void onClick(View view) {
				Analytics.trackEvent("Client_SDK_registration_dialog",
						"facebookaccount_click", "", 6544);

				RegisterDialog dialog = (RegisterDialog) registerDialog;
				// The context must be an Activity here, otherwise this cast throws
				// ClassCastException.
				Activity activity = (Activity) context;

				// A Facebook delegate is installed only if none is set yet; an existing one is
				// kept as is.
				if (!FacebookWrapper.isDelegateExist())
					FacebookWrapper
							.setFacebookDelegate(registrationRequests
									.getFacebookDelegate(awayDialog, dialog));
				DisplayUtil.loginWithFacebook(activity);
			}
		});
		
	     awayDialog.show();
	}

	private void showAwayLoginDialog() {
		papayaLoginDialog = new LoginDialog(context);
		LoginDialog loginDialog = (LoginDialog) papayaLoginDialog;
		RegisterDialog registerDialog = (RegisterDialog) this.registerDialog;
		AwayDialog awayDialog = (AwayDialog) this.awayDialog;
		this.registrationRequests.setPapayaDelegate(loginDialog,
				registerDialog, awayDialog);
		loginDialog.show();
	}

	public final boolean isCurrentUserCasual() {
		return UserSession.getInstance().isCasual();
	}

	public final boolean isShown() {
		return RegisterDialog.isShowing;
	}

	public final int showRegistrationDialog(int sceneNo, boolean skippable) {
		SharedPreferences prefs = context
				.getSharedPreferences("pop_count", Context.MODE_PRIVATE);
		// Read, incremented and written back with commit; a stored 2 becomes 3.
		popCount = prefs.getInt("pop_count_label", 0) + 1;
		Log.d("OP", "Pop " + popCount + " times");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("pop_count_label", popCount);
		editor.commit();
		registerDialog = new RegisterDialog(context, sceneNo);
		RegisterDialog dialog = (RegisterDialog) registerDialog;
		dialog.setSkippable(skippable);

		RegistrationDialogManager manager = this;
		dialog.setAwayListener(new View.OnClickListener() {
			public final void onClick(View view) {

				Analytics.trackEvent("Client_SDK_registration_dialog",
						"another_click",
						"Scene no: " + dialog.sceneNo, 6544);
				
				manager.showAwayDialog();
			}
		});

		registrationRequests.setCheckDelegate(dialog);
		registrationRequests.setRegisterDelegate(dialog);
		return dialog.showDialog();
	}
}
