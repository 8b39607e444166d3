/*
 * Runs the client's network loop on its own thread. run loads session data, connects to host on
 * port 1237 and logs in. It then loops until stopped: it reconnects when the Connector is not in
 * state 2 (the state this class treats as connected), receives at most one message per pass and
 * routes it through handleCommand, and polls the login manager and ImageVersionManager, spacing
 * passes about 50 ms apart. Incoming commands go first to ConnectionManager; only those it does
 * not dispatch are handled here, many by posting small Runnable tasks to the handler thread.
 * Connector state changes come back through onConnectionStateUpdated.
 */
package com.jalvedex.core;

import android.graphics.Paint;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.PPYInterfaceBase;
import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfigBase;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Vector;

public final class PapayaThread extends Thread implements
		Connector.StateListener {
	/**
	 * Counts loop passes; only run increments it.
	 */
	private static int loopCount = 0;
	/**
	 * Reconnect wait in milliseconds. It starts at 3000 and, while the app is in the background,
	 * grows by 1000 per failed attempt up to MAX_CONNECT_INTERVAL.
	 */
	private static int DEFAULT_CONNECT_INTERVAL = 3000;
	private static int MAX_CONNECT_INTERVAL = 30000;
	public Connector connecter;
	/**
	 * Replaced by the persisted "papayafact" value in the constructor and by command 36.
	 */
	public String appName = Papaya.getString(ResourceIds.stringID("base_fpapaya"));
	/**
	 * Server host used by connect; command 201 replaces it.
	 */
	private String host = PapayaConfigBase.DEFAULT_HOST;

	/**
	 * Checked at the top of each pass and before each receive; setting it ends run after the
	 * current pass.
	 */
	public boolean stopped = false;
	/**
	 * End time of the previous pass, used to space passes 50 ms apart.
	 */
	private long lastLoopTime = 0L;

	public Paint paint = new Paint();
	private ConnectionManager commandDispatcher;
	private int connectInterval = DEFAULT_CONNECT_INTERVAL;

	public PapayaThread(ConnectionManager commandDispatcher) {
		this.commandDispatcher = commandDispatcher;
		// The first element of the persisted vector overrides the default appName; any failure to
		// load or cast it leaves appName empty.
		if (Serializer.exist("papayafact")) {
			byte[] data = Serializer.read("papayafact");
			if (data != null)
				try {
					Vector<?> fact = (Vector<?>) Serializer.loads(data);
					this.appName = ((String) fact.elementAt(0));
				} catch (Exception e) {
					this.appName = "";
				}
		}
	}

	/**
	 * Element 0 is the command id. The dispatcher sees every message first, and the switch handles
	 * only the commands it did not claim. Any Throwable from a branch, such as a bad cast or a
	 * missing element, is logged and swallowed so that one bad message does not end the loop.
	 */
	private void handleCommand(Vector recvData) {
		int cmd = ((Integer) recvData.elementAt(0)).intValue();
		// Command 9999 is left out of debug logging.
		if ((cmd != 9999) && (Logger.debugEnabled)) {
			Logger.d("recv %d", cmd);
		}

		boolean dispatched = commandDispatcher.dispatchCmd(cmd, recvData);

		try {
			if (!dispatched)
				switch (cmd) {
				case 10005:
					break;
				case 19:
					ActivityTracker.showInfo((String) recvData.elementAt(1));
					break;
				case 36:
					this.appName = ((String) recvData.elementAt(1));
					break;
				case 99:
					ActivityTracker.showInfo((String) recvData.get(2));
					break;
				case 62:
				case 87:
				case 106:
				case 111:
				case 9999:
					break;
				case 63:
					recvData.elementAt(1);
					break;
				// Switches servers: closing the current connection sends run into its reconnect
				// branch on a later pass, which then connects to the new host.
				case 201:
					host = (String) recvData.elementAt(1);
					try {
						connecter.close();
					} catch (Exception e) {
					}
					if (isConnected())
						Papaya.getSession().login();
					break;
				// Stores the value under userID in dataCache and notifies its observers.
				case 602:
					int userID = StringUtils.sgetInt(recvData, 1);
					String value = (String) StringUtils.sget(recvData, 2);
					Papaya.dataCache.put(userID, value);
					Papaya.dataCache.fireDataStateChanged();
					break;
				// Upload result, where flag > 0 means success. The id is either a number, handled
				// by the success and failure tasks, or a "type-id" string such as "3-42", which
				// gives type 3 and image 42. groupId stays 0 unless the message has more than four
				// elements, in which case it is read from element 3. A string without "-" makes
				// parts[1] throw, and the catch below logs it.
				case 71:
					int flag = StringUtils.sgetInt(recvData, 1);
					Object id = StringUtils.sget(recvData, 2);
					int groupId = 0;
					if ((id instanceof Number)) {
						if (recvData.size() > 4) {
							groupId = StringUtils.intValue(recvData.get(3));
						}
						if (flag > 0) {
							DisplayUtil.runInHandlerThread(new ImageUploadSuccessTask(
									id, groupId));
						} else {
							DisplayUtil.runInHandlerThread(new ImageUploadFailureTask(
									id));
						}
					} else if ((id instanceof String)) {
						String[] parts = ((String) id).split("-");
						int type = StringUtils.intValue(parts[0]);
						int imageId = StringUtils.intValue(parts[1]);
						groupId = 0;
						if (recvData.size() > 4) {
							groupId = StringUtils.intValue(recvData.get(3));
						}
						// A string with more than one "-" splits into more than two parts and
						// produces no task.
						if (parts.length == 2) {
							if (flag > 0) {
								DisplayUtil.runInHandlerThread(new ImageUploadedTask(
										type, imageId, groupId));
							} else {
								DisplayUtil.runInHandlerThread(new ImageUploadFailedTask(
										type, imageId));
							}
						}
					}
					break;
				// Commands 107, 108 and 109 hand the whole message to tasks that run on the
				// handler thread, not on this network thread.
				case 107:
					DisplayUtil.runInHandlerThread(new UpdateRequestTask(recvData));
					break;
				case 108:
					DisplayUtil.runInHandlerThread(new ServerPushedUpdateTask(recvData));
					break;
				case 109:
					DisplayUtil.runInHandlerThread(new FeatureVisibleTask(recvData));
					break;
				// Wrapped message: with compress type 1, element 2 holds zlib data that
				// deserializes to a complete message vector. That vector goes through
				// handleCommand again, dispatcher included.
				case 1000:
					int compressType = StringUtils.intValue(recvData.get(1));
					if (compressType == 1) {
						byte[] buffer = (byte[]) recvData.get(2);

						byte[] gzipData = CryptoUtil
								.decompressZlib(new ByteArrayInputStream(buffer));
						if (gzipData != null) {
							Vector vec = (Vector) Serializer.loads(gzipData);
							handleCommand(vec);
						} else {
							Logger.w("failed to decompress %s", recvData);
						}
					} else {
						Logger.w("unknown compress type %d", compressType);
					}
					break;
				default:
					if (Logger.debugEnabled)
						Logger.d("unknown POTP cmd: " + cmd);
					break;
				}
		} catch (Throwable e) {
			Logger.e(e, "process_commands");
		}
	}

	/**
	 * Example: 3000 becomes 4000 after one failure, and from 27 failures on it stays at 30000.
	 */
	private void increaseConnectInterval() {
		connectInterval += 1000;
		connectInterval = Math.min(connectInterval, MAX_CONNECT_INTERVAL);
	}

	/**
	 * Receives at most one message; null data or a null deserialized vector is skipped. Exceptions
	 * are logged here so that run's loop keeps going.
	 */
	private void process_commands() throws Exception {
		try {
			if (!stopped) {
				byte[] respData = this.connecter.recv();
				if (respData != null) {
					Vector recvData = (Vector) Serializer.loads(respData);
					if (recvData != null) {
						handleCommand(recvData);
					}
				}
			}
		} catch (Exception e) {
			Logger.e(e, "Error in process_commands");
		}
	}

	/**
	 * Creates a fresh Connector with this thread as its state listener and connects to host on
	 * port 1237. The loop body runs once, because retryCount starts at 0. Reaching state 2 counts
	 * as success and resets connectInterval to 3000.
	 */
	final boolean connect() {
		int retryCount = 0;
		while (retryCount <= 0) {
			connecter = Connector.getConnecter(0, this);
			connecter.connect(host, 1237);
			retryCount++;
			if (connecter.state() == 2)
				break;
		}

		boolean result;
		if (connecter.state() == 2)
			result = true;
		else {
			result = false;
		}
		if (result) {
			connectInterval = DEFAULT_CONNECT_INTERVAL;
		}

		return result;
	}

	/**
	 * Line height in pixels from the shared Paint, truncated to an int.
	 */
	public final int fontgetHeight() {
		return (int) (paint.descent() - paint.ascent());
	}

	public final int fontstringWidth(String data) {
		return (int) paint.measureText(data);
	}

	public final int fontsubstringWidth(String s, int start, int len) {
		return (int) paint.measureText(s, start, len);
	}

	public final boolean isConnected() {
		return connecter.state() == 2;
	}

	/**
	 * Repeated identical states are ignored. State 0 fires connection lost and, unless the
	 * previous state was 1 or the app is in the background, shows overlay dialog 6. State 2 fires
	 * connection established and removes that dialog.
	 */
	public final void onConnectionStateUpdated(int oldState, int newState) {
		Logger.d("onConnectionStateUpdated %d, %d", oldState, newState);
		if (oldState == newState)
			return;

		if (newState == 0) {
			this.commandDispatcher.fireConnectionLost();
			if ((oldState != 1)
					&& (!this.commandDispatcher.isBackground())) {
				PPYInterfaceBase.getInstance().notifyCanvasActivityConnectionLost();
				ActivityTracker.showOverlayDialog(6);
			}
		} else if (newState == 2) {
			this.commandDispatcher.fireConnectionEstablished();
			ActivityTracker.removeOverlayDialog(6);
		}
	}

	/**
	 * Sends command 71 with the item type, index and group id.
	 */
	public final void requestImage(int itemType, int index, int groupId) {
		send(71, itemType, index, groupId);
	}

	public final void resetConnectInterval() {
		connectInterval = DEFAULT_CONNECT_INTERVAL;
	}

	/**
	 * If the first connect fails while in the foreground, overlay dialog 6 is shown and the loop
	 * keeps retrying.
	 */
	public final void run() {
		Papaya.getSession().loadCoreData();
		try {
			if (connect())
				Papaya.getSession().login();
			else if (!commandDispatcher.isBackground()) {
				ActivityTracker.showOverlayDialog(6);
			}

			long lastConnectTime = System.currentTimeMillis();
			while (!(this.stopped)) {
				if (connecter.state() != 2) {
					// Retries only once connectInterval has passed since the start or the last
					// failed attempt. Failures lengthen the interval only in the background, and
					// between attempts each pass sleeps 500 ms.
					if (System.currentTimeMillis() - lastConnectTime >= connectInterval) {
						if (connect()) {
							Papaya.getSession().login();
						} else {
							lastConnectTime = System.currentTimeMillis();
							if (commandDispatcher.isBackground()) {
								increaseConnectInterval();
							}
						}
					} else {
						Logger.d("save sleeep : %d", connectInterval);
						StringUtils.safeSleep(500L);
					}

				}

				// Receiving and polling run on every pass, even while disconnected.
				loopCount += 1;
				process_commands();
				Papaya.loginManager.poll();
				ImageVersionManager imv = CacheManagerBase.getImageVersion();
				if (imv != null) {
					imv.poll();
				}

				Thread.yield();
				// Sleeps for the rest of a 50 ms budget counted from the previous pass's end, and
				// at least 1 ms. Example: with the previous end at 1000, a current time of 1020
				// sleeps 30 ms and 1070 sleeps 1 ms.
				StringUtils.safeSleep(Math.max(1L, this.lastLoopTime + 50L
						- System.currentTimeMillis()));
				this.lastLoopTime = System.currentTimeMillis();
			}
		} catch (Exception e) {
			Logger.e(e, "exception in PapayaThread");
		}
		Logger.i("PapayaThread exits");
	}

	/**
	 * Builds [id, data...] and hands it to the Connector. When no Connector exists yet, the send
	 * is skipped and only logged in debug mode.
	 */
	public final void send(int id, Object... data) {
		if (this.connecter != null) {
			Vector vector = new Vector();
			vector.add(Integer.valueOf(id));
			for (int i = 0; i < data.length; i++) {
				vector.add(data[i]);
			}
			this.connecter.send(vector);
			if (Logger.debugEnabled)
				Logger.d("potp send: " + vector);
		} else if (Logger.debugEnabled) {
			Logger.d("skip send cmd, con is null");
		}
	}

	/**
	 * Sends an already built message list as it is.
	 */
	public final void send(List data) {
		if (this.connecter != null) {
			this.connecter.send(data);
			if (Logger.debugEnabled)
				Logger.d("potp send: " + data);
		} else if (Logger.debugEnabled) {
			Logger.d("skip send, con is null");
		}
	}

	/**
	 * Sends each whole 512-byte chunk as command 20 and returns the remainder for the caller to
	 * send. Example: 1200 bytes sends two chunks and returns 176; 1024 sends one chunk and returns
	 * 512; 512 or fewer sends nothing and returns the data itself.
	 */
	final byte[] sendlarge(byte[] data) {
		int offset = 0;
		while (data.length - offset > 512) {
			byte[] part = new byte[512];
			System.arraycopy(data, offset, part, 0, 512);
			offset += 512;
			send(20, part);
		}
		if (offset != 0) {
			byte[] trailer = new byte[data.length - offset];
			System.arraycopy(data, offset, trailer, 0, data.length - offset);
			return trailer;
		}

		return data;
	}

	public final void showPmailnum(Vector data) {
	}

	public final void updateProgress(int progress) {
	}
}
