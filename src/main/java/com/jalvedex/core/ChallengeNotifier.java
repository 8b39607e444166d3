/*
 * Process-wide singleton that keeps a duplicate-free list of challenge delegates and tells each
 * one when a challenge is accepted. All three methods synchronize on the instance, so adding or
 * removing a delegate waits for a running broadcast to finish.
 */
package com.jalvedex.core;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialChallengeService;

import java.util.ArrayList;

public final class ChallengeNotifier
{
  private static ChallengeNotifier singleton = new ChallengeNotifier();
  private ArrayList<PPYSocialChallengeService.Delegate> delegates = new ArrayList<>();

  private ChallengeNotifier()
  {
  }

  public static ChallengeNotifier instance()
  {
    return singleton;
  }

  public final synchronized void addDelegate(PPYSocialChallengeService.Delegate delegate)
  {
    if ((delegate != null) && (!this.delegates.contains(delegate)))
      this.delegates.add(delegate);
  }

  public final synchronized void fireChallengeAccepted(PPYSocialChallengeRecord record)
  {
    for (int i = 0; i < this.delegates.size(); i++)
    {
      PPYSocialChallengeService.Delegate delegate = this.delegates.get(i);
      // An exception from one delegate is logged and the loop goes on, so later delegates are
      // still notified.
      try
      {
        delegate.onChallengeAccepted(record);
      }
      catch (Exception e)
      {
        Logger.w(e, "Failed to invoke onChallengeAccepted of " + delegate);
      }
    }
  }

  public final synchronized void removedelegate(PPYSocialChallengeService.Delegate delegate)
  {
    this.delegates.remove(delegate);
  }
}
