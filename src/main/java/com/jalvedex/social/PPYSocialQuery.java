/*
 * Builds a named server query whose put calls chain to gather string, int or byte array values
 * under keys. The delegate receives either the JSON reply or a failure reason, along with the
 * query.
 */
package com.jalvedex.social;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * A named query to the server with its values; the delegate hears the reply.
 */
public final class PPYSocialQuery {
	public interface QueryDelegate {
		void onQueryResponse(PPYSocialQuery query, JSONObject payload);

		void onQueryFailed(PPYSocialQuery query, String reason);
	}

	private final String name;
	private final QueryDelegate delegate;
	/**
	 * Keeps parameters in insertion order; putting a key again replaces its value but keeps its
	 * first position.
	 */
	private final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();

	public PPYSocialQuery(String name, QueryDelegate delegate) {
		this.name = name;
		this.delegate = delegate;
	}

	public PPYSocialQuery put(String key, String value) {
		params.put(key, value);
		return this;
	}

	public PPYSocialQuery put(String key, int value) {
		params.put(key, value);
		return this;
	}

	public PPYSocialQuery put(String key, byte[] value) {
		params.put(key, value);
		return this;
	}

	public String getName() {
		return name;
	}

	public QueryDelegate getDelegate() {
		return delegate;
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes show in the query.
	 */
	public LinkedHashMap<String, Object> getParams() {
		return params;
	}
}
