package com.jalvedex.core;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Offers fixed email domains once the account text ends with "@".
 */
final class EmailSuggestWatcher
  implements TextWatcher
{
  private BaseRegistrationDialog dialog;

  EmailSuggestWatcher(BaseRegistrationDialog paramBaseRegistrationDialog)
  {
    this.dialog = paramBaseRegistrationDialog;
  }

  public final void afterTextChanged(Editable paramEditable)
  {
    String str = paramEditable.toString();
    String[] arrayOfString;
    EmailSuggestAdapter localEmailSuggestAdapter;
    if (str.endsWith("@")) {
      arrayOfString = new String[5];
      arrayOfString[0] = (str + "gmail.com");
      arrayOfString[1] = (str + "hotmail.com");
      arrayOfString[2] = (str + "aol.com");
      arrayOfString[3] = (str + "yahoo.com");
      arrayOfString[4] = (str + "gamestudio.example");
      localEmailSuggestAdapter = new EmailSuggestAdapter(this.dialog.getContext(), ResourceIds.layoutID("autolist_item"), arrayOfString);
      this.dialog.accountBox.setAdapter(localEmailSuggestAdapter);
      // Threshold is one more than the current length, so suggestions appear once text past the
      // "@" is typed; for "bob@" (4) that is 5 characters.
      this.dialog.accountBox.setThreshold(1 + str.length());
    }
  }

  public final void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }

  public final void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
  }
}
