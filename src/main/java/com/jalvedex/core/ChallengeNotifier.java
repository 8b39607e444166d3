package com.jalvedex.core;

import com.jalvedex.social.PPYSocialChallengeRecord;
import com.jalvedex.social.PPYSocialChallengeService;

import java.util.ArrayList;

/**
 * Process-wide list of challenge delegates; all methods synchronize on the single instance.
 */
public final class ChallengeNotifier
{
  private static ChallengeNotifier singleton = new ChallengeNotifier();
  private ArrayList<PPYSocialChallengeService.Delegate> delegates = new ArrayList();

  private ChallengeNotifier()
  {
  }

  public static ChallengeNotifier instance()
  {
    return singleton;
  }

  public final synchronized void addDelegate(PPYSocialChallengeService.Delegate paramDelegate)
  {
    if ((paramDelegate != null) && (!this.delegates.contains(paramDelegate)))
      this.delegates.add(paramDelegate);
  }

  /**
   * An exception from one delegate is logged and the loop moves on, so later delegates are still
   * notified.
   */
  public final synchronized void fireChallengeAccepted(PPYSocialChallengeRecord paramPPYSocialChallengeRecord)
  {
    for (int i = 0; i < this.delegates.size(); i++)
    {
      PPYSocialChallengeService.Delegate localDelegate = (PPYSocialChallengeService.Delegate)this.delegates.get(i);
      try
      {
        localDelegate.onChallengeAccepted(paramPPYSocialChallengeRecord);
      }
      catch (Exception localException)
      {
        Logger.w(localException, "Failed to invoke onChallengeAccepted of " + localDelegate);
      }
    }
  }

  public final synchronized void removedelegate(PPYSocialChallengeService.Delegate paramDelegate)
  {
    this.delegates.remove(paramDelegate);
  }
}
