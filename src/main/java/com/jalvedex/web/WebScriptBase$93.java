package com.jalvedex.web;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.SmsManager;

import com.jalvedex.Papaya;
import com.jalvedex.core.Logger;

import java.util.ArrayList;

/**
 * Sends an SMS when the dialog button is pressed. Send errors are logged and not rethrown.
 */
final class WebScriptBase$93 implements DialogInterface.OnClickListener {

	WebScriptBase$93(String s, String s1) {
		messageText = s;
		phoneNumber = s1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i1) {
		try {
			SmsManager smsmanager = SmsManager.getDefault();
			Intent intent = new Intent("papayamobile.ct.sms.send");
			// Request code 0 and flags 0; all parts share this one broadcast intent.
			PendingIntent pendingintent = PendingIntent.getBroadcast(Papaya.getApplicationContext(), 0,
					intent, 0);
			// Messages longer than a single SMS are sent in parts
			if (messageText.length() > 70) {
				// 70 characters is one SMS in the 16-bit encoding. Longer texts are split, and
				// each part is sent as its own message.
				ArrayList<String> asmsmessage = smsmanager.divideMessage(messageText);
				int j = asmsmessage.size();
				for (int k = 0; k < j; k++) {
					String s = asmsmessage.get(k);
					smsmanager.sendTextMessage(phoneNumber, null, s, pendingintent, null);
				}
			} else {
				smsmanager.sendTextMessage(phoneNumber, null, messageText, pendingintent, null);
			}
		} catch (Exception exception) {
			Logger.e(exception, "sms send failed %s", new Object[] {
				exception.getMessage()
			});
		}
	}

	private String messageText;
	private String phoneNumber;
}
