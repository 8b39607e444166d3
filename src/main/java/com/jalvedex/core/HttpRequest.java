package com.jalvedex.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.Papaya;
import com.jalvedex.social.internal.SocialInternalBase;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One call to the server, run by Papaya.loginManager on a worker thread. A reply is a JSON object;
 * for a dispatchable request its "payloads" (session commands) go to
 * SocialInternalBase.handleResponse on the handler thread before the delegate hears of the reply.
 * A delegate that is a HandlerThreadDelegate is called on the handler thread, any other on the
 * worker.
 */
public class HttpRequest {
	public interface RequestDelegate {
		void requestFinished(HttpRequest request);

		void requestFailed(HttpRequest request, int code);
	}

	protected URL url;
	public int connectTimeout = 15000;
	public int readTimeout = 15000;
	private RequestDelegate delegate;
	private boolean cacheable;
	private boolean dispatchable;
	private boolean requireSid = true;
	private byte[] data;
	private final Map<String, byte[]> postParams = new LinkedHashMap<String, byte[]>();

	protected HttpRequest() {
	}

	public HttpRequest(URL url, boolean cacheable) {
		this.url = url;
		this.cacheable = cacheable;
	}

	/**
	 * The reply without its session commands.
	 */
	public static String getOriginalString(String response) {
		JSONObject reply = ApiUtil.parseJsonObject(response);
		if (reply == null)
			return response;
		reply.remove("payloads");
		return reply.toString();
	}

	public void setDelegate(RequestDelegate delegate) {
		this.delegate = delegate;
	}

	public void setCacheable(boolean cacheable) {
		this.cacheable = cacheable;
	}

	public void setDispatchable(boolean dispatchable) {
		this.dispatchable = dispatchable;
	}

	/**
	 * With a session id the server knows the user; requests carry it unless told otherwise.
	 */
	public void setRequireSid(boolean requireSid) {
		this.requireSid = requireSid;
	}

	/**
	 * Sent as a part of a multipart POST, as a file of the given name.
	 */
	public void addPostParam(String name, byte[] value, int type) {
		postParams.put(name, value);
	}

	/**
	 * Queued at the end, or ahead of the waiting requests when append is false.
	 */
	public void start(boolean append) {
		if (append)
			Papaya.loginManager.appendRequest(this);
		else
			Papaya.loginManager.insertRequest(this);
	}

	public URL getUrl() {
		return url;
	}

	public byte[] getData() {
		return data;
	}

	public Bitmap getBitmap() {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Returns the HTTP status, or -1 when the server could not be reached.
	 */
	final int perform() {
		HttpURLConnection connection = null;
		try {
			String target = url.toString();
			UserSession session = UserSession.getInstance();
			if (requireSid && session.isConnected())
				target += (url.getQuery() == null ? "?" : "&") + "sid=" + Uri.encode(session.getSessionKey());
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			if (!postParams.isEmpty())
				writeParts(connection);
			int code = connection.getResponseCode();
			if (code == 200) {
				data = CryptoUtil.bytesFromStream(connection.getInputStream());
				if (cacheable)
					CacheManagerBase.getWebCache().saveCacheWebFile(url.toString(), data);
			}
			return code;
		} catch (IOException e) {
			Logger.w("request %s failed: %s", url, e);
			return -1;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private void writeParts(HttpURLConnection connection) throws IOException {
		String boundary = "papaya" + System.currentTimeMillis();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		for (Map.Entry<String, byte[]> part : postParams.entrySet()) {
			out.write(StringUtils.getBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
					+ part.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n"));
			out.write(part.getValue());
			out.write(StringUtils.getBytes("\r\n"));
		}
		out.write(StringUtils.getBytes("--" + boundary + "--\r\n"));
		out.close();
	}

	/**
	 * Tells the delegate of the reply (code 200) or of the failure.
	 */
	final void deliver(final int code) {
		if (code == 200 && dispatchable) {
			JSONObject reply = ApiUtil.parseJsonObject(StringUtils.utf8String(data, null));
			final JSONArray payloads = reply == null ? null : reply.optJSONArray("payloads");
			if (payloads != null)
				DisplayUtil.runInHandlerThread(new Runnable() {
					public void run() {
						for (int i = 0; i < payloads.length(); i++)
							SocialInternalBase.getInstance().handleResponse(payloads.optJSONArray(i));
					}
				});
		}
		final RequestDelegate target = delegate;
		if (target == null)
			return;
		Runnable call = new Runnable() {
			public void run() {
				if (code == 200)
					target.requestFinished(HttpRequest.this);
				else
					target.requestFailed(HttpRequest.this, code);
			}
		};
		if (target instanceof HandlerThreadDelegate)
			DisplayUtil.runInHandlerThread(call);
		else
			call.run();
	}
}
