package standin;

import com.jalvedex.core.CryptoUtil;
import com.jalvedex.core.DesCipher;
import com.jalvedex.core.Serializer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the social SDK's server, which can't be had. One process on 127.0.0.1 answers the
 * SDK's HTTP calls (port 18080, reached as the http proxy, so every host name the app holds comes
 * here), the card gateway (pay3.shenzhoufu.com, which answers unpaid) and the POTP socket (port
 * 1237, reached through the hosts file). Every answer is computed from data.json and the request;
 * the wire formats are written down in README.md.
 */
public final class SocialServer {
	public static final int HTTP_PORT = 18080;
	public static final int POTP_PORT = 1237;
	private static SocialServer instance;

	private final SecureRandom random = new SecureRandom();
	private final List<Client> clients = new ArrayList<Client>();
	private final Map<String, List<JSONObject>> records = new HashMap<String, List<JSONObject>>();
	private JSONObject data;
	private Map<Integer, User> users;
	private int nextUid;
	private int nextId;
	private boolean holdImageVersions;

	/**
	 * Starts the server once per process; later calls give the running one.
	 */
	public static synchronized SocialServer start() throws IOException {
		if (instance == null) {
			instance = new SocialServer();
			instance.reset();
			instance.listen();
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in social server on 127.0.0.1:" + HTTP_PORT + " (http) and :" + POTP_PORT + " (POTP)");
	}

	/**
	 * Back to the state of data.json, with nothing recorded and no one connected.
	 */
	public synchronized void reset() throws IOException {
		try {
			data = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/standin/data.json").toPath()), StandardCharsets.UTF_8));
			users = new LinkedHashMap<Integer, User>();
			JSONArray list = data.getJSONArray("users");
			for (int i = 0; i < list.length(); i++) {
				User u = new User(list.getJSONObject(i));
				users.put(u.uid, u);
				nextUid = Math.max(nextUid, u.uid + 1);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		records.clear();
		holdImageVersions = false;
		dropClients();
	}

	private void listen() throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 16);
		http.createContext("/", this::serve);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		final ServerSocket potp = new ServerSocket(POTP_PORT, 16, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					Client c = new Client(potp.accept());
					synchronized (clients) {
						clients.add(c);
					}
					c.start();
				} catch (IOException e) {
					return;
				}
			}
		}, "potp-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	// ---- what tests and the host read and drive ----

