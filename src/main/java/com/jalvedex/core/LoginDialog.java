/*
 * Shows a login dialog with account and password boxes. The login button runs the base class's
 * validate, and when the result is 1 it sends a LoginRequest and shows progress. The request's
 * delegate is whatever setPapayaDelegate stored at the time of the click. Each box counts how
 * often it gains focus and passes that count to setInputViewState. The forgot button logs an
 * analytics event and opens the forgotten-password link. At the end of setup, focus moves to the
 * help button.
 */
package com.jalvedex.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.Papaya;
import com.jalvedex.view.DynamicTextView;

public final class LoginDialog extends BaseRegistrationDialog
{
  private HttpRequest.RequestDelegate delegate;
  private EditText passwordBox;

  public LoginDialog(Context context)
  {
    super(context);
    // Sets defaultText, a base-class field, in the constructor so that it is in place before
    // setupViews runs.
    this.defaultText = Papaya.getString("default_login_account");
  }

  private void loginWithPapaya(String account, String password)
  {
    LoginRequest request = new LoginRequest(account, password);
    // The delegate is read when the request is made, not during setup, so it can be set at any
    // time before the login button is pressed.
    request.setDelegate(this.delegate);
    request.start(true);
    showProgress();
  }

  @Override
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(ResourceIds.layoutID("awylg_dialog"));
    setupViews();
  }

  public final void setPapayaDelegate(HttpRequest.RequestDelegate delegate)
  {
    this.delegate = delegate;
  }

  @Override
  protected final void setupViews()
  {
    ((DynamicTextView)findViewByName("dialog_title")).setText(Papaya.getString("awaylogin_title"));
    this.accountBox = ((AutoCompleteTextView)findViewByName("unBox"));
    this.passwordBox = ((EditText)findViewByName("pwBox"));
    this.validationView = ((TextView)findViewByName("validationView"));
    this.validationView.setTextColor(Color.RED);
    this.validationView.setTextSize(10.0F);
    this.accountBox.addTextChangedListener(this.textWatcher);
    final LoginDialog dialog = this;
    this.accountBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus)
        {
          // Counts every focus gain of the account box. The running count, not a flag, is handed
          // to setInputViewState.
          LoginDialog.this.clickCount = (1 + LoginDialog.this.clickCount);
          LoginDialog.this.setInputViewState(LoginDialog.this.clickCount, view);
        }
      }
    });
    this.passwordBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View view, boolean hasFocus)
      {
        if (hasFocus)
        {
          // The password box keeps its own separate counter in focusCount.
          LoginDialog.this.focusCount = (1 + LoginDialog.this.focusCount);
          LoginDialog.this.setInputViewState(LoginDialog.this.focusCount, view);
        }
      }
    });
    Button loginButton = (Button)findViewByName("loginButton");
    loginButton.setText(Papaya.getString("login"));
    loginButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        String account = dialog.accountBox.getText().toString();
        String password = dialog.passwordBox.getText().toString();
        dialog.validate(account, password);
      }
    });
    Button forgetButton = (Button)findViewByName("forgetButton");
    forgetButton.setText(Papaya.getString("forget"));
    forgetButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View view)
      {
        Analytics.trackEvent("Client_SDK_registration_dialog", "forgetpwd_click", "", 6544);
        ActivityTracker.openPRIALink(LoginDialog.this.getContext(), "static_forgotpwd");
      }
    });
    loginButton.setVisibility(View.VISIBLE);
    forgetButton.setVisibility(View.VISIBLE);
    setBoxState(this.accountBox, 0);
    setBoxState(this.passwordBox, 1);
    Button helpButton = (Button)findViewByName("helpButton");
    helpButton.setFocusable(true);
    helpButton.setFocusableInTouchMode(true);
    // Giving focus to the help button keeps either input box from taking focus when the dialog
    // opens. Their counters therefore first rise on a real focus change.
    helpButton.requestFocus();
  }

  @Override
  protected final int validate(String account, String password)
  {
    int result = super.validate(account, password);
    // The login request is sent only when the base check returns 1.
    if (result == 1)
      loginWithPapaya(account, password);
    return 1;
  }
}
