/*
 * Robolectric tests drive the SDK over its link to the scripted server that Host provides. Each
 * test pushes server frames or drops connections, then waits on a visible result: a toast, an
 * observer callback, a dialog, a stored value or a record the server kept. setUp and tearDown wrap
 * every test in Host.prepare and Host.tearDown. Further tests run a SocketConnector against a real
 * loopback socket, round-trip Serializer frames and record files, and check the page database, web
 * cache placement, provider locking and path checks, resource fallbacks and quit.
 */
package com.alromex;

import static org.junit.Assert.*;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.Papaya;
import com.jalvedex.base.PapayaConfigBase;
import com.jalvedex.core.DataObservable;
import com.jalvedex.core.ImageUploadNotifier;
import com.jalvedex.core.ImageVersionManager;
import com.jalvedex.core.PageDbManager;
import com.jalvedex.core.PapayaThread;
import com.jalvedex.core.ProviderUris;
import com.jalvedex.core.Serializer;
import com.jalvedex.core.SocketConnector;
import com.jalvedex.core.UpdateManager;
import com.jalvedex.core.UserSession;
import com.jalvedex.core.WebCache;
import com.jalvedex.social.internal.SocialInternalBase;
import com.jalvedex.web.PapayaWebContentProvider;
import com.jalvedex.web.WebViewController;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 7: the POTP link and the server's commands, the record store, the page database, the
 * caches, the content provider, the resource getters and quit.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LinkTest {
	/**
	 * Holds the text that observer and listener callbacks produce, in arrival order. JUnit builds
	 * a new instance for each test method, so this list starts empty in every test.
	 */
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	@After
	public void tearDown() throws Exception {
		// An @After method runs whether the test passed or failed, so Host's teardown happens
		// either way.
		Host.tearDown();
	}

	/**
	 * How often alice logged in on the link.
	 */
	private static int logins() {
		int n = 0;
		// Only records with uid 1001 are counted. A record without a uid reads as 0 through optInt
		// and is skipped.
		for (org.json.JSONObject login : Host.server.records("potp_login"))
			if (login.optInt("uid") == 1001)
				n++;
		return n;
	}

	private static void awaitToast(String text) {
		// The literal is the receiver, so a null latest toast reads as false instead of throwing.
		// Only the latest toast is compared, so a newer toast with other text hides an earlier
		// match.
		Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void serverCommandsReachTheirHandlers() throws Exception {
		Host.loginAs("alice");
		Host.launchGame();
		// The wait for the starting fun fact comes before any push, so the later switch to
		// "Renamed" can only come from command 36.
		Host.idleUntil(() -> "Testpapay".equals(Papaya.messageSender.getFunFact()));
		// Each push is a command code followed by its arguments. Code 19 with one string, and code
		// 99 with 0 and a string, are each expected to surface as a toast of that string.
		Host.server.push(19, "hello");
		awaitToast("hello");
		Host.server.push(99, 0, "info");
		awaitToast("info");
		Host.server.push(36, "Renamed");
		Host.idleUntil(() -> "Renamed".equals(Papaya.messageSender.getFunFact()));

		// One observer is shared by the data cache and the badge labels. It records only the
		// payload's class name, so the final list checks which observables fired and in what
		// order.
		DataObservable.DataObserver observer = data -> heard.add(data.getClass().getSimpleName());
		Papaya.dataCache.addObserver(observer);
		Papaya.getTabBadgeValues().addObserver(observer);
		// Code 602 with uid 1002 and a status string puts that string in the data cache under
		// 1002.
		Host.server.push(602, 1002, "online");
		Host.idleUntil(() -> "online".equals(Papaya.dataCache.get(1002)));
		// Code 322 carries tab and label pairs: home gets 3 and apps gets new. The wait is on the
		// apps label, and the home label is checked directly afterwards.
		Host.server.push(322, "home", "3", "apps", "new");
		Host.idleUntil(() -> "new".equals(Papaya.getTabBadgeValues().getLabel("apps", null)));
		assertEquals("3", Papaya.getTabBadgeValues().getLabel("home", null));
		// Exactly two notifications are expected: the data cache for 602, then the badge labels
		// for 322.
		assertEquals(Arrays.asList("DataCache", "TabBadgeLabels"), heard);

		// The offered version is one above the running versionCode, so it counts as newer. Its
		// message is toasted and its URL is kept for getUpdateUrl.
		Host.server.push(108, PapayaConfigBase.versionCode + 1, "http://cn.sdkhost.example/app.apk", "新版本");
		awaitToast("新版本");
		assertEquals("http://cn.sdkhost.example/app.apk", UpdateManager.getInstance().getUpdateUrl());
		// Code 109 sends name and flag pairs. lbs with 1 turns visible and chat with 0 hidden,
		// whatever default the caller passes to isFeatureVisible.
		Host.server.push(109, "chat", 0, "lbs", 1);
		Host.idleUntil(() -> UpdateManager.getInstance().isFeatureVisible("lbs", false));
		assertFalse(UpdateManager.getInstance().isFeatureVisible("chat", true));

		// Builds a deflate-compressed Serializer frame holding command 19 and a text. The later
		// toast shows that the client inflated it and dispatched the inner command.
		java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
		DeflaterOutputStream zip = new DeflaterOutputStream(zipped);
		zip.write(Serializer.dumps(new Vector<Object>(Arrays.asList(19, "zipped"))));
		zip.close();
		Host.server.push(9999);
		Host.server.push(1000, 1, zipped.toByteArray());
		awaitToast("zipped");
	}

	@Test
	public void imageUploadResultsReachListenersInBothForms() throws Exception {
		// Each callback becomes a string of type, id and, on success, group id, so the final list
		// checks both parsing and order.
		ImageUploadNotifier.ImageUploadListener listener = new ImageUploadNotifier.ImageUploadListener() {
			public void onImageUploaded(int type, int id, int groupId) {
				heard.add("ok " + type + "/" + id + "/" + groupId);
			}

			public void onImageUploadFailed(int type, int id) {
				heard.add("failed " + type + "/" + id);
			}
		};
		ImageUploadNotifier.addListener(listener);
		try {
			Host.loginAs("alice");
			// The flag after 71 picks success (1, followed by a group id) or failure (0). A plain
			// numeric id is reported as type 0, and a string such as "2-57" is split into type 2
			// and id 57.
			Host.server.push(71, 1, 55, 7, 0);
			Host.server.push(71, 0, 56);
			Host.server.push(71, 1, "2-57", 3, 0);
			Host.server.push(71, 0, "2-58");
			Host.idleUntil(() -> heard.size() == 4);
			// The same command arriving as a JSON response through handleResponse reaches the same
			// listeners. It is expected to report id 59, group 9 and type 0.
			SocialInternalBase.getInstance().handleResponse(new JSONArray("[71, 1, \"2-59\", 9]"));
			assertEquals(Arrays.asList("ok 0/55/7", "failed 0/56", "ok 2/57/3", "failed 2/58", "ok 0/59/9"), heard);
		} finally {
			// addListener registers on the notifier class, not on an instance, so the listener is
			// removed even on failure to keep it out of later tests.
			ImageUploadNotifier.removeListener(listener);
		}
	}

	@Test
	public void hostSwitchLogsInAgain() throws Exception {
		Host.loginAs("alice");
		Host.idleUntil(() -> logins() == 1);
		// Code 201 names another host. A second potp_login record and a logged-in session show the
		// client reconnected there and logged in again.
		Host.server.push(201, "connect.sdkhost.example");
		Host.idleUntil(() -> logins() == 2 && Papaya.getSession().isLoggedIn());
	}

	@Test
	public void droppedLinkShowsOverlayAndReconnects() throws Exception {
		Host.loginAs("alice");
		Host.launchGame();
		Host.idleUntil(() -> logins() == 1);
		// Dropping every client is expected to bring up a progress dialog with the base_conlost
		// message.
		Host.server.dropClients();
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		ProgressDialog lost = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(Papaya.getString("base_conlost"), org.robolectric.Shadows.shadowOf(lost).getMessage().toString());
		// Both conditions are awaited together: a second login on the link and the lost-link
		// dialog no longer showing.
		Host.idleUntil(() -> logins() == 2 && !lost.isShowing());
	}

	@Test
	public void imageVersionsAreAskedTenAtATimeAndResentAfterDrop() throws Exception {
		ImageVersionManager.ImageUpdateListener listener = (type, id, version) -> heard.add(type + "/" + id + "=" + version);
		Host.loginAs("alice");
		ImageVersionManager versions = CacheManagerBase.getImageVersion();
		// The delegate is registered only for type 1, id 1002, and the heard list is checked for
		// that entry at the end.
		versions.addDelegate(listener, 1, 1002);
		// While replies are held, getVersion answers -1 for an id the server hasn't answered yet.
		Host.server.holdImageVersions(true);
		assertEquals(-1, versions.getVersion(1, 1002));
		// With 1/1002 and these eleven ids, twelve lookups are pending, yet the server is expected
		// to hold exactly ten image_version records while replies are held.
		for (int id = 1; id <= 11; id++)
			versions.getVersion(2, id);
		Host.idleUntil(() -> Host.server.records("image_version").size() >= 10);
		assertEquals(10, Host.server.records("image_version").size());
		// Dropping the link and then releasing replies makes the pending lookups get answered
		// anyway. Both 2/1 from the first ten and 2/11 beyond them must reach version 0.
		Host.server.dropClients();
		Host.server.holdImageVersions(false);
		Host.idleUntil(() -> versions.getVersion(2, 11) == 0 && versions.getVersion(2, 1) == 0);
		assertEquals(1, versions.getVersion(1, 1002));
		assertTrue(heard.contains("1/1002=1"));
	}

	@Test
	public void socketLinkKeepsFramesWholeAndANewConnectionToItself() throws Exception {
		// Binds a real loopback listener on a free port with a backlog of 5. The 5-second timeouts
		// make accept and reads throw instead of hanging if the link stalls.
		ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		listener.setSoTimeout(5000);
		SocketConnector link = new SocketConnector(null);
		link.connect("127.0.0.1", listener.getLocalPort());
		Socket first = listener.accept();
		first.setSoTimeout(5000);
		DataInputStream in = new DataInputStream(first.getInputStream());
		// The 300-character string makes large serialize to a different length than small, so
		// every received length tells which frame it must be.
		byte[] small = Serializer.dumps(new Vector<Object>(Arrays.asList(1)));
		byte[] large = Serializer.dumps(new Vector<Object>(Arrays.asList(2, new String(new char[300]))));
		// Two threads send at once, as the game and the link's keepalive do.
		for (byte[] each : new byte[][] { small, large }) {
			// Each thread sends the decoded object, so send serializes it again. Two threads of
			// 10000 sends make the 20000 frames read below.
			Object frame = Serializer.loads(each);
			new Thread(() -> {
				for (int i = 0; i < 10000; i++)
					link.send(frame);
			}).start();
		}
		// Each frame is a 4-byte big-endian length and then the body, which matches readInt. If
		// the two senders' bytes interleaved, a length or a body would stop matching and an
		// assertion would fail.
		for (int i = 0; i < 20000; i++) {
			int length = in.readInt();
			assertTrue(length == small.length || length == large.length);
			byte[] body = new byte[length];
			in.readFully(body);
			assertArrayEquals(length == small.length ? small : large, body);
		}

		// Three reconnects on the same connector. Each one is accepted as a new socket, and recv
		// must deliver frames written on that socket.
		for (int again = 0; again < 3; again++) {
			link.connect("127.0.0.1", listener.getLocalPort());
			OutputStream next = listener.accept().getOutputStream();
			for (int i = 0; i < 2; i++) {
				// Writes a big-endian length header by hand. The cast keeps only the low byte, so
				// the header is right only while small stays under 256 bytes.
				next.write(new byte[] { 0, 0, 0, (byte) small.length });
				next.write(small);
				byte[][] got = new byte[1][];
				// got is a one-element array because a lambda can only capture effectively final
				// locals. recv is polled until it returns a frame.
				Host.idleUntil(() -> (got[0] = link.recv()) != null);
				assertArrayEquals(small, got[0]);
				Thread.sleep(200);
			}
			assertEquals(2, link.state());
		}
		link.close();
		listener.close();
	}

	@Test
	public void recordStoreAndFrames() throws Exception {
		Host.loggedIn();
		// Mixes an int, non-ASCII text, raw bytes and a nested vector holding a long and a null,
		// so the round trip is checked for each of these kinds.
		Vector<Object> frame = new Vector<Object>(Arrays.asList(7, "文字", new byte[] { 1, 2 }, new Vector<Object>(Arrays.asList(5L, null))));
		Vector back = (Vector) Serializer.loads(Serializer.dumps(frame));
		assertEquals("文字", back.get(1));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) back.get(2));
		assertEquals(Arrays.asList(5L, null), back.get(3));
		// A one-byte input 'X' is expected to decode to null rather than throw.
		assertNull(Serializer.loads(new byte[] { 'X' }));

		// A record store named papayafact is the app file rms_papayafact, which is why writing
		// that file makes exist("papayafact") true.
		File fact = Host.app().getFileStreamPath("rms_papayafact");
		write(fact, Serializer.dumps(new Vector<Object>(Arrays.asList("Saved name"))));
		assertTrue(Serializer.exist("papayafact"));
		// A PapayaThread built after the write takes appName from that record.
		assertEquals("Saved name", new PapayaThread(Papaya.messageSender).appName);
		// With these other bytes in the record, appName is expected to come out as an empty
		// string.
		write(fact, new byte[] { 'V', 0, 0, 0, 1, 'I' });
		assertEquals("", new PapayaThread(Papaya.messageSender).appName);
		write(Host.app().getFileStreamPath("rms_papayaaccountlogout"), new byte[] { 'N' });
		// save() is expected to remove the papayaaccountlogout record that was written just
		// before.
		UserSession.getInstance().save();
		assertFalse(Serializer.exist("papayaaccountlogout"));
	}

	private static void write(File file, byte[] data) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	@Test
	public void pageDatabaseUnpacksUpdatesAndKeepsPages() throws Exception {
		Host.loginAs("alice");
		PageDbManager pages = PageDbManager.getInstance();
		// After login the client reports db version 1 in a page_update record, and the database is
		// expected to end up at version 2.
		Host.idleUntil(pages::isReady);
		assertTrue(Host.app().getDatabasePath("com.jalvedex.socialsdk.chinatele.cn.180.webpage.db").exists());
		assertEquals("1", Host.server.records("page_update").get(0).optString("db_version"));
		assertEquals(2, pages.getVersion());
		// In this database static_home has no content, while static_getpapayas has content.
		assertNull(pages.newPageContent("static_home", false));
		assertTrue(pages.newPageContent("static_getpapayas", false).contains("获取木瓜"));

		// A -1 response brings version 3 and one page row. The row puts its content under
		// static_news, stores the bytes "png" in the web cache under pic.png, and raises the
		// version to 3.
		SocialInternalBase.getInstance().handleResponse(new JSONArray("[-1, 3, [\"static_news\", 0, 0, \"<p>news</p>\", \"pic.png\", 1, 0, \"png\"]]"));
		assertEquals("<p>news</p>", pages.newPageContent("static_news", false));
		assertEquals("png", new String(CacheManagerBase.getWebCache().loadBytesWithKey("pic.png")));
		assertEquals(3, pages.getVersion());
		pages.savePage("__session", "<p>mine</p>");
		assertEquals("<p>mine</p>", pages.newPageContent("__session", false));

		// Of the two pushes, for 3 and 4, only one is expected to lead to a further page_update
		// record, making two in all. The database must then be ready again.
		Host.server.push(107, 3);
		Host.server.push(107, 4);
		Host.idleUntil(() -> Host.server.records("page_update").size() == 2);
		Host.idleUntil(pages::isReady);
	}

	@Test
	public void webCacheOnSdCardIsClearedBehindOverlay() throws Exception {
		Host.loggedIn();
		Host.launchGame();
		WebCache cache = CacheManagerBase.getWebCache();
		// Without any change to the storage state, the web cache is expected under the external
		// storage directory.
		assertTrue(cache.getCacheDir().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertTrue(cache.saveBytesWithKey("k", new byte[] { 4, 2 }));
		assertArrayEquals(new byte[] { 4, 2 }, cache.loadBytesWithKey("k"));
		// clearCaches shows its progress dialog with alert_cache_clearing at once. The wait covers
		// both the entry being gone and the dialog closing.
		CacheManagerBase.clearCaches();
		ProgressDialog clearing = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(Papaya.getString("alert_cache_clearing"), org.robolectric.Shadows.shadowOf(clearing).getMessage().toString());
		Host.idleUntil(() -> cache.loadBytesWithKey("k") == null && !clearing.isShowing());
	}

	@Test
	public void webCacheWithoutSdCardStaysInAppStorage() {
		// The storage state is set to removed before the session starts, and the cache is then
		// expected under the app's data directory instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Host.loggedIn();
		WebCache cache = CacheManagerBase.getWebCache();
		assertTrue(cache.getCacheDir().getPath().startsWith(Host.app().getApplicationInfo().dataDir));
		assertTrue(cache.saveBytesWithKey("k", new byte[] { 1 }));
		assertArrayEquals(new byte[] { 1 }, cache.loadBytesWithKey("k"));
	}

	@Test
	public void contentProviderKeepsValuesAndServesCacheFilesOnly() throws Exception {
		Host.loggedIn();
		// A save returns 1, and a key that was never saved reads as an empty string rather than
		// null.
		assertEquals(1, PapayaWebContentProvider.savePorvider("level", "3"));
		assertEquals("3", PapayaWebContentProvider.queryProvider("level"));
		assertEquals("", PapayaWebContentProvider.queryProvider("missing"));
		// Provider values live in the web cache file keyed by CONTENT_URI. While another channel
		// holds a lock on it, save and delete return 0 and the stored value is kept.
		File store = CacheManagerBase.getWebCache().getCacheFile(PapayaWebContentProvider.CONTENT_URI.toString());
		FileChannel other = new RandomAccessFile(store, "rw").getChannel();
		FileLock held = other.lock();
		assertEquals(0, PapayaWebContentProvider.savePorvider("name", "x"));
		assertEquals(0, PapayaWebContentProvider.deletePorvider("level"));
		held.release();
		other.close();
		assertEquals("3", PapayaWebContentProvider.queryProvider("level"));
		// Once unlocked, a delete returns 1, and deleting the same key again returns -1.
		assertEquals(1, PapayaWebContentProvider.deletePorvider("level"));
		assertEquals(-1, PapayaWebContentProvider.deletePorvider("level"));

		CacheManagerBase.getWebCache().saveBytesWithKey("img", "image".getBytes());
		String name = CacheManagerBase.getWebCache().getCacheFile("img").getName();
		assertEquals("content://" + PapayaWebContentProvider.AUTHORITY + "/cache/", ProviderUris.CACHE_PREFIX);
		// Cache files are opened through content URIs made of CACHE_PREFIX and the cache file's
		// name.
		ParcelFileDescriptor file = Host.app().getContentResolver().openFileDescriptor(Uri.parse(ProviderUris.CACHE_PREFIX + name), "r");
		FileInputStream in = new FileInputStream(file.getFileDescriptor());
		assertEquals("image", new String(in.readAllBytes()));
		in.close();
		// A name with a ../ segment gets null from openFile, so only names inside the cache are
		// served.
		assertNull(new PapayaWebContentProvider().openFile(Uri.parse(ProviderUris.CACHE_PREFIX + "../" + name), "r"));
	}

	@Test
	public void resourceGettersFallBackWhenMissing() {
		Host.app();
		assertEquals("确定", Papaya.getString("alert_button_ok"));
		// A string name with no resource gives an empty string.
		assertEquals("", Papaya.getString("no_such_string"));
		assertNotNull(Papaya.getDrawable("button_bgs"));
		// Missing drawables give a ColorDrawable, the same instance for both missing names.
		ColorDrawable missing = (ColorDrawable) Papaya.getDrawable("no_such_drawable");
		assertSame(missing, Papaya.getDrawable("no_such_either"));
		BitmapDrawable logo = Papaya.getBitmapDrawable("banner_logo");
		// banner_logo is 26 pixels wide. A missing bitmap gives a 1-pixel-wide bitmap rather than
		// null.
		assertEquals(26, logo.getBitmap().getWidth());
		assertEquals(1, Papaya.getBitmapDrawable("no_such_bitmap").getBitmap().getWidth());
	}

	@Test
	public void quitClosesEverythingAndAllowsInitializingAgain() throws Exception {
		Host.loginAs("alice");
		Host.launchGame();
		// A web page activity and an overlay dialog are opened first, so the test can check that
		// quit closes both.
		WebViewController page = Robolectric.buildActivity(WebViewController.class,
				new Intent().putExtra(WebViewController.EXTRA_URL, "static_getpapayas")).setup().get();
		com.jalvedex.core.ActivityTracker.showOverlayDialog(7);
		ProgressDialog overlay = (ProgressDialog) ShadowDialog.getLatestDialog();
		Papaya.quit();
		// Lets work queued by quit run before the state checks below.
		Host.idle();
		assertFalse(Papaya.isInitialized());
		assertTrue(Papaya.canInitialize(Host.app()));
		assertFalse(overlay.isShowing());
		assertTrue(page.isFinishing());
		assertFalse(Papaya.messageSender.isRunning());
		assertNull(PageDbManager.getInstance().getPageDB());
		assertFalse(SocialInternalBase.getInstance().isInitialized());
		// The server-side disconnect is waited for rather than asserted, since it can arrive after
		// quit returns.
		Host.idleUntil(() -> Host.server.connectedClients() == 0);
	}
}