	/**
	 * What the server recorded of one kind (post, award, challenge, invite, im_account, ...).
	 */
	public synchronized List<JSONObject> records(String kind) {
		List<JSONObject> list = records.get(kind);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	public synchronized User user(int uid) {
		return users.get(uid);
	}

	public synchronized User userByName(String name) {
		for (User u : users.values())
			if (name.equals(u.name))
				return u;
		return null;
	}

	/**
	 * Sends a command to every connected POTP client.
	 */
	public void push(Object... command) {
		for (Client c : clients())
			c.send(new Vector<Object>(Arrays.asList(command)));
	}

	/**
	 * While held, image-version requests (321) are recorded but not answered, as a slow server would.
	 */
	public synchronized void holdImageVersions(boolean hold) {
		holdImageVersions = hold;
	}

	/**
	 * Drops every POTP link, as a server going away would.
	 */
	public void dropClients() {
		for (Client c : clients())
			c.close();
	}

	public int connectedClients() {
		return clients().size();
	}

	private List<Client> clients() {
		synchronized (clients) {
			return new ArrayList<Client>(clients);
		}
	}

	private void record(String kind, JSONObject what) {
		List<JSONObject> list = records.get(kind);
		if (list == null)
			records.put(kind, list = new ArrayList<JSONObject>());
		list.add(what);
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) throws IOException {
		byte[] reply;
		String type = "application/json; charset=utf-8";
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
			String path = ex.getRequestURI().getRawPath();
			Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
			Map<String, byte[]> parts = parseParts(ex);
			Object answer;
			synchronized (this) {
				answer = host.equals("pay3.shenzhoufu.com") ? cardGateway(q) : answer(path.substring(path.lastIndexOf('/') + 1), path, q, parts);
			}
			if (answer instanceof byte[]) {
				reply = (byte[]) answer;
				type = "image/png";
			} else {
				reply = String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
				if (!(answer instanceof JSONObject))
					type = "text/html; charset=utf-8";
			}
		} catch (Exception e) {
			reply = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static Map<String, String> parseQuery(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		return q;
	}

	/**
	 * The files of a multipart POST by part name.
	 */
	private static Map<String, byte[]> parseParts(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (ct == null || !ct.contains("boundary="))
			return parts;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + ct.substring(ct.indexOf("boundary=") + 9))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head > 0 && name > 0 && name < head) {
				String content = part.substring(head + 4, part.length() - 2);
				parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private Object answer(String name, String path, Map<String, String> q, Map<String, byte[]> parts) throws Exception {
		User me = sessionUser(q.get("sid"));
		switch (name) {
		case "json_login":
			return login(q);
		case "json_a":
			return userByName(q.get("name")) == null ? ok() : refuse("该用户名已被使用");
		case "fb_login":
			return facebookLogin(q.get("token"));
		case "json_update":
			record("page_update", new JSONObject(q));
			return pageUpdate(Integer.parseInt(q.get("db_version")));
		case "getavatarhead":
		case "getavatar":
			User u = users.get(Integer.parseInt(q.get("uid")));
			return png(u == null ? 0 : u.uid * 31 + u.avatarVersion);
		case "achievementicon":
			return png(Integer.parseInt(q.get("id")) * 97);
		default:
			if (name.startsWith("static_"))
				return "<html><body><h1>" + name + "</h1><p>" + path + "</p></body></html>";
		}
		if (me == null)
			return new JSONObject().put("error", "no session");
		switch (name) {
		case "json_b":
			return register(me, q.get("name"), q.get("password"));
		case "papayas":
			return data(me.papayas);
		case "list_friends":
			JSONArray friends = new JSONArray();
			for (int uid : me.friends) {
				User f = users.get(uid);
				friends.put(new JSONObject().put("id", f.uid).put("name", f.nickname).put("isplayer", f.player ? 1 : 0).put("avatar_version", f.avatarVersion));
			}
			return data(friends);
		case "invite_notification":
		case "send_friend_request":
			User to = users.get(Integer.parseInt(q.get("uid")));
			if (to == null || to == me)
				return new JSONObject().put("error", "unknown user");
			record(name, new JSONObject(q).put("from", me.uid));
			if (name.equals("invite_notification"))
				return data(1);
			return data(new JSONObject().put("rid", me.friends.contains(to.uid) ? 0 : ++nextId));
		case "w_update_nickname":
			me.nickname = q.get("name");
			return data(1).put("payloads", new JSONArray().put(new JSONArray().put(3).put(me.nickname)));
		case "w_send_challenge":
		case "w_update_challenge_status":
		case "recommend":
			JSONObject r = new JSONObject(q).put("from", me.uid);
			if (parts.containsKey("payload"))
				r.put("payload_bytes", parts.get("payload").length);
			record(name, r);
			return data(new JSONObject().put("id", ++nextId));
		case "json_get_credit_and_iab_list":
			return new JSONObject().put("papayas", me.papayas).put("iab_list", data.getJSONArray("iab_items"));
		case "json_pay":
			int price = Integer.parseInt(q.get("papayas"));
			if (price > me.papayas)
				return new JSONObject().put("ret", 0).put("msg", "木瓜不足");
			me.papayas -= price;
			record("pay", new JSONObject(q).put("uid", me.uid));
			return new JSONObject().put("ret", 1).put("papayas", me.papayas);
		case "json_chargestatus":
			JSONObject order = null;
			for (JSONObject o : records("card_order"))
				if (o.getInt("uid") == me.uid)
					order = o;
			return new JSONObject().put("status", order != null && order.getBoolean("paid") ? 1 : 0).put("msg", order == null ? "" : order.getString("orderId") + " ");
		case "json_iab_verify":
			record("iab_verify", new JSONObject(DesCipher.decode(q.get("x"), me.sessionSecret)).put("uid", me.uid));
			return new JSONObject().put("ret", 1);
		case "json_updatescore":
			String key = q.containsKey("name") ? q.get("name") : "null";
			int value = Integer.parseInt(q.get("value"));
			String keyText = q.containsKey("name") ? q.get("name") : "";
			if (!CryptoUtil.md5("papaya social 1.7_" + keyText + "_" + value).equals(q.get("sig")))
				return new JSONObject().put("ret", 0).put("msg", "bad signature");
			Integer old = me.scores.get(key);
			me.scores.put(key, "1".equals(q.get("update")) || old == null ? value : old + value);
			return new JSONObject().put("ret", 1).put("payloads",
					new JSONArray().put(new JSONArray().put(4).put(new JSONArray().put(q.get("name")).put(me.scores.get(key)))));
		case "json_achievementlist":
			for (String aid : q.getOrDefault("unlock", "").split(","))
				if (!aid.isEmpty())
					me.unlocks.add(Integer.parseInt(aid));
			JSONArray items = new JSONArray();
			JSONArray all = data.getJSONArray("achievements");
			for (int i = 0; i < all.length(); i++)
				items.put(achievement(all.getJSONObject(i), me));
			return new JSONObject().put("items", items);
		case "json_loadachievement":
		case "json_unlock":
			JSONObject a = findAchievement(Integer.parseInt(q.get("aid")));
			if (a == null)
				return new JSONObject().put("error", "unknown achievement").put("ret", 0);
			if (name.equals("json_loadachievement"))
				return achievement(a, me);
			return new JSONObject().put("ret", me.unlocks.add(a.getInt("aid")) ? 1 : 0);
		case "json_postnewsfeed":
		case "json_uploadscreenshot":
		case "json_award":
			JSONObject post = new JSONObject(q).put("uid", me.uid);
			if (parts.containsKey("photo"))
				post.put("photo_bytes", parts.get("photo").length);
			record(name.equals("json_award") ? "award" : "post", post);
			return new JSONObject().put("ret", 1);
		case "json_newsfeed":
			return newsfeed(me);
		default:
			return new JSONObject().put("error", "unknown call " + name);
		}
	}

	private User sessionUser(String sid) {
		if (sid != null)
			for (User u : users.values())
				if (sid.equals(u.sessionKey))
					return u;
		return null;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("ret", 1);
	}

	private static JSONObject refuse(String message) throws JSONException {
		return new JSONObject().put("ret", -1).put("msg", message);
	}

	private static JSONObject data(Object value) throws JSONException {
		return new JSONObject().put("data", value);
	}

	/**
	 * By name and password, by the secret the device keeps, or else a new casual account.
	 */
	private JSONObject login(Map<String, String> q) throws JSONException {
		User u;
		boolean created = false;
		if (q.containsKey("name")) {
			u = userByName(q.get("name"));
			if (u == null || !u.password.equals(q.get("password")))
				return refuse("用户名或密码错误");
		} else {
			u = null;
			for (User each : users.values())
				if (each.secret != null && each.secret.equals(q.get("secret")))
					u = each;
			if (u == null) {
				u = new User(nextUid++);
				users.put(u.uid, u);
				created = true;
			}
		}
		return sessionReply(u, created).put("ret", 1);
	}

	private JSONObject register(User me, String name, String password) throws JSONException {
		if (!me.casual)
			return refuse("已经注册");
		if (name == null || name.isEmpty() || password == null || password.isEmpty())
			return refuse("用户名或密码为空");
		if (userByName(name) != null)
			return refuse("该用户名已被使用");
		me.name = name;
		me.password = password;
		me.nickname = name;
		me.casual = false;
		return sessionReply(me, false).put("ret", 1);
	}

	private JSONObject facebookLogin(String token) throws JSONException {
		if (token == null || !token.startsWith("token-"))
			return new JSONObject().put("status", 0).put("msg", "Facebook登录失败");
		User u = null;
		for (User each : users.values())
			if (token.equals(each.facebookToken))
				u = each;
		if (u == null) {
			u = new User(nextUid++);
			u.casual = false;
			u.nickname = "Facebook " + u.uid;
			u.facebookToken = token;
			users.put(u.uid, u);
		}
		return sessionReply(u, false).put("status", 1);
	}

	/**
	 * A new session: payload 0 (the session), 1 (friends) and -3 (the secret the device keeps).
	 */
	private JSONObject sessionReply(User u, boolean temporary) throws JSONException {
		u.sessionKey = hex(16);
		byte[] secret = new byte[8];
		random.nextBytes(secret);
		u.sessionSecret = CryptoUtil.Base64Codec.encode(secret);
		if (u.secret == null)
			u.secret = hex(12);
		JSONArray session = new JSONArray().put(0).put(u.uid).put(u.sessionKey).put(86400).put(u.nickname).put("").put(1).put(0)
				.put("").put(u.sessionSecret).put("receipt-" + u.uid).put(u.casual ? 1 : 0).put(temporary ? 1 : 0);
		JSONArray friends = new JSONArray();
		for (int uid : u.friends) {
			User f = users.get(uid);
			friends.put(new JSONArray().put(f.uid).put(f.nickname).put(f.player ? 1 : 0));
		}
		JSONArray payloads = new JSONArray().put(session).put(new JSONArray().put(1).put(friends))
				.put(new JSONArray().put(-3).put(u.secret).put(u.casual ? 1 : 0));
		return new JSONObject().put("payloads", payloads);
	}

	private JSONObject pageUpdate(int dbVersion) throws JSONException {
		JSONObject pages = data.getJSONObject("pages");
		JSONObject reply = new JSONObject().put("version", pages.getInt("version"));
		if (dbVersion != pages.getInt("version")) {
			JSONArray updates = new JSONArray();
			JSONObject list = pages.getJSONObject("updates");
			for (java.util.Iterator<String> it = list.keys(); it.hasNext();) {
				String page = it.next();
				updates.put(page).put(list.getInt(page));
			}
			reply.put("updates", updates);
		}
		return reply;
	}

	private JSONObject findAchievement(int aid) throws JSONException {
		JSONArray all = data.getJSONArray("achievements");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).getInt("aid") == aid)
				return all.getJSONObject(i);
		return null;
	}

