/*
 * Holds the URL and the numeric value named secret for a purchase check. One constructor takes
 * both directly. The other builds a JSON object with the purchase data and its signature; when a
 * payments map is given, it adds each payment's JSON under its key plus the current time as
 * secret. That JSON is encrypted with ApiUtil.encrypt and placed URL-encoded in a
 * json_iab_verify?x= URL.
 */
package com.jalvedex.core;

import android.net.Uri;

import com.jalvedex.purchase.PPYPayment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONStringer;

public final class PurchaseData {
	private URL url;
	private long secret;

	public PurchaseData(String paramString, long paramLong) {
		try {
			this.url = new URL(paramString);
		} catch (MalformedURLException localMalformedURLException) {
			// A malformed URL is only printed, which leaves url null for callers of getURL.
			localMalformedURLException.printStackTrace();
		}
		this.secret = paramLong;
	}

	public PurchaseData(String paramString1, String paramString2,
			HashMap paramHashMap) {
		JSONStringer localJSONStringer = new JSONStringer();
		try {
			localJSONStringer.object().key("data").value(paramString1)
					.key("signature").value(paramString2);
			if (paramHashMap != null) {
				JSONStringer localJSONStringer1 = new JSONStringer();
				localJSONStringer1.object();
				String str;
				for (Iterator localIterator = paramHashMap.keySet()
						.iterator(); localIterator.hasNext(); localJSONStringer1
						.key(str).value(
								((PPYPayment) paramHashMap.get(str)).getJson()))
					str = (String) localIterator.next();
				// secret stays 0 when no payments map is passed.
				this.secret = System.currentTimeMillis();
				localJSONStringer1.key("secret").value(this.secret);
				localJSONStringer1.endObject();
				localJSONStringer.key("payments").value(localJSONStringer1);
			}
			localJSONStringer.endObject();
			String content = "json_iab_verify?x="
					+ Uri.encode(ApiUtil.encrypt(localJSONStringer.toString()));
			this.url = ApiUtil.createURL(content);
		} catch (JSONException localJSONException) {
			Logger.e(localJSONException, "Failed to construct Purchase Object");
		}
	}

	public final long getSecret() {
		return this.secret;
	}

	public final URL getURL() {
		return this.url;
	}
}
