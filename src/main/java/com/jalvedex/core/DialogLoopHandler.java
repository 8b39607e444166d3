/*
 * Handler whose every message throws, used by RegisterDialog.showDialog to leave its nested
 * Looper.loop.
 */
package com.jalvedex.core;

import android.os.Handler;
import android.os.Message;

final class DialogLoopHandler
  extends Handler
{
  public final void handleMessage(Message msg)
  {
    throw new RuntimeException();
  }
}
