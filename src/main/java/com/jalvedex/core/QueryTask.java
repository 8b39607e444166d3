package com.jalvedex.core;

import com.jalvedex.social.PPYSocialQuery;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a query to the server under its name; binary values go as POST parts. A reply holding
 * "error" is a refusal. The query's delegate is called on the handler thread.
 */
public final class QueryTask extends HttpRequest implements HttpRequest.RequestDelegate, HandlerThreadDelegate {
	private final PPYSocialQuery query;

	public QueryTask(PPYSocialQuery query) {
		this.query = query;
		HashMap<String, Object> values = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : query.getParams().entrySet()) {
			// Binary values cannot go in the URL, so they become POST parts. All other values join
			// the query string.
			if (e.getValue() instanceof byte[])
				addPostParam(e.getKey(), (byte[]) e.getValue(), 0);
			else
				values.put(e.getKey(), e.getValue());
		}
		// The URL is set only after the params have been split.
		this.url = ApiUtil.createURL(ApiUtil.compositeUrl(query.getName(), values));
		setDispatchable(true);
		setDelegate(this);
	}

	public final void requestFinished(HttpRequest request) {
		JSONObject reply = ApiUtil.parseJsonObject(StringUtils.utf8String(getData(), null));
		// Without a delegate the reply is still parsed, but no one hears the result.
		if (query.getDelegate() == null)
			return;
		// An unparsable reply fails with "bad reply"; a reply with an "error" key fails with that
		// key's text.
		if (reply == null || reply.has("error"))
			query.getDelegate().onQueryFailed(query, ApiUtil.getJsonString(reply, "error", "bad reply"));
		else
			query.getDelegate().onQueryResponse(query, reply);
	}

	public final void requestFailed(HttpRequest request, int code) {
		if (query.getDelegate() != null)
			query.getDelegate().onQueryFailed(query, "request failed: " + code);
	}
}
