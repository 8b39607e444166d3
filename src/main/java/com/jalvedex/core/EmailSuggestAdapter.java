/*
 * String ArrayAdapter holding the email completions that EmailSuggestWatcher builds for the
 * account box.
 */
package com.jalvedex.core;

import android.content.Context;
import android.widget.ArrayAdapter;

final class EmailSuggestAdapter extends ArrayAdapter<String>
{
  EmailSuggestAdapter(Context context, int resource, String[] suggestions)
  {
    super(context, resource, suggestions);
  }
}
