package com.jalvedex.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.Papaya;

/**
 * Common base for the registration dialogs: validation text, progress spinner, placeholder text
 * and a signal receiver.
 */
public abstract class BaseRegistrationDialog extends Dialog {
	protected TextView validationView;
	protected AutoCompleteTextView accountBox;
	private SignalReceiver signalReceiver;
	protected String defaultText = "";
	private String defaultPassword = Papaya.getString("default_pwd");
	protected int focusCount = 0;
	protected int clickCount = 0;
	protected TextWatcher textWatcher = new EmailSuggestWatcher(this);
	private ProgressDialog progressDialog;

	public BaseRegistrationDialog(Context context) {
		super(context, ResourceIds
				.styleID("DialogTheme"));
		requestWindowFeature(1);
		progressDialog = new ProgressDialog(context);
		getWindow().setWindowAnimations(
				ResourceIds.styleID("dialogAnim"));
	}

	public BaseRegistrationDialog(Context paramContext, int paramInt) {
		super(paramContext, ResourceIds
				.styleID("DialogTheme"));
		progressDialog = new ProgressDialog(paramContext);
		requestWindowFeature(1);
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
						dialog.validationView.setVisibility(0);
						dialog.validationView.setText(message);
						if (message.equals(Papaya.getString("nameAvailable")))
							dialog.validationView.setTextColor(-10381824);
						else
							dialog.validationView.setTextColor(-65536);
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	protected <T> T findViewByName(String viewName) {
        View localView = findViewById(ResourceIds.id(viewName));
        if (localView == null)
          Logger.w("can't find view with id %s", new Object[] { viewName });
        return (T) localView;
      }
	
	protected abstract void setupViews();
	
	/**
	 * Dismisses only the dialog last created by showProgress, since showProgress replaces the
	 * field.
	 */
	public void hideProgress() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	protected void raiseSignal(SignalType signaltype) {
		if (signalReceiver != null)
			signalReceiver.handleSignal(signaltype);
	}

	/**
	 * Replaces any earlier receiver; only one is held at a time.
	 */
	public void registerSignalReceiver(SignalReceiver paramSignalReceiver) {
		if (this.signalReceiver != paramSignalReceiver)
			this.signalReceiver = paramSignalReceiver;
	}

	/**
	 * Shows placeholder text in grey: state 0 puts the account default, state 1 the default
	 * password, other values change only the color.
	 */
	protected void setBoxState(EditText editext, int i) {
		editext.setTextColor(-7829368);
		switch (i) {
		case 0:
			editext.setText(defaultText);
			break;
		case 1:
			editext.setText(defaultPassword);
			break;
		}
		return;
	}

	/**
	 * State 1 clears the placeholder; every state sets the text black.
	 */
	protected void setInputViewState(int i, View paramView) {

		EditText localEditText = (EditText) paramView;
		if (i == 1)
			localEditText.setText("");
		localEditText.setTextColor(-16777216);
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
	 * Returns 1 when both fields are non-empty, or 0 after showing the message for the first empty
	 * field.
	 */
	protected int validate(String username, String password) {
		int i = 1;
		if (username.length() == 0) {
			changeValide(Papaya.getString("userNameEmpty"));
			i = 0;
		} else if (password.length() == 0) {
			changeValide(Papaya.getString("passwordMatch"));
			i = 0;
		}

		return i;
	}
}
