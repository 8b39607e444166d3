package com.jalvedex.core;

import android.app.Application;

import com.jalvedex.Papaya;

import java.util.List;

/**
 * A request queue that also drives login retries with a doubling delay, and polls after every
 * change to the queue.
 */
public final class LoginRequestQueue extends RequestEvent.RequestQueue
{
  private int loginInterval = 1500;
  private LoginRequest loginRequest;

  /**
   * Doubles the delay only while the result stays under 45000 ms: 1500, 3000, 6000, 12000, 24000,
   * then it stays at 24000.
   */
  private void increateLoginInterval()
  {
    if (this.loginInterval * 2 < 45000)
      this.loginInterval *= 2;
  }

  public final void appendRequest(HttpRequest paramHttpRequest)
  {
    super.appendRequest(paramHttpRequest);
    poll();
  }

  public final void appendRequests(List<HttpRequest> paramList)
  {
    super.appendRequests(paramList);
    poll();
  }

  /**
   * Only a failure of the current login request schedules a retry. loginRequest is cleared first
   * so the delayed tryLogin can send a new one.
   */
  public final void connectionFailed(RequestEvent paramRequestEvent, int paramInt)
  {
    if (paramRequestEvent.getRequest() == this.loginRequest)
    {
      this.loginRequest = null;
      increateLoginInterval();
      final LoginRequestQueue localLoginRequestQueue = this;
      DisplayUtil.postDelayed(new Runnable()
      {
        public final void run()
        {
          localLoginRequestQueue.tryLogin();
        }
      },this.loginInterval);
    }
    super.connectionFailed(paramRequestEvent, paramInt);
    poll();
  }

  public final void connectionFinished(RequestEvent paramRequestEvent)
  {
    if (paramRequestEvent.getRequest() == this.loginRequest)
    {
      this.loginRequest = null;
      // A successful login resets the back-off to the starting 1500 ms.
      this.loginInterval = 1500;
    }
    super.connectionFinished(paramRequestEvent);
    poll();
  }

  public final boolean encapsuleHttpInTcp()
  {
    return Papaya.messageSender.isConnected();
  }

  public final void insertRequest(HttpRequest paramHttpRequest)
  {
    super.insertRequest(paramHttpRequest);
    poll();
  }

  public final void insertRequests(List<HttpRequest> paramList)
  {
    super.insertRequests(paramList);
    poll();
  }

  public final boolean isLoggingin()
  {
    return this.loginRequest != null;
  }

  public final boolean removeRequest(HttpRequest paramHttpRequest)
  {
    boolean bool = super.removeRequest(paramHttpRequest);
    poll();
    return bool;
  }

  /**
   * Sends at most one login request at a time. When the network is down, the retry is queued with
   * the current delay and only then is the delay grown, so the first retry waits 1500 ms.
   */
  public final synchronized void tryLogin()
  {
    if (this.loginRequest == null)
    {
      Application localApplication = Papaya.getApplicationContext();
      // without network, retry later with a growing interval
      if ((localApplication != null) && (!NetworkUtil.isNetworkAvailable(localApplication)))
      {
        final LoginRequestQueue localLoginRequestQueue = this;
        DisplayUtil.postDelayed(new Runnable()
        {
          public final void run()
          {
            localLoginRequestQueue.tryLogin();
          }
        },this.loginInterval);
        increateLoginInterval();
        return;
      }
      if (Logger.debugEnabled)
        Logger.d("send login request");
      this.loginRequest = new LoginRequest();
      this.loginRequest.start(true);
      if (ActivityTracker.getActiveActivity() != null)
        DisplayUtil.showToast(Papaya.getString("base_login"), 1);
    }
    poll();
  }
}
