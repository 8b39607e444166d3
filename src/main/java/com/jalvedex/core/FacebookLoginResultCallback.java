package com.jalvedex.core;

import android.widget.Toast;

import com.jalvedex.Papaya;

/**
 * Finishes the Facebook login by parsing the server reply under the "status" key instead of "ret".
 */
final class FacebookLoginResultCallback implements HttpRequest.RequestDelegate {
    private FacebookLoginCallback callback;

    FacebookLoginResultCallback(FacebookLoginCallback callback) {
        this.callback = callback;
    }

    public final void requestFailed(HttpRequest request, int code) {
        this.callback.awayDialog.hideProgress();
        DisplayUtil.showToast(Papaya.getString("failRetryLogin"), Toast.LENGTH_SHORT);
    }

    public final void requestFinished(HttpRequest request) {
    	String response = StringUtils.utf8String(request.getData(), null);
    	String originalString = HttpRequest.getOriginalString(response);
    	
       this.callback.registrationRequests
                .parseOriginalString(originalString, Papaya.getString("failRetryLogin"), "status");
        
       // Only success closes the dialogs and ends the register dialog with result 3; any other
       // code hides the progress and shows the message, leaving the away dialog open.
       if (this.callback.registrationRequests.resultCode == 1) {
            this.callback.awayDialog.hideProgress();
            this.callback.awayDialog.dismiss();
            this.callback.registerDialog.endDialog(3);
        } else {
            this.callback.awayDialog.hideProgress();
            DisplayUtil.showToast(this.callback.registrationRequests.resultMessage, Toast.LENGTH_SHORT);
        }
    }
}
