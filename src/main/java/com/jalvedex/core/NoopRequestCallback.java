/*
 * Request delegate that ignores both success and failure.
 */
package com.jalvedex.core;

final class NoopRequestCallback
  implements HttpRequest.RequestDelegate
{
  public final void requestFailed(HttpRequest request, int code)
  {
  }

  public final void requestFinished(HttpRequest request)
  {
  }
}
