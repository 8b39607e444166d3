/*
 * Base for the registration and login dialogs, holding the shared validation label, account box,
 * spinner and placeholder texts. Subclasses inflate their layout and assign validationView and
 * accountBox in setupViews; validate and changeValide then report input and server errors through
 * that label. The box-state helpers show gray placeholders until a field is focused. Request
 * callbacks can call showProgress, hideProgress and changeValide to cover and report network work.
 */
package com.jalvedex.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.Papaya;

public abstract class BaseRegistrationDialog extends Dialog {
	protected TextView validationView;
	protected AutoCompleteTextView accountBox;
	private SignalReceiver signalReceiver;
	protected String defaultText = "";
	private String defaultPassword = Papaya.getString("default_pwd");
	protected int focusCount = 0;
	protected int clickCount = 0;
	/**
	 * Built in the field initializer, so it holds this dialog before any subclass constructor
	 * runs; it reads accountBox only when text changes, after setupViews has assigned it.
	 */
	protected TextWatcher textWatcher = new EmailSuggestWatcher(this);
	private ProgressDialog progressDialog;

	public BaseRegistrationDialog(Context context) {
		super(context, ResourceIds
				.styleID("DialogTheme"));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog = new ProgressDialog(context);
		getWindow().setWindowAnimations(
				ResourceIds.styleID("dialogAnim"));
	}

	public BaseRegistrationDialog(Context context, int unused) {
		super(context, ResourceIds
				.styleID("DialogTheme"));
		progressDialog = new ProgressDialog(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Does nothing until a subclass sets validationView. The update is posted to the view's thread,
	 * the one that shows the dialog, so network callbacks can call this. The "nameAvailable" text is
	 * drawn in a different color from all other messages, which are red.
	 */
	public void changeValide(final String message) {
		
		if (validationView != null) {
			
			BaseRegistrationDialog dialog = this;
			validationView.post(new Runnable() {
					public final void run() {
						dialog.validationView.setVisibility(View.VISIBLE);
						dialog.validationView.setText(message);
						if (message.equals(Papaya.getString("nameAvailable")))
							dialog.validationView.setTextColor(0xFF619600);
						else
							dialog.validationView.setTextColor(Color.RED);
				}
			});
		}
	}

	/**
	 * Looks up the id by resource name and casts to whatever type the caller assigns; a wrong type
	 * fails with ClassCastException at the caller, and a missing view logs a warning and returns
	 * null.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T findViewByName(String viewName) {
        View view = findViewById(ResourceIds.id(viewName));
        if (view == null)
          Logger.w("can't find view with id %s", viewName);
        return (T) view;
      }
	
	protected abstract void setupViews();
	
	public void hideProgress() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	protected void raiseSignal(SignalType signalType) {
		if (signalReceiver != null)
			signalReceiver.handleSignal(signalType);
	}

	public void registerSignalReceiver(SignalReceiver receiver) {
		if (this.signalReceiver != receiver)
			this.signalReceiver = receiver;
	}

	/**
	 * State 0 writes the account placeholder and 1 the password placeholder; any other value only
	 * turns the text gray, the color that marks a placeholder until setInputViewState turns it
	 * black.
	 */
	protected void setBoxState(EditText editText, int state) {
		editText.setTextColor(Color.GRAY);
		switch (state) {
		case 0:
			editText.setText(defaultText);
			break;
		case 1:
			editText.setText(defaultPassword);
			break;
		}
		return;
	}

	/**
	 * Clears the text only when state is exactly 1, so in RegisterDialog the first focus erases
	 * the placeholder and later focuses keep what was typed.
	 */
	protected void setInputViewState(int state, View view) {

		EditText editText = (EditText) view;
		if (state == 1)
			editText.setText("");
		editText.setTextColor(Color.BLACK);
	}
	
	public void showProgress() {
		if (!progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(getContext(), "", Papaya
					.getString(ResourceIds.stringID("base_entry_wait")), true,
					true);
		}
	}

	public void unregisterSignalReceiver() {
		this.signalReceiver = null;
	}
	
	/**
	 * Returns 1 when both fields are non-empty, else 0 after posting a message; the username is
	 * tested first, so with both empty only its message appears.
	 */
	protected int validate(String username, String password) {
		int valid = 1;
		if (username.length() == 0) {
			changeValide(Papaya.getString("userNameEmpty"));
			valid = 0;
		} else if (password.length() == 0) {
			changeValide(Papaya.getString("passwordMatch"));
			valid = 0;
		}

		return valid;
	}
}