	private static JSONObject achievement(JSONObject a, User me) throws JSONException {
		return new JSONObject(a.toString()).put("unlock", me.unlocks.contains(a.getInt("aid")) ? 1 : 0);
	}

	/**
	 * Each friend's news with the avatar, a chest, and the users one could befriend.
	 */
	private JSONObject newsfeed(User me) throws JSONException {
		JSONArray items = new JSONArray();
		String base = "http://cn.sdkhost.example/social/";
		for (int uid : me.friends)
			items.put(new JSONObject().put("newsformat", 0).put("message", users.get(uid).nickname + " 正在玩")
					.put("avatar_url", base + "getavatarhead?uid=" + uid));
		items.put(new JSONObject().put("newsformat", 1).put("message", "宝箱").put("chest_url", base + "achievementicon?id=0"));
		JSONArray others = new JSONArray();
		for (User u : users.values())
			if (u != me && !me.friends.contains(u.uid) && others.length() < 4)
				others.put(base + "getavatarhead?uid=" + u.uid);
		items.put(new JSONObject().put("newsformat", 2).put("message", "推荐好友").put("recfriends", others));
		return new JSONObject().put("items", items);
	}

	/**
	 * The card gateway records the order and answers that it is not paid.
	 */
	private String cardGateway(Map<String, String> q) throws JSONException {
		String orderId = q.get("orderId");
		int uid = Integer.parseInt(orderId.substring(orderId.lastIndexOf('-') + 1, orderId.lastIndexOf('_')));
		record("card_order", new JSONObject().put("orderId", orderId).put("uid", uid).put("payMoney", q.get("payMoney")).put("paid", false));
		return "unpaid";
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/**
	 * A 4x4 PNG of one colour, chosen by the seed.
	 */
	static byte[] png(int seed) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < 4; y++) {
			raw.write(0);
			for (int x = 0; x < 4; x++)
				raw.write(new byte[] { (byte) (seed * 37), (byte) (seed * 59), (byte) (seed * 83) });
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[256];
		byte[] idat = Arrays.copyOf(buf, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(int32(body.length));
		out.write(t);
		out.write(body);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	// ---- POTP ----

	/**
	 * One POTP link: frames of a 4-byte big-endian length and a Serializer value (a Vector whose
	 * first item is the command).
	 */
	final class Client extends Thread {
		private final Socket socket;

		Client(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					handle((Vector) Serializer.loads(frame));
				}
			} catch (Exception e) {
				close();
			}
		}

		private void handle(Vector cmd) throws JSONException {
			int id = (Integer) cmd.get(0);
			synchronized (SocialServer.this) {
				switch (id) {
				case 1:
					User u = users.get((Integer) cmd.get(1));
					if (u == null || !String.valueOf(cmd.get(2)).equals(u.sessionKey)) {
						send(new Vector<Object>(Arrays.asList(19, "登录失败")));
						close();
						return;
					}
					record("potp_login", new JSONObject().put("uid", u.uid));
					send(new Vector<Object>(Arrays.asList(36, data.getString("appName"))));
					break;
				case 321:
					int type = (Integer) cmd.get(1);
					int uid = (Integer) cmd.get(2);
					User who = users.get(uid);
					record("image_version", new JSONObject().put("type", type).put("id", uid));
					if (!holdImageVersions)
						send(new Vector<Object>(Arrays.asList(24, type, uid, type == 1 && who != null ? who.avatarVersion : 0)));
					break;
				case 60:
					record("im_account", new JSONObject().put("type", cmd.get(1)).put("name", cmd.get(2)).put("secret", cmd.get(3)));
					break;
				case 9999:
					send(new Vector<Object>(Arrays.asList(9999)));
					break;
				default:
					record("potp_unknown", new JSONObject().put("cmd", id));
				}
			}
		}

		synchronized void send(Vector<Object> command) {
			try {
				byte[] body = Serializer.dumps(command);
				OutputStream out = socket.getOutputStream();
				out.write(int32(body.length));
				out.write(body);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
			synchronized (clients) {
				clients.remove(this);
			}
		}
	}

	/**
	 * A user of data.json, or one made at login.
	 */
	public static final class User {
		public final int uid;
		public String name;
		public String password;
		public String nickname;
		public int papayas;
		public int avatarVersion;
		public boolean player = true;
		public boolean casual;
		public String secret;
		public String sessionKey;
		public String sessionSecret;
		public String facebookToken;
		public final LinkedHashSet<Integer> friends = new LinkedHashSet<Integer>();
		public final HashMap<String, Integer> scores = new HashMap<String, Integer>();
		public final LinkedHashSet<Integer> unlocks = new LinkedHashSet<Integer>();

		User(JSONObject o) throws JSONException {
			uid = o.getInt("uid");
			name = o.getString("name");
			password = o.getString("password");
			nickname = o.getString("nickname");
			papayas = o.getInt("papayas");
			avatarVersion = o.getInt("avatar_version");
			player = o.optBoolean("player", true);
			secret = "secret-" + name;
			JSONArray f = o.getJSONArray("friends");
			for (int i = 0; i < f.length(); i++)
				friends.add(f.getInt(i));
		}

		User(int uid) {
			this.uid = uid;
			this.nickname = "游客" + uid;
			this.casual = true;
		}
	}
}
