/*
 * Handles the outcome of the Facebook sign-in started from the away dialog. Errors and failures
 * show a retry toast and a cancel does nothing. A finished sign-in shows progress and sends the
 * access token in a SpinQueryRequest, whose reply goes to FacebookLoginResultCallback; that
 * callback reads the three fields to parse the reply, close the away dialog and end the register
 * dialog.
 */
package com.jalvedex.core;

import android.util.Log;
import android.widget.Toast;

import com.jalvedex.Papaya;

final class FacebookLoginCallback
  implements FacebookLoginListener
{
  final RegistrationRequests registrationRequests;
  final AwayDialog awayDialog;
  final RegisterDialog registerDialog;

  FacebookLoginCallback(RegistrationRequests registrationRequests, AwayDialog awayDialog, RegisterDialog registerDialog)
  {
    this.registrationRequests = registrationRequests;
    this.awayDialog = awayDialog;
    this.registerDialog = registerDialog;
  }

  public final void onError() {
    DisplayUtil.showToast(Papaya.getString("failRetryLogin"), Toast.LENGTH_SHORT);
  }

  public final void onFacebokFailed() {
    DisplayUtil.showToast(Papaya.getString("failRetryLogin"), Toast.LENGTH_SHORT);
  }

  public final void onFacebookCanceled()
  {
  }

  /**
   * Shows progress on the away dialog, then sends the Facebook result to the server; the result
   * callback hides it again.
   */
  public final void onFacebookFinished(String accessToken) {
    SpinQueryRequest req = new SpinQueryRequest(accessToken);
    FacebookLoginResultCallback resultCallback = new FacebookLoginResultCallback(this);
    req.setDelegate(resultCallback);
    Log.d("OP", "Starting fb_login");
    this.awayDialog.showProgress();
    req.start(true);
  }
}
