/*
 * Modal registration dialog: showDialog shows it and blocks the caller in a nested message loop
 * until endDialog sends a message that DialogLoopHandler turns into an exception, and then returns
 * the stored result. Result codes used are 1 skip, 2 registered, 3 Facebook login, 4 account login
 * and 5 back pressed. Leaving the account box sends a username check and confirm sends a
 * registration, each answered by a delegate set from outside. setupViews reads awayListener and
 * skippable during onCreate, so they must be set before showDialog.
 */
package com.jalvedex.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.service.AppAccount;
import com.jalvedex.service.AppAccountManager;
import com.jalvedex.view.DynamicTextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RegisterDialog extends BaseRegistrationDialog {
	/**
	 * Static, so it reflects whichever RegisterDialog was shown last; showDialog sets it and
	 * endDialog clears it.
	 */
	public static boolean isShowing = false;
	private int dialogResult;
	private View.OnClickListener awayListener;
	private Handler loopHandler;
	private HttpRequest.RequestDelegate checkDelegate;
	private HttpRequest.RequestDelegate registerDelegate;
	private int linkColor = 0xFF4E4E4E;
	private boolean skippable = false;
	private HashMap<Integer, String> suffixByCode = new HashMap<Integer, String>();
	private String[] suffixes = { Papaya.getString("common_suffix7"),
			Papaya.getString("common_suffix8"), Papaya.getString("common_suffix9"),
			Papaya.getString("common_suffix10"), Papaya.getString("common_suffix11"),
			Papaya.getString("common_suffix1"), Papaya.getString("common_suffix3") };
	public int sceneNo;

	public RegisterDialog(Context paramContext, int paramInt) {
		// Uses the base constructor that sets no window animation.
		super(paramContext, 0);
		sceneNo = paramInt;
		// Null when listing accounts threw; the placeholder then stays default_account.
		JSONArray localJSONArray = listAccounts();
		defaultText = Papaya.getString("default_account");
		if (localJSONArray != null) {
			// Every account is scanned and each com.google match overwrites defaultText, so with
			// several Google accounts the last one becomes the placeholder.
			for (int i = 0; i < localJSONArray.length(); i++) {
				JSONObject localJSONObject = localJSONArray.optJSONObject(i);
				if (ApiUtil.getJsonString(localJSONObject, "type").equals(
						"com.google"))
					defaultText = ApiUtil.getJsonString(localJSONObject, "name");
			}
		}
		// Scene number to greeting text: scene 2 gets suffixes[0], the common_suffix7 string;
		// scenes such as 4 or 6 have no entry and give null.
		suffixByCode.put(1, suffixes[5]);
		suffixByCode.put(2, suffixes[0]);
		suffixByCode.put(3, suffixes[4]);
		suffixByCode.put(5, suffixes[6]);
		suffixByCode.put(10, suffixes[1]);
		suffixByCode.put(11, suffixes[2]);
		suffixByCode.put(12, suffixes[3]);
	}

	/**
	 * Sent when the account box loses focus; the answer goes to checkDelegate, so it must be set
	 * before the user leaves the box.
	 */
	private void checkUsername(String paramCharSequence) {
		LoginRequest req = new LoginRequest(paramCharSequence);
		req.setDelegate(checkDelegate);
		Log.d("OP", "Starting json_a");
		req.start(true);
	}

	/**
	 * Any exception is swallowed and yields null, which the constructor treats as having no
	 * accounts.
	 */
	private JSONArray listAccounts() {
		JSONArray localJSONArray = null;
		try {
			localJSONArray = AppAccount.toJSONArray(AppAccountManager.getWrapper().listAccounts());
		} catch (Exception localThrowable) {
		}
		return localJSONArray;
	}

	/**
	 * The spinner shown here is hidden by the register delegate on both failure and completion.
	 */
	private void sendRegister(String username, String password) {
		SpinQueryRequest REQ = new SpinQueryRequest(username, password);
		REQ.setDelegate(registerDelegate);
		Log.d("OP", "Starting json_b");
		REQ.start(true);
		showProgress();
	}

	private void setDialogResult(int paramInt) {
		dialogResult = paramInt;
	}

	/**
	 * Clears the flag and dismisses before sending; the message makes DialogLoopHandler throw out
	 * of showDialog's nested loop, which then returns dialogResult. loopHandler exists only after
	 * showDialog, so an earlier call throws NullPointerException.
	 */
	public final void endDialog(int paramInt) {
		isShowing = false;
		dismiss();
		dialogResult = paramInt;
		Message localMessage = loopHandler.obtainMessage();
		loopHandler.sendMessage(localMessage);
	}

	/**
	 * Back ends with result 5 instead of a plain dismiss, so the caller blocked in showDialog
	 * resumes.
	 */
	public final void onBackPressed() {
		endDialog(5);
	}

	protected final void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(ResourceIds.layoutID("reg_dialog"));
		setupViews();
	}

	public final void setAwayListener(View.OnClickListener paramOnClickListener) {
		awayListener = paramOnClickListener;
	}

	public final void setCheckDelegate(HttpRequest.RequestDelegate paramRequestDelegate) {
		checkDelegate = paramRequestDelegate;
	}

	public final void setRegisterDelegate(HttpRequest.RequestDelegate paramRequestDelegate) {
		registerDelegate = paramRequestDelegate;
	}

	public final void setSkippable(boolean paramBoolean) {
		skippable = paramBoolean;
	}

	protected final void setupViews() {
		((DynamicTextView) findViewByName("dialog_title"))
				.setText(Papaya.getString("registration_title"));
		TextView localTextView1 = (TextView) findViewByName("helloView");
		// An unmapped scene passes null, which TextView shows as empty text.
		localTextView1.setText(suffixByCode.get(Integer.valueOf(sceneNo)));
		localTextView1.setTextColor(linkColor);
		validationView = ((TextView) findViewByName("validationView"));
		validationView.setTextColor(Color.RED);
		validationView.setTextSize(10.0F);
		accountBox = ((AutoCompleteTextView) findViewByName("accountBox"));
		accountBox.addTextChangedListener(this.textWatcher);
		RegisterDialog dialog = this;
		// Gaining focus selects all text and turns it black so typing replaces the placeholder;
		// losing focus sends the current text, placeholder included, for a username check.
		accountBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public final void onFocusChange(View paramAnonymousView, boolean paramAnonymousBoolean) {
						AutoCompleteTextView localAutoCompleteTextView= (AutoCompleteTextView) paramAnonymousView;
						String str = localAutoCompleteTextView.getText().toString();
						if (paramAnonymousBoolean) {
							localAutoCompleteTextView.setSelection(0, str.length());
							localAutoCompleteTextView.setTextColor(Color.BLACK);
							return;
						} else {
							dialog.checkUsername(str);
						}
					}
				});
		final EditText passwordBox = (EditText) findViewByName("passwordBox");
		passwordBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public final void onFocusChange(View view, boolean paramAnonymousBoolean) {
						if (paramAnonymousBoolean) {
							// Counting focus gains makes setInputViewState clear the box on the
							// first gain only.
							dialog.focusCount++;
							dialog.setInputViewState(dialog.focusCount, view);
						}
						return;
					}
				});
		Button localButton1 = (Button) findViewByName("confirmButton");
		localButton1.setText(Papaya.getString("confirm"));
		localButton1.setOnClickListener(new View.OnClickListener() {
					public final void onClick(View paramAnonymousView) {
						Analytics.trackEvent(
								"Client_SDK_registration_dialog",
								"confirm_click",
								"Scene no: " + dialog.sceneNo, 6544);
						String str1 = dialog.accountBox.getText().toString();
						String str2 = passwordBox.getText().toString();
						// Calls this class's validate, which sends the registration only when both
						// fields are non-empty.
						dialog.validate(str1, str2);
					}
				});
		Button localButton2 = (Button) findViewByName("awayButton");
		localButton2.setText(Papaya.getString("away"));
		// Read once here, so setAwayListener must be called before the dialog is created; null
		// leaves the button with no handler.
		localButton2.setOnClickListener(awayListener);
		TextView localTextView2 = (TextView) findViewByName("skipButton");
		String str1 = Papaya.getString("skip");
		SpannableString localSpannableString1 = new SpannableString(str1);
		// The whole skip text is one link that ends the dialog with result 1.
		localSpannableString1.setSpan(new  ClickableSpan(){
					public final void onClick(View paramAnonymousView) {
						Analytics.trackEvent(
								"Client_SDK_registration_dialog",
								"skip_click",
								"Scene no: " + dialog.sceneNo, 6544);
						dialog.endDialog(1);
					}

					public final void updateDrawState(TextPaint paramAnonymousTextPaint) {
						paramAnonymousTextPaint.setUnderlineText(true);
						paramAnonymousTextPaint.setColor(linkColor);
					}
				}, 0, str1.length(), 0);
		localTextView2.setText(localSpannableString1);
		localTextView2.setMovementMethod(LinkMovementMethod.getInstance());
		localTextView2.setTextSize(10.0F);
		localTextView2.setHighlightColor(Color.TRANSPARENT);
		// Visible only when skippable; otherwise the layout's own visibility stays.
		if (skippable)
			localTextView2.setVisibility(View.VISIBLE);
		getContext();
		TextView localTextView3 = (TextView) findViewByName("termsView");
		String str2 = Papaya.getString("terms");
		SpannableString localSpannableString2 = new SpannableString(str2);
		localSpannableString2.setSpan(new ForegroundColorSpan(linkColor), 0,
				str2.length(), 0);
		// Only the part from the first occurrence of the terms_start text to the end is underlined
		// as a link; the whole text keeps linkColor.
		localSpannableString2.setSpan(new ClickableSpan() {
					public final void onClick(View paramAnonymousView) {
						
					}

					public final void updateDrawState(
							TextPaint paramAnonymousTextPaint) {
						paramAnonymousTextPaint.setUnderlineText(true);
						paramAnonymousTextPaint.setColor(linkColor);
					}
				},
				str2.indexOf(Papaya.getString("terms_start")), str2.length(), 0);
		localTextView3.setText(localSpannableString2);
		localTextView3.setMovementMethod(LinkMovementMethod.getInstance());
		localTextView3.setHighlightColor(Color.TRANSPARENT);
		// Both boxes start with gray placeholders; the password one stays until the box's first
		// focus.
		setBoxState(this.accountBox, 0);
		setBoxState(passwordBox, 1);
		// Focus goes to the help button so neither input box starts focused; the username check
		// and password clearing then run only after the user touches those boxes.
		Button localButton3 = (Button) findViewByName("helpButton");
		localButton3.setFocusable(true);
		localButton3.setFocusableInTouchMode(true);
		localButton3.requestFocus();
	}

	public final int showDialog() {
		// Handler() binds to the calling thread's looper, and Looper.loop runs that same looper,
		// so endDialog's message is handled inside this nested loop.
		loopHandler = new DialogLoopHandler();
		super.show();
		// Blocks in a nested message loop until endDialog's message makes the handler throw.
		try {
			isShowing = true;
			Looper.getMainLooper();
			Looper.loop();
		} catch (RuntimeException localRuntimeException) {
		}
		// Holds what endDialog stored; a RuntimeException from any other message also ends the
		// loop, and the value then stays as it was (0 on a new dialog).
		return this.dialogResult;
	}

	/**
	 * Returns 1 whatever the outcome; failures reach the user through the validation label, not
	 * the return value.
	 */
	protected final int validate(String username, String password) {
		if (super.validate(username, password) == 1)
			sendRegister(username, password);
		return 1;
	}
}
