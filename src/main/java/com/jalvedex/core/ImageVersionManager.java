/*
 * Tracks per-image version numbers fetched from the server and tells listeners when they arrive.
 * getVersion answers from versionCache or, on a miss, queues a request in pendingRequests. poll,
 * throttled, posts requestSender to the handler thread, which moves up to ten requests into
 * activeRequests and sends command 321 for each. A command-24 reply removes the request from both
 * lists, stores the version and calls the listeners registered for that type and id. On connection
 * loss, active requests go back into the pending queue. The nested ImageRequest also carries
 * static helpers that build price strings with an inline unit image.
 */
package com.jalvedex.core;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.jalvedex.Papaya;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public final class ImageVersionManager implements CmdHandler,
		ConnectionListener, HandlerThreadDelegate {

	/**
	 * Sends nothing unless the session is logged in, so queued requests wait for login. Example: 7
	 * active and 5 pending give max = 3, so the first three pending requests move to active and go
	 * out; with 10 active it returns at once.
	 */
	private Runnable requestSender = new Runnable() {
		public final void run() {
			if (Papaya.getSession().isLoggedIn()) {
				int max = 10 - activeRequests.size();
				if (max <= 0 || pendingRequests.isEmpty()) {
					return;
				}
				max = Math.min(max, pendingRequests.size());
				for (int i = 0; i < max; i++) {
					ImageRequest request = pendingRequests
							.removeFirst();
					activeRequests.add(request);
					Papaya.send(321, request.type, request.id);
				}
			}
		}
	};
	/**
	 * Maps type to a table of id to version. getVersion uses -1 as the not-cached value, so a
	 * stored version of -1 reads as a miss and queues a request.
	 */
	private SparseArray<SparseIntArray> versionCache;
	/**
	 * Maps type to a map of id to listeners; addDelegate fills it and fireUpdate reads it.
	 */
	private SparseArray<DelegateMap<Integer, ImageUpdateListener>> listenerMap;
	/**
	 * Requests already sent and waiting for a command-24 reply; requestSender never lets it grow
	 * past ten.
	 */
	private ArrayList<ImageRequest> activeRequests;
	/**
	 * Requests not yet sent, in the order requestSender will send them.
	 */
	private LinkedList<ImageRequest> pendingRequests;
	/**
	 * Time of the last poll that posted requestSender. It starts at 0, so the first poll always
	 * posts.
	 */
	private long lastPollTime;

	public ImageVersionManager() {
		this.versionCache = new SparseArray<SparseIntArray>();
		this.listenerMap = new SparseArray<DelegateMap<Integer, ImageUpdateListener>>();
		this.activeRequests = new ArrayList<ImageRequest>(10);
		this.pendingRequests = new LinkedList<ImageRequest>();

		// Without a messageSender, no command handler or connection delegate is registered and the
		// condition is only logged.
		if (Papaya.messageSender != null) {
			Papaya.messageSender.addConnectionDelegate(this);
			Papaya.messageSender.registerCmds(this, 24);
		} else {
			Logger.e("Papaya.papaya is null");
		}
	}

	/**
	 * Does nothing if the request is already in flight. If it is already queued, the existing
	 * entry is also put at the head so it goes out next; otherwise a new request joins the tail.
	 */
	private void addRequest(int type, int id) {
		if (findRequest(this.activeRequests, type, id) != -1) {
			return;
		}

		int index = findRequest(this.pendingRequests, type, id);
		if (index != -1) {
			ImageRequest req = this.pendingRequests.get(index);
			this.pendingRequests.addFirst(req);
		} else {
			this.pendingRequests.add(new ImageRequest(type, id));
		}
	}

	/**
	 * Linear search by type and id that returns the first matching index, or -1.
	 */
	private int findRequest(List<ImageRequest> data, int type, int id) {
		for (int i = 0; i < data.size(); i++) {
			ImageRequest r = data.get(i);
			if (r.type == type && r.id == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Calls each listener registered for this type and id. A listener that returns true, or a null
	 * entry, is removed through the iterator, so returning true means the listener wants no
	 * further updates.
	 */
	private void fireUpdate(int type, int id, int version) {
		DelegateMap<Integer, ImageUpdateListener> map = this.listenerMap
				.get(type);
		if (map == null) {
			return;
		}

		DelegateList<ImageUpdateListener> list = map.getList(id);
		if (list == null) {
			return;
		}

		list.trimGarbage();
		for (Iterator<ImageUpdateListener> it = list.iterator(); it.hasNext();) {
			ImageUpdateListener l = it.next();
			if (l == null || l.onImageUpdated(type, id, version)) {
				it.remove();
			}
		}
	}

	private void removeRequest(List<ImageRequest> data, int type, int id) {
		int index = findRequest(data, type, id);
		if (index != -1)
			data.remove(index);
	}

	/**
	 * Registers a listener for one type and id, creating the per-type map on first use.
	 */
	public final void addDelegate(ImageUpdateListener delegate, int type,
			int id) {
		DelegateMap<Integer, ImageUpdateListener> delegateMap = this.listenerMap
				.get(type);
		if (delegateMap == null) {
			delegateMap = new DelegateMap<Integer, ImageUpdateListener>();
			this.listenerMap.put(type, delegateMap);
		}

		delegateMap.put(Integer.valueOf(id), delegate);
	}

	/**
	 * Undoes the constructor's registrations and drops all queued requests and listeners;
	 * versionCache is kept. Nothing is cleared when messageSender is null.
	 */
	public final void close() {
		if (Papaya.messageSender != null) {
			Papaya.messageSender.removeConnectionDelegate(this);
			Papaya.messageSender.unregisterCmd(this, 24);
			this.activeRequests.clear();
			this.pendingRequests.clear();
			this.listenerMap.clear();
		}
	}

	/**
	 * Returns -1 while a request for the image is queued or in flight, and also on a cache miss,
	 * in which case it queues a request. Callers that need the value should register through
	 * addDelegate. Example: the first call for (3, 42) returns -1 and queues the request; after a
	 * reply stores 5, later calls return 5.
	 */
	public final int getVersion(int type, int id) {
		if (findRequest(this.activeRequests, type, id) != -1
				|| findRequest(this.pendingRequests, type, id) != -1)
			return -1;

		SparseIntArray versions = this.versionCache.get(type);
		int version = -1;
		if (versions != null) {
			version = versions.get(id, -1);
		}
		if (version == -1) {
			addRequest(type, id);
		}
		return version;
	}

	/**
	 * Expects [24, type, id, version]. Removing the request from both lists frees its in-flight
	 * slot and drops any copy still queued, before the version is stored and the listeners run.
	 */
	public final void handleServerResponse(Vector<Object> response) {
		int cmd = StringUtils.sgetInt(response, 0);
		if (cmd == 24) {
			int type = StringUtils.sgetInt(response, 1);
			int id = StringUtils.sgetInt(response, 2);
			int version = StringUtils.sgetInt(response, 3);

			removeRequest(this.activeRequests, type, id);
			removeRequest(this.pendingRequests, type, id);

			putVersion(type, id, version);
			fireUpdate(type, id, version);
		} else {
			Logger.e("unknown cmd: " + cmd);
		}
	}

	public final void onConnectionEstablished() {
	}

	/**
	 * Requests lost with the connection go back into the pending queue so requestSender resends
	 * them; clearing the active list frees all ten slots.
	 */
	public final void onConnectionLost() {
		this.pendingRequests.addAll(this.activeRequests);
		this.activeRequests.clear();
	}

	/**
	 * Throttles the requestSender to at most one run every 2000 ms however often the network loop
	 * calls poll.
	 */
	public final void poll() {
		if (System.currentTimeMillis() - this.lastPollTime > 2000L) {
			this.lastPollTime = System.currentTimeMillis();
			// The sending itself runs on the handler thread, not on the thread calling poll.
			DisplayUtil.runInHandlerThread(this.requestSender);
		}
	}

	/**
	 * Stores or overwrites a version, creating the per-type table on first use. Unlike a
	 * command-24 reply, it does not notify listeners.
	 */
	public final void putVersion(int type, int id, int version) {
		SparseIntArray typedData = this.versionCache.get(type);
		if (typedData == null) {
			typedData = new SparseIntArray();
			this.versionCache.put(type, typedData);
		}

		typedData.put(id, version);
	}

	public final void removeDelegate(ImageUpdateListener delegate, int type,
			int id) {
		DelegateMap<Integer, ImageUpdateListener> delegateMap = this.listenerMap
				.get(type);
		if (delegateMap != null)
			delegateMap.remove(Integer.valueOf(id), delegate);
	}

	/**
	 * Key of one version request: the image type and id that findRequest compares.
	 */
	public static final class ImageRequest {
		int type;
		int id;

		public ImageRequest() {
		}

		ImageRequest(int type, int id) {
			this.type = type;
			this.id = id;
		}

		/**
		 * Formats the value with tryParsePrice and appends the Yuan unit string when nums is true,
		 * wrapped in two leading spaces and one trailing space.
		 */
		public static String getHowManyString(double value, boolean nums) {
			String money = tryParsePrice(value);
			return "  " + (nums ? money + Papaya.getString(ResourceIds.stringID("charge_unitYuan")) : money) + " ";
		}

		/**
		 * Yields "(*price)", with the PPY unit appended when nums is true; the "*" marks where
		 * toSpannable places the unit image.
		 */
		public static String getItemPriceString(double value, boolean nums) {
			String money = tryParsePrice(value);
			return "(*" + (nums ? money + Papaya.getString(ResourceIds.stringID("charge_unitPPY")) : money) + ")";
		}

		public static SpannableString getItemToBuyString(String name, int num) {
			String s = Papaya.getString(ResourceIds.stringID("charge_itemToBuy")) + name + ":";
			s += getToltalString(num, 100D, false, true);
			return toSpannable(s);
		}

		public static SpannableString getMoneyString(double pay) {
			String s = getToltalString(pay, 200D, true, false);
			return toSpannable(s);
		}

		public static SpannableString getMoneyToChargeString(double value) {
			String s = Papaya.getString(ResourceIds.stringID("charge_needToCharge")) + ":";
			s += getToltalString(value, 200D, true, true);
			return toSpannable(s);
		}

		public static SpannableString getPaypalMoneyString(double value,
				String usdAmount) {
			String s = "*" + tryParsePrice(value);
			s += Papaya.getString(ResourceIds.stringID("charge_unitPPY"));
			s += "($ " + usdAmount + ")";
			return toSpannable(s);
		}

		/**
		 * Example: value 300, rate 200, areNums true and needPPY false give getHowManyString(1.5,
		 * true) followed by "(*300)".
		 */
		public static String getToltalString(double value, double rate,
				boolean areNums, boolean needPPY) {
			String s = getHowManyString(value / rate, areNums);
			s += getItemPriceString(value, needPPY);
			return s;
		}

		/**
		 * Replaces only the first "*" with the "papayas_unit" drawable, sized to its intrinsic
		 * width and height and aligned to the text bottom.
		 */
		public static SpannableString toSpannable(String s) {
			SpannableString sp = new SpannableString(s);
			Drawable unit = Papaya.getDrawable("papayas_unit");
			unit.setBounds(0, 0, unit.getIntrinsicWidth(), unit
					.getIntrinsicHeight());
			ImageSpan is = new ImageSpan(unit, "", ImageSpan.ALIGN_BOTTOM);
			int off = s.indexOf("*");
			// The string must contain "*", otherwise indexOf gives -1 and setSpan fails.
			sp.setSpan(is, off, off + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return sp;
		}

		/**
		 * Drops a trailing ".0": 12.0 becomes "12", while 12.5 stays "12.5".
		 */
		public static String tryParsePrice(double value) {
			String toBeReturn = Double.toString(value);
			if (toBeReturn.endsWith(".0")) {
				toBeReturn = toBeReturn.replace(".0", "");
			}
			return toBeReturn;
		}
	}

	/**
	 * Return true to be removed after this call; return false to stay registered for later
	 * versions.
	 */
	public static abstract interface ImageUpdateListener {
		public abstract boolean onImageUpdated(int type, int id,
				int version);
	}
}
