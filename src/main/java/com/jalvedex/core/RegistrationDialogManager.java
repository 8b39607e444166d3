package com.jalvedex.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

/**
 * Builds the registration, away and login dialogs and wires them to one shared
 * RegistrationRequests.
 */
public final class RegistrationDialogManager {
	/**
	 * Set from the persisted count each time the dialog is shown, and sent with the registration
	 * success event.
	 */
	public static int popCount = 0;
	private BaseRegistrationDialog registerDialog;
	private BaseRegistrationDialog loginDialog;
	private BaseRegistrationDialog papayaLoginDialog;
	private Context context;
	private RegistrationRequests registrationRequests;

	public RegistrationDialogManager(Context context2) {
		this.context = context2;
		registrationRequests = new RegistrationRequests();
	}

	/**
	 * Keeps the away dialog in loginDialog; showAwayLoginDialog casts that field back to
	 * AwayDialog, so this must run first.
	 */
	private void showAwayDialog() {
		loginDialog = new AwayDialog(context);
		AwayDialog awayDialog = (AwayDialog) loginDialog;
		RegistrationDialogManager manager = this;
		awayDialog.setPapayaListener(new View.OnClickListener() {
			public final void onClick(View view) {
				Analytics.trackEvent("Client_SDK_registration_dialog",
						"papayaaccount_click", "", 6544);
				manager.showAwayLoginDialog();
			}
		});
		
		awayDialog.setFacebokListener(new View.OnClickListener() {
			public final void onClick(View paramView) {
				Analytics.trackEvent("Client_SDK_registration_dialog",
						"facebookaccount_click", "", 6544);

				RegisterDialog localRegisterDialog = (RegisterDialog) registerDialog;
				Activity localActivity = (Activity) context;

				// The Facebook delegate is set only once, so a later click keeps the dialogs
				// captured by the first one.
				if (!FacebookWrapper.isDelegateExist())
					FacebookWrapper
							.setFacebookDelegate(registrationRequests
									.getFacebookDelegate(awayDialog, localRegisterDialog));
				DisplayUtil.loginWithFacebook(localActivity);
			}
		});
		
	     awayDialog.show();
	}

	private void showAwayLoginDialog() {
		papayaLoginDialog = new LoginDialog(context);
		LoginDialog loginDialog = (LoginDialog) papayaLoginDialog;
		RegisterDialog registerDialog = (RegisterDialog) this.registerDialog;
		AwayDialog awayDialog = (AwayDialog) this.loginDialog;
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

	/**
	 * Increments the persisted show count before building the dialog: a stored 4 becomes 5 and is
	 * saved. The return value is the result code passed to endDialog, and the call blocks until
	 * then.
	 */
	public final int showRegistrationDialog(int paramInt, boolean paramBoolean) {
		SharedPreferences localSharedPreferences = context
				.getSharedPreferences("pop_count", 0);
		popCount = localSharedPreferences.getInt("pop_count_label", 0) + 1;
		Log.d("OP", "Pop " + popCount + " times");
		SharedPreferences.Editor localEditor = localSharedPreferences.edit();
		localEditor.putInt("pop_count_label", popCount);
		localEditor.commit();
		registerDialog = new RegisterDialog(context, paramInt);
		RegisterDialog dialog = (RegisterDialog) registerDialog;
		dialog.setSkippable(paramBoolean);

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
		// Both delegates must be set before showDialog, because showDialog does not return until
		// the dialog ends.
		return dialog.showDialog();
	}
}
