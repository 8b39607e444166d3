/*
 * Starts a payment by asking the server for the user's papayas balance and the in-app billing item
 * list, then picks which purchase dialog to show. The constructor shows a cancelable loading
 * dialog and sends the request, and requestFinished or requestFailed dismisses it. With enough
 * papayas, the buy-item or buy-papayas dialog appears. Otherwise an IAB dialog offers one item, or
 * a plain BuyPapayasIabDialog appears when billing cannot be used. Each dialog is created through
 * DisplayUtil.runInHandlerThread.
 */
package com.jalvedex.core;

import android.app.ProgressDialog;
import android.content.Context;

import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfigBase;
import com.jalvedex.purchase.PPYPayment;
import com.jalvedex.social.PPYSNSRegion;
import com.jalvedex.social.internal.SocialConfigBase;
import com.jalvedex.social.internal.SocialInternalBase;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentFlow
  implements HttpRequest.RequestDelegate
{
  private Context context;
  private PPYPayment payment;
  private ProgressDialog progressDialog;
  private int papayas;
  private boolean useBuyItemDialog;

  public PaymentFlow(Context paramContext, PPYPayment paramPPYPayment, boolean paramBoolean)
  {
    this.context = paramContext;
    this.payment = paramPPYPayment;
    this.useBuyItemDialog = paramBoolean;
    // The loading dialog is indeterminate and cancelable, and stays up until the request answers.
    this.progressDialog = ProgressDialog.show(paramContext, "", Papaya.getString("web_loading"), true, true);
    URL localURL = ApiUtil.createURL("json_get_credit_and_iab_list?identifier=" + Papaya.getApplicationContext().getPackageName() + "&version=" + SocialConfigBase.sdkVersion);
    Logger.d("send request: %s", new Object[] { localURL.toString() });
    HttpRequest localHttpRequest = new HttpRequest(localURL, false);
    localHttpRequest.setDelegate(this);
    localHttpRequest.start(true);
  }

  private boolean isSpreadWrong(JSONArray paramJSONArray)
  {
    return (paramJSONArray == null) || (paramJSONArray.length() == 0);
  }

  public final void requestFailed(HttpRequest paramHttpRequest, int paramInt)
  {
    this.progressDialog.dismiss();
    DisplayUtil.showToast(Papaya.getString("toast_failpay"), 1);
    Logger.w("connectionFailed: %d", new Object[] { Integer.valueOf(paramInt) });
  }

  public final void requestFinished(HttpRequest paramHttpRequest)
  {
    try
    {
      this.progressDialog.dismiss();
      ActivityTracker.hideAllOverlayDialogs();
      // The body is decoded with the platform's default charset.
      String str1 = new String(paramHttpRequest.getData());
      JSONObject localJSONObject1 = new JSONObject(str1);
      // A negative balance is treated as 0.
      this.papayas = localJSONObject1.getInt("papayas") >= 0 ? localJSONObject1.getInt("papayas") : 0;
      JSONArray localJSONArray = localJSONObject1.getJSONArray("iab_list");
      // A balance equal to the price counts as enough.
      if (this.papayas >= this.payment.getPapayas())
      {
        // Both dialogs are skipped when showRegister returns 5.
        if (DisplayUtil.showRegister(this.context, 2, false) != 5)
        {
          if (this.useBuyItemDialog)
          {
            Analytics.trackEvent("Client_SDK_payment", "dialog_buyitem_display", Papaya.getApplicationContext().getPackageName(), 1);
            DisplayUtil.runInHandlerThread(new Runnable()
            {
              public final void run()
              {
                new BuyItemDialog(PaymentFlow.this.context, PaymentFlow.this.payment, PaymentFlow.this.papayas).show();
              }
            });
          }
          else
          {
            DisplayUtil.runInHandlerThread(new Runnable()
            {
              public final void run()
              {
                new BuyPapayasDialog(PaymentFlow.this.context, PaymentFlow.this.payment, PaymentFlow.this.papayas).show();
              }
            });
          }
        }
      }
      else
      {
        // IAB is offered only when the list is non-empty, the region is not CHINA, source is
        // "market" and billing is supported.
        if ((!isSpreadWrong(localJSONArray)) && (SocialInternalBase.getInstance().getSocialConfig().getSNSRegion() != PPYSNSRegion.CHINA) && (PapayaConfigBase.source.equals("market")) && (BillingService.getBilling().billingSupported()))
        {
          // offer the first item that covers the price, or the last one
          for (int k = 0; k < localJSONArray.length(); k++)
          {
            JSONObject localJSONObject2 = localJSONArray.getJSONObject(k);
            final int n = localJSONObject2.getInt("papayas");
            final String str2 = localJSONObject2.getString("item");
            // Picks the first item whose papayas plus the balance exceed the price, or else the
            // last item. With balance 30, price 100 and items 50, 80, 200: 50+30=80 fails,
            // 80+30=110 passes, so the 80 item is offered. The test is strict, so an item that
            // brings the total exactly to the price is skipped unless it is last.
            if ((localJSONObject2.getInt("papayas") + this.papayas > this.payment.getPapayas()) || (k + 1 == localJSONArray.length()))
            {
              Analytics.trackEvent("Client_SDK_payment", "dialog_buypapayas(IAB)_display", Papaya.getApplicationContext().getPackageName(), 1);
              DisplayUtil.runInHandlerThread(new Runnable()
              {
                public final void run()
                {
                  new BuyPapayasIabDialog(PaymentFlow.this.context, PaymentFlow.this.payment, n, str2, PaymentFlow.this.papayas).show();
                }
              });
              return;
            }
          }
          return;
        }
        Analytics.trackEvent("Client_SDK_payment", "dialog_buypapayas(No IAB)_display", Papaya.getApplicationContext().getPackageName(), 1);
        DisplayUtil.runInHandlerThread(new Runnable()
        {
          public final void run()
          {
            new BuyPapayasIabDialog(PaymentFlow.this.context, PaymentFlow.this.payment, PaymentFlow.this.papayas).show();
          }
        });
      }
    }
    catch (JSONException localJSONException)
    {
      // A malformed reply is only printed; the loading dialog is already gone and no dialog or
      // toast follows.
      localJSONException.printStackTrace();
    }
  }
}
