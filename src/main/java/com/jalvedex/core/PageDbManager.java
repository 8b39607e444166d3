/*
 * Serves cached web pages from three sources: a PageDatabase unpacked from a gzip asset on first
 * run, an in-memory map for session pages whose tokens start with two underscores, and asset files
 * named in assetPages. initialize opens or unpacks the database. sendUpdateRequest then asks the
 * server for newer page versions, and requestFinished or requestFailed applies the answer.
 * updateStatus is 1 while a request is in flight and 2 once it ends; reaching 2 makes isReady true
 * and starts all controllers. clear closes the database and resets the status.
 */
package com.jalvedex.core;

import android.content.Context;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfigBase;
import com.jalvedex.social.internal.SocialConfigBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageDbManager implements Clearable, HandlerThreadDelegate, HttpRequest.RequestDelegate {
	private static HashSet<String> assetPages;
	/**
	 * isSessionLess reports page names listed here; the set is fixed when the class loads.
	 */
	private static HashSet<String> sessionLessPages;
	private static PageDbManager instance;
	/**
	 * Session pages keyed by their "__" token. They are held only in memory and emptied by clear.
	 */
	private HashMap<String, String> sessionPages = new HashMap<String, String>();
	PageDatabase pageDb;
	/**
	 * 0 after initialize or clear, 1 while an update request is in flight, 2 once it has finished
	 * or failed.
	 */
	private int updateStatus;
	/**
	 * Start time of the last update request, used only for the response-time log.
	 */
	private long updateStartTime;

	static {
		sessionLessPages = new HashSet<String>();
		sessionLessPages.add("static_gameengine");
		sessionLessPages.add("static_gameengine.zh_CN");
		sessionLessPages.add("static_localleaderboard");
		sessionLessPages.add("static_localleaderboard.zh_CN");
		sessionLessPages.add("static_welcome");
		sessionLessPages.add("static_welcome.zh_CN");
		assetPages = new HashSet<String>();
		instance = new PageDbManager();
	}

	private PageDbManager() {
	}

	public static synchronized PageDbManager getInstance() {
		return instance;
	}

	/**
	 * For example "__abc" is session content, while "_abc" and null are not.
	 */
	public static boolean isSessionContent(String pageToken) {
		return (pageToken != null) && (pageToken.startsWith("__"));
	}

	public static boolean isSessionLess(String page) {
		return sessionLessPages.contains(page);
	}

	/**
	 * Element 1 of the vector carries the server's page-db version. A mismatch with the local
	 * version sends an update, unless a request is already in flight (status 1) or no database is
	 * open. For example, local version 12 and a value of 13 send a request.
	 */
	public final void checkUpdateRequest(Vector paramVector) {
		if ((this.updateStatus != 1) && (paramVector.size() > 1)
				&& (this.pageDb != null)) {
			int i = StringUtils.intValue(paramVector.get(1));
			if (this.pageDb.getVersion() != i)
				sendUpdateRequest();
		}
	}

	@Override
	public final void clear() {
		// Removes the overlay that sendUpdateRequest shows, in case a request was still pending.
		ActivityTracker.removeOverlayDialog(10);
		this.updateStatus = 0;
		if (this.pageDb != null) {
			this.pageDb.close();
			this.pageDb = null;
		}
		this.sessionPages.clear();
	}

	public final PageDatabase getPageDB() {
		return this.pageDb;
	}

	public final int getUpdateStatus() {
		return this.updateStatus;
	}

	public final int getVersion() {
		if (this.pageDb != null)
			return this.pageDb.getVersion();
		// -1 signals that no database is open.
		return -1;
	}

	public final void initialize(Context context) {
		// The file name joins the package name and the SDK version, so a new SDK version unpacks a
		// fresh database instead of reusing the old file.
		final String str1 = SocialConfigBase.socialSdkPackageName + "." + SocialConfigBase.sdkVersion + ".webpage.db";
		final File localFile = context.getDatabasePath(str1);
		this.updateStatus = 0;
		// When this is disabled pageDb stays null, so database lookups return null and isReady is
		// true.
		if (PapayaConfigBase.enabled) {
			if (!localFile.exists()) {
				// unpack the bundled page db in the background, then ask the server for updates
				new Thread() {
					public final void run() {
						long l1 = System.currentTimeMillis();
						BillingService assets = new BillingService(str1 + ".bin");
						// The data is decompressed into a .tmp file and renamed only after
						// success, so a partial file is never taken as the database on the next
						// start.
						File tempFile = new File(localFile.getAbsolutePath() + ".tmp");
						InputStream localInputStream = assets.openInput(Papaya.getApplicationContext().getAssets());
						if (CryptoUtil.decompressGZipToFile(localInputStream, tempFile)) {
							if (!tempFile.renameTo(localFile)) {
								Logger.e("Failed to rename %s to %s", tempFile, localFile);
							} else {
								// pageDb is set from this background thread; until then getPageDB,
								// newPageContent and sendUpdateRequest see null.
								pageDb = new PageDatabase(str1);
								// The update request is posted to the handler thread rather than
								// sent from this worker.
								DisplayUtil.runInHandlerThread(new Runnable() {
									public final void run() {
										sendUpdateRequest();
									}
								});
							}
						} else {
							Logger.e("Failed to decompress page db");
						}
						long l2 = System.currentTimeMillis();
						Logger.i("decompress db time: %dms", l2 - l1);
					}
				}
				.start();
			} else {
				// An existing file is opened synchronously, and this branch sends no update
				// request.
				this.pageDb = new PageDatabase(str1);
				Logger.i("Local page db: %d pages, version %d",
						this.pageDb.countForTable("page"), this.pageDb.getVersion());
			}
		}
	}

	/**
	 * While the first-run unpack is still running, pageDb is null, so this already returns true.
	 */
	public final boolean isReady() {
		return (!PapayaConfigBase.enabled) || (this.pageDb == null)
				|| (this.updateStatus == 2);
	}

	/**
	 * Looks in order at the asset file web-resources/<name>.html (only for names in assetPages,
	 * and only if the file is non-empty), then the session map for "__" tokens, then the database.
	 * A missing asset is logged at info level and falls through to the next source.
	 */
	public final synchronized String newPageContent(String paramString,
			boolean paramBoolean) {
		String str = null;
		if (assetPages.contains(paramString)) {
			try {
				str = CryptoUtil.stringFromStream(Papaya
						.getApplicationContext().getResources().getAssets()
						.open("web-resources/" + paramString + ".html"));
				if (StringUtils.isNotEmpty(str))
					return str;
			} catch (FileNotFoundException localFileNotFoundException) {
				Logger.i(
						localFileNotFoundException, "page not found in assets: %s",
						paramString + ".html");
			} catch (Exception localException) {
				Logger.w(
						localException, "Failed to read page content from assets: %s",
						paramString);
			}
		}
		if (isSessionContent(paramString))
			str = this.sessionPages.get(paramString);
		else if (this.pageDb != null)
			str = this.pageDb.newPageContent(paramString, paramBoolean);
		else
			str = null;
		return str;
	}

	/**
	 * A failed request still sets status 2, so isReady turns true and the controllers start with
	 * the pages already on hand.
	 */
	@Override
	public final synchronized void requestFailed(HttpRequest paramHttpRequest,
			int paramInt) {
		ActivityTracker.removeOverlayDialog(10);
		setUpdateStatus(2);
	}

	@Override
	public final synchronized void requestFinished(
			HttpRequest paramHttpRequest) {
		ActivityTracker.removeOverlayDialog(10);
		Logger.i("got update response. time: %dms",
				System.currentTimeMillis() - this.updateStartTime);
		// The response holds "version" and a flat "updates" array, applied only when the version
		// is present and differs from the local one. Example: local 12 and a response of version
		// 13 with updates ["home", 5, "shop", 7] call updatePage twice and then store version 13.
		if ((paramHttpRequest != null) && (this.pageDb != null)) {
			long l1 = System.currentTimeMillis();
			try {
				JSONObject localJSONObject = ApiUtil.parseJsonObject(StringUtils
						.utf8String(paramHttpRequest.getData(), null));
				int i = localJSONObject.optInt("version", -1);
				int j = this.pageDb.getVersion();
				if ((i != -1) && (j != i)) {
					JSONArray localJSONArray = localJSONObject
							.optJSONArray("updates");
					if (localJSONArray != null) {
						// The updates and setVersion share one transaction, so the catch can roll
						// all of them back if any step throws.
						this.pageDb.update("BEGIN TRANSACTION");
						// updates come as pairs: page name, then an int value
						for (int k = 0; k < localJSONArray.length(); k += 2) {
							String str = localJSONArray.optString(k);
							int m = localJSONArray.optInt(k + 1);
							if (str != null)
								this.pageDb.updatePage(str, m);
						}
						this.pageDb.setVersion(i);
						this.pageDb.update("END TRANSACTION");
						Logger.i(
								"updated db from %d to %d, %d updates",
								j, i, localJSONArray.length());
					}
				}
			} catch (Exception localException) {
				Logger.e(localException, "Failed to update pages");
				if (this.pageDb.inTransaction())
					this.pageDb.update("ROLLBACK");
			}
			long l2 = System.currentTimeMillis();
			Logger.i("update total time: %d", l2 - l1);
		}
		// Status 2 is set on every path, including parse failures and a missing database.
		setUpdateStatus(2);
	}

	public final synchronized void savePage(String paramString1,
			String paramString2) {
		// Session tokens go to memory only. Other pages are written to the database, and are
		// dropped when none is open.
		if (isSessionContent(paramString1))
			saveSessionPage(paramString1, paramString2);
		else if (this.pageDb != null)
			this.pageDb.savePage(paramString1, paramString2);
	}

	public final synchronized void saveSessionPage(String paramString1,
			String paramString2) {
		// Empty keys or contents are ignored, so an existing entry is never replaced by an empty
		// one.
		if ((!StringUtils.isEmpty(paramString1))
				&& (!StringUtils.isEmpty(paramString2)))
			this.sessionPages.put(paramString1, paramString2);
	}

	public final void sendUpdateRequest() {
		// Only one request runs at a time: status 1 blocks a second send, and nothing is sent
		// without an open database.
		if ((this.pageDb != null) && (this.updateStatus != 1)) {
			this.updateStartTime = System.currentTimeMillis();
			URL localURL = ApiUtil.createURL(StringUtils.format(
					"misc/json_update?version=%d&identifier=%s&db_version=%d",
					SocialConfigBase.sdkVersion,
							SocialConfigBase.socialSdkPackageName,
							this.pageDb.getVersion()));
			if (localURL != null) {
				Logger.i("sending update request...");
				setUpdateStatus(1);
				ActivityTracker.showOverlayDialog(10);
				// The 5000 ms connect and read timeouts limit how long the overlay stays up. The
				// request needs no session id and reports back to this object.
				HttpRequest localHttpRequest = new HttpRequest(localURL, false);
				localHttpRequest.connectTimeout = 5000;
				localHttpRequest.readTimeout = 5000;
				localHttpRequest.setRequireSid(false);
				localHttpRequest.setDelegate(this);
				localHttpRequest.start(true);
			} else {
				Logger.e("invalid update url");
			}
		} else {
			Logger.i("skip sendUpdateRequest: page db %s, status %d",
					this.pageDb, this.updateStatus);
		}
	}

	public final void setUpdateStatus(int paramInt) {
		this.updateStatus = paramInt;
		// Controllers are started on the handler thread each time the status reaches 2.
		if (paramInt == 2)
			DisplayUtil.runInHandlerThread(new Runnable() {
				public final void run() {
					ControllerManager.getInstance().startAllControllers();
				}
			});
	}

	public final void setVersion(int paramInt) {
		if (this.pageDb != null)
			this.pageDb.setVersion(paramInt);
	}

	/**
	 * Element 1 is the new version and element 2 is a flat array of four-field records. Type 1 or
	 * 2 goes to the web file cache and any other type into the page table. Example: [x, 20,
	 * ["home", 0, 0, "<html>"]] saves page home and sets version 20.
	 */
	public final synchronized void updatePages(JSONArray paramJSONArray) {
		try {
			int i = paramJSONArray.getInt(1);
			if (this.pageDb != null) {
				Logger.i(
						"Begin to update client db: %d",
						paramJSONArray.length() - 2);
				if (paramJSONArray.length() > 2) {
					JSONArray localJSONArray = paramJSONArray
							.optJSONArray(2);
					this.pageDb.update("BEGIN TRANSACTION");
					try {
						// records are flat groups of four: name, type, an ignored int, content
						for (int j = 0; j < localJSONArray.length(); j += 4) {
							String str1 = localJSONArray.getString(j);
							int k = localJSONArray.getInt(j + 1);
							localJSONArray.getInt(j + 2);
							String str2 = localJSONArray.getString(j + 3);
							switch (k) {
							default:
								this.pageDb.savePage(str1, str2);
								break;
							case 1:
							case 2:
								CacheManagerBase.getWebCache()
										.saveCacheWebFile(
												str1,
												StringUtils.getBytes(str2));
							}
						}
					} catch (Exception localException) {
						Logger.w("Failed to update data: " + localException);
					}
					// END TRANSACTION also runs after a failed record, so records saved before the
					// failure stay committed and the version is still stored.
					this.pageDb.update("END TRANSACTION");
				}
				this.pageDb.setVersion(i);
			}
		} catch (Exception localException) {
			Logger.w("Failed to update database: %s", localException);
		}
	}
}
