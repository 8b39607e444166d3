/*
 * Request queue that also drives login. tryLogin starts one LoginRequest at a time, and when the
 * network is missing or the login fails, a retry is scheduled after loginInterval. Every queue
 * change and every finished or failed request ends with poll(). HTTP is carried inside the TCP
 * connection only while Papaya.messageSender is connected.
 */
package com.jalvedex.core;

import android.app.Application;
import android.widget.Toast;

import com.jalvedex.Papaya;

import java.util.List;

public final class LoginRequestQueue extends RequestEvent.RequestQueue
{
  private int loginInterval = 1500;
  private LoginRequest loginRequest;

  private void increaseLoginInterval()
  {
    // Doubles only while the result stays below 45000: 1500, 3000, 6000, 12000, 24000, then it
    // stays at 24000 because 48000 is too large.
    if (this.loginInterval * 2 < 45000)
      this.loginInterval *= 2;
  }

  public final void appendRequest(HttpRequest request)
  {
    super.appendRequest(request);
    poll();
  }

  public final void appendRequests(List<HttpRequest> requests)
  {
    super.appendRequests(requests);
    poll();
  }

  public final void connectionFailed(RequestEvent event, int code)
  {
    if (event.getRequest() == this.loginRequest)
    {
      this.loginRequest = null;
      // The interval grows before the retry is scheduled, so the first retry after a failed login
      // waits 3000, not 1500.
      increaseLoginInterval();
      final LoginRequestQueue queue = this;
      DisplayUtil.postDelayed(new Runnable()
      {
        public final void run()
        {
          queue.tryLogin();
        }
      },this.loginInterval);
    }
    super.connectionFailed(event, code);
    poll();
  }

  public final void connectionFinished(RequestEvent event)
  {
    if (event.getRequest() == this.loginRequest)
    {
      this.loginRequest = null;
      // A successful login resets the backoff to its starting value.
      this.loginInterval = 1500;
    }
    super.connectionFinished(event);
    poll();
  }

  public final boolean encapsuleHttpInTcp()
  {
    return Papaya.messageSender.isConnected();
  }

  public final void insertRequest(HttpRequest request)
  {
    super.insertRequest(request);
    poll();
  }

  public final void insertRequests(List<HttpRequest> requests)
  {
    super.insertRequests(requests);
    poll();
  }

  public final boolean isLoggingin()
  {
    return this.loginRequest != null;
  }

  public final boolean removeRequest(HttpRequest request)
  {
    boolean removed = super.removeRequest(request);
    poll();
    return removed;
  }

  public final synchronized void tryLogin()
  {
    // Only one login runs at a time; a call while one is running just polls.
    if (this.loginRequest == null)
    {
      Application application = Papaya.getApplicationContext();
      // without network, retry later with a growing interval
      if ((application != null) && (!NetworkUtil.isNetworkAvailable(application)))
      {
        final LoginRequestQueue queue = this;
        DisplayUtil.postDelayed(new Runnable()
        {
          public final void run()
          {
            queue.tryLogin();
          }
        },this.loginInterval);
        // Here the retry uses the current value and the interval grows afterwards, so the first
        // offline retry waits 1500.
        increaseLoginInterval();
        return;
      }
      if (Logger.debugEnabled)
        Logger.d("send login request");
      this.loginRequest = new LoginRequest();
      this.loginRequest.start(true);
      if (ActivityTracker.getActiveActivity() != null)
        DisplayUtil.showToast(Papaya.getString("base_login"), Toast.LENGTH_LONG);
    }
    poll();
  }
}
