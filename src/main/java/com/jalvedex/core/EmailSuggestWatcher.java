/*
 * Offers email completions in the account box: when the typed text ends with "@", it appends five
 * fixed domains to the text and installs the results as the box's adapter.
 */
package com.jalvedex.core;

import android.text.Editable;
import android.text.TextWatcher;

final class EmailSuggestWatcher
  implements TextWatcher
{
  private BaseRegistrationDialog dialog;

  EmailSuggestWatcher(BaseRegistrationDialog dialog)
  {
    this.dialog = dialog;
  }

  public final void afterTextChanged(Editable editable)
  {
    String text = editable.toString();
    String[] suggestions;
    EmailSuggestAdapter adapter;
    if (text.endsWith("@")) {
      suggestions = new String[5];
      suggestions[0] = (text + "gmail.com");
      suggestions[1] = (text + "hotmail.com");
      suggestions[2] = (text + "aol.com");
      suggestions[3] = (text + "yahoo.com");
      suggestions[4] = (text + "gamestudio.example");
      adapter = new EmailSuggestAdapter(this.dialog.getContext(), ResourceIds.layoutID("autolist_item"), suggestions);
      this.dialog.accountBox.setAdapter(adapter);
      // The threshold is one more than the current length, so the list appears only once a
      // character follows the "@"; for "bob@" (4 chars) it needs 5.
      this.dialog.accountBox.setThreshold(1 + text.length());
    }
  }

  public final void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public final void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }
}
