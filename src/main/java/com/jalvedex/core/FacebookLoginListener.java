/*
 * Callbacks a Facebook sign-in reports to; onFacebookFinished receives the access token.
 */
package com.jalvedex.core;

public abstract interface FacebookLoginListener
{
  public abstract void onError();

  public abstract void onFacebokFailed();

  public abstract void onFacebookCanceled();

  public abstract void onFacebookFinished(String accessToken);
}
