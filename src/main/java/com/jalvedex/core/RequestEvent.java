/*
 * Pairs a request with the queue that started it. The queue's poll takes requests from the head of
 * its waiting list and runs each on a new thread, up to MAX_RUNNING at once. When perform returns,
 * the event reports back, the queue lowers its running count, and the request delivers its status.
 */
package com.jalvedex.core;

import java.util.LinkedList;
import java.util.List;

/**
 * One run of a request on a worker thread; its queue hears when the run ends.
 */
public final class RequestEvent implements Runnable {
	private final HttpRequest request;
	private final RequestQueue queue;

	RequestEvent(HttpRequest request, RequestQueue queue) {
		this.request = request;
		this.queue = queue;
	}

	public HttpRequest getRequest() {
		return request;
	}

	public void run() {
		int code = request.perform();
		// Only status 200 counts as success; any other code goes to connectionFailed with that
		// code.
		if (code == 200)
			queue.connectionFinished(this);
		else
			queue.connectionFailed(this, code);
	}

	/**
	 * Waiting requests; poll starts them, at most MAX_RUNNING at a time.
	 */
	public static class RequestQueue {
		private static final int MAX_RUNNING = 4;
		private final LinkedList<HttpRequest> waiting = new LinkedList<HttpRequest>();
		private int running;

		public synchronized void appendRequest(HttpRequest request) {
			waiting.addLast(request);
		}

		public synchronized void appendRequests(List<HttpRequest> requests) {
			waiting.addAll(requests);
		}

		public synchronized void insertRequest(HttpRequest request) {
			waiting.addFirst(request);
		}

		public synchronized void insertRequests(List<HttpRequest> requests) {
			// Inserting at index 0 puts the whole list ahead of the waiting requests, in the
			// list's own order.
			waiting.addAll(0, requests);
		}

		public synchronized boolean removeRequest(HttpRequest request) {
			return waiting.remove(request);
		}

		public synchronized void poll() {
			// For example, with 2 running and 5 waiting, two threads start and 3 requests stay
			// waiting.
			while (running < MAX_RUNNING && !waiting.isEmpty()) {
				running++;
				new Thread(new RequestEvent(waiting.removeFirst(), this)).start();
			}
		}

		public void connectionFinished(RequestEvent event) {
			synchronized (this) {
				// The count is lowered under the lock, but deliver runs outside it, so a delivery
				// callback does not hold the queue's monitor.
				running--;
			}
			event.getRequest().deliver(200);
		}

		public void connectionFailed(RequestEvent event, int code) {
			synchronized (this) {
				running--;
			}
			event.getRequest().deliver(code);
		}
	}
}
