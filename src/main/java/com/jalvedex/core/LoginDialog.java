package com.jalvedex.core;

import android.content.Context;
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

  public LoginDialog(Context paramContext)
  {
    super(paramContext);
    this.defaultText = Papaya.getString("default_login_account");
  }

  private void loginWithPapaya(String paramString1, String paramString2)
  {
    LoginRequest localLoginRequest = new LoginRequest(paramString1, paramString2);
    localLoginRequest.setDelegate(this.delegate);
    localLoginRequest.start(true);
    showProgress();
  }

  @Override
  protected final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(ResourceIds.layoutID("awylg_dialog"));
    setupViews();
  }

  public final void setPapayaDelegate(HttpRequest.RequestDelegate paramRequestListener)
  {
    this.delegate = paramRequestListener;
  }

  @Override
  protected final void setupViews()
  {
    ((DynamicTextView)findViewByName("dialog_title")).setText(Papaya.getString("awaylogin_title"));
    this.accountBox = ((AutoCompleteTextView)findViewByName("unBox"));
    this.passwordBox = ((EditText)findViewByName("pwBox"));
    this.validationView = ((TextView)findViewByName("validationView"));
    this.validationView.setTextColor(-65536);
    this.validationView.setTextSize(10.0F);
    this.accountBox.addTextChangedListener(this.textWatcher);
    // Kept for use inside the anonymous listeners below.
    final LoginDialog localLoginDialog = this;
    this.accountBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View paramView, boolean paramBoolean)
      {
        // Counts each gain of focus per box; setInputViewState receives the running count for that
        // box.
        if (paramBoolean)
        {
          LoginDialog.this.clickCount = (1 + LoginDialog.this.clickCount);
          LoginDialog.this.setInputViewState(LoginDialog.this.clickCount, paramView);
        }
      }
    });
    this.passwordBox.setOnFocusChangeListener(new View.OnFocusChangeListener()
    {
      @Override
      public final void onFocusChange(View paramView, boolean paramBoolean)
      {
        if (paramBoolean)
        {
          LoginDialog.this.focusCount = (1 + LoginDialog.this.focusCount);
          LoginDialog.this.setInputViewState(LoginDialog.this.focusCount, paramView);
        }
      }
    });
    Button localButton1 = (Button)findViewByName("loginButton");
    localButton1.setText(Papaya.getString("login"));
    localButton1.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        String str1 = localLoginDialog.accountBox.getText().toString();
        String str2 = localLoginDialog.passwordBox.getText().toString();
        localLoginDialog.validate(str1, str2);
      }
    });
    Button localButton2 = (Button)findViewByName("forgetButton");
    localButton2.setText(Papaya.getString("forget"));
    localButton2.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public final void onClick(View paramView)
      {
        Analytics.trackEvent("Client_SDK_registration_dialog", "forgetpwd_click", "", 6544);
        ActivityTracker.openPRIALink(LoginDialog.this.getContext(), "static_forgotpwd");
      }
    });
    localButton1.setVisibility(View.VISIBLE);
    localButton2.setVisibility(View.VISIBLE);
    setBoxState(this.accountBox, 0);
    setBoxState(this.passwordBox, 1);
    // Moving the first focus to the help button keeps both boxes unfocused at start, so their
    // focus counters begin only on user action.
    Button localButton3 = (Button)findViewByName("helpButton");
    localButton3.setFocusable(true);
    localButton3.setFocusableInTouchMode(true);
    localButton3.requestFocus();
  }

  /**
   * Logs in only when the base check returns 1, yet it always returns 1 itself. The progress is
   * shown after the request starts.
   */
  @Override
  protected final int validate(String paramString1, String paramString2)
  {
    int i = super.validate(paramString1, paramString2);
    if (i == 1)
      loginWithPapaya(paramString1, paramString2);
    return 1;
  }
}
