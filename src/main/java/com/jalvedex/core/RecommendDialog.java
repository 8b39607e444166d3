/*
 * Builds an AlertDialog around one EditText filled with the given message. The positive button
 * sends the edited text as the "msg" parameter of a "recommend" query, and the negative button
 * only closes the dialog.
 */
package com.jalvedex.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jalvedex.Papaya;
import com.jalvedex.social.PPYSocialQuery;
import com.jalvedex.social.internal.SocialInternalBase;

/**
 * Lets the user edit the recommendation of the app, then sends it to the server ("recommend").
 */
public final class RecommendDialog extends AlertDialog {
	private final EditText messageBox;

	public RecommendDialog(Context context, String message) {
		super(context);
		messageBox = new EditText(context);
		messageBox.setText(message);
		setTitle(Papaya.getString("dlg_recommend_title"));
		setView(messageBox);
		setButton(BUTTON_POSITIVE, Papaya.getString("button_recommend"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The text is read when the button is clicked, so the user's edits are what gets
				// sent.
				SocialInternalBase.getInstance().submitQuery(new PPYSocialQuery("recommend", null).put("msg", messageBox.getText().toString()));
			}
		});
		// A null listener leaves only the dialog's own dismissal.
		setButton(BUTTON_NEGATIVE, Papaya.getString("button_cancel"), (DialogInterface.OnClickListener) null);
	}
}
