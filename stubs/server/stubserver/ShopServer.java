// Stand-in for the tea shop's HTTP server, which cannot be had: a small working server on the
// loopback address (JDK com.sun.net.httpserver), state in memory, catalogue seeded from the files in seed/
// beside this file. Every URL string in res/values points here. Run on its own with
// `mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.ShopServer`.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {

	/** One action of the api: gets the decoded params, returns the reply (JSONObject or String). */
	public interface Api {
		Object handle(Map<String, String> p) throws Exception;
	}

	/** An action for a logged-in user: gets the uid param's user and the params. */
	public interface UserApi {
		Object handle(Integer uid, Map<String, String> p) throws Exception;
	}

	/** A static resource: gets the path after its prefix and the params. */
	public interface Page {
		Object handle(String rest, Map<String, String> p) throws Exception;
	}

	public static final int PORT = Integer.getInteger("shop.port", 18890);
	/** The app key that CommonUtils signs with. */
	static final String SIGN_KEY = "pelritra_tea";

	private static ShopServer running;

	public final JSONObject seed;
	/** Users by uid; each a JSONObject as the account screens read it. */
	public final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	/** Everything a user keeps (cart, orders, favourites, ...), by uid then by kind. */
	private final Map<Integer, Map<String, JSONArray>> store = new HashMap<Integer, Map<String, JSONArray>>();
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Map<String, Page> pages = new LinkedHashMap<String, Page>();
	/** The pictures users uploaded, by their name under /img/. */
	final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();
	/** For a test: the code the next call of an action ("c/a") fails with; 500 fails it with an HTTP error. */
	public final Map<String, Integer> failNext = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
	private int nextId = 1000;
	private HttpServer http;

	public ShopServer() throws Exception {
		seed = new JSONObject();
		File[] files = new File(System.getProperty("shop.seed", "stubs/server/stubserver/seed")).listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			merge(seed, new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
		}
		JSONArray seedUsers = seed.optJSONArray("users");
		for (int i = 0; seedUsers != null && i < seedUsers.length(); i++) {
			JSONObject u = seedUsers.getJSONObject(i);
			users.put(u.getInt("uid"), u);
		}
		JSONObject keeps = seed.optJSONObject("kept");
		for (java.util.Iterator<String> id = keeps == null ? null : keeps.keys(); id != null && id.hasNext();) {
			String uid = id.next();
			JSONObject kinds = keeps.getJSONObject(uid);
			for (java.util.Iterator<String> k = kinds.keys(); k.hasNext();) {
				String kind = k.next();
				JSONArray rows = kinds.getJSONArray(kind);
				for (int j = 0; j < rows.length(); j++) {
					kept(Integer.parseInt(uid), kind).put(rows.get(j));
				}
			}
		}
		HomeApi.register(this);
		FindApi.register(this);
		GoodsApi.register(this);
		AccountApi.register(this);
		PersonalApi.register(this);
		CartApi.register(this);
		OrderApi.register(this);
		ArticleApi.register(this);
		TeaHouseApi.register(this);
		WaterApi.register(this);
	}

	/** Starts the shared server once (tests and the start call this); state stays between calls. */
	public static synchronized ShopServer start() throws Exception {
		if (running == null) {
			ShopServer s = new ShopServer();
			// another run on this machine may hold the port for a while: wait for it
			for (int tries = 0;; tries++) {
				try {
					s.listen();
					break;
				} catch (java.net.BindException e) {
					if (tries == 1200) {
						throw e;
					}
					Thread.sleep(500);
				}
			}
			running = s;
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("shop server stand-in on http://127.0.0.1:" + PORT + "/");
	}

	void listen() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	/** Seed files are merged: objects key by key, lists one after the other. */
	private static void merge(JSONObject into, JSONObject from) throws Exception {
		for (java.util.Iterator<String> k = from.keys(); k.hasNext();) {
			String key = k.next();
			Object have = into.opt(key), add = from.get(key);
			if (have instanceof JSONObject && add instanceof JSONObject) {
				merge((JSONObject) have, (JSONObject) add);
			} else if (have instanceof JSONArray && add instanceof JSONArray) {
				for (int i = 0; i < ((JSONArray) add).length(); i++) {
					((JSONArray) have).put(((JSONArray) add).get(i));
				}
			} else {
				into.put(key, add);
			}
		}
	}

	public void api(String c, String a, Api api) {
		apis.put(c + "/" + a, api);
	}

	/** An action for a logged-in user: without a known uid it answers -1 请先登录. */
	public void userApi(String c, String a, UserApi api) {
		api(c, a, p -> {
			Integer uid = HomeApi.uid(this, p);
			return uid == null ? fail(-1, "请先登录") : api.handle(uid, p);
		});
	}

	public void page(String prefix, Page page) {
		pages.put(prefix, page);
	}

	public synchronized int newId() {
		return ++nextId;
	}

	/** The list of one kind that a user keeps, made on first use. */
	public synchronized JSONArray kept(int uid, String kind) {
		Map<String, JSONArray> m = store.get(uid);
		if (m == null) {
			store.put(uid, m = new HashMap<String, JSONArray>());
		}
		JSONArray list = m.get(kind);
		if (list == null) {
			m.put(kind, list = new JSONArray());
		}
		return list;
	}

	public static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("code", 1).put("msg", "成功").put("data", data == null ? "" : data);
	}

	public static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** Placeholder image address served by this server. */
	public static String img(String name) {
		return "http://127.0.0.1:" + PORT + "/img/" + name + ".png";
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		int status = 200;
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getQuery();
			byte[] raw = readAll(ex.getRequestBody());
			String contentType = ex.getRequestHeaders().getFirst("Content-Type");
			List<String[]> pairs = pairs(query);
			Map<String, String> p = new HashMap<String, String>();
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				parts(raw, contentType.substring(contentType.indexOf("boundary=") + 9), pairs, p);
			} else {
				pairs.addAll(pairs(new String(raw, StandardCharsets.UTF_8).trim()));
			}
			for (String[] kv : pairs) {
				p.put(kv[0], kv[2]);
			}
			Object reply;
			if (path.startsWith("/img/")) {
				String name = path.substring(5);
				body = uploads.containsKey(name) ? uploads.get(name) : Images.png(name);
				type = "image/png";
				reply = null;
			} else if (path.equals("/api.php")) {
				reply = call(p, pairs);
				body = null;
			} else {
				reply = null;
				body = null;
				for (Map.Entry<String, Page> e : pages.entrySet()) {
					if (path.startsWith(e.getKey())) {
						reply = e.getValue().handle(path.substring(e.getKey().length()), p);
						break;
					}
				}
				if (reply == null) {
					status = 404;
					reply = "not found";
				}
			}
			if (body == null) {
				if (reply instanceof String && ((String) reply).startsWith("<")) {
					type = "text/html; charset=utf-8";
				}
				body = reply.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object call(Map<String, String> p, List<String[]> pairs) throws Exception {
		Api api = apis.get(p.get("c") + "/" + p.get("a"));
		if (api == null) {
			return fail(-1, "未知接口 " + p.get("c") + "/" + p.get("a"));
		}
		if (p.containsKey("sign") && !p.get("sign").equals(sign(pairs))) {
			return fail(-1, "签名错误");
		}
		Integer failing = failNext.remove(p.get("c") + "/" + p.get("a"));
		if (failing != null && failing == 500) {
			throw new IOException("failed for a test");
		} else if (failing != null) {
			return fail(failing, "测试失败");
		}
		return api.handle(p);
	}

	/**
	 * The signature as the app makes it: the params but c, a and sign, as they were put (values
	 * unencoded), ordered by key and joined with &amp;, then MD5 in lower-case hex of that text
	 * followed by the app key.
	 */
	static String sign(List<String[]> pairs) throws Exception {
		List<String> signed = new ArrayList<String>();
		for (String[] kv : pairs) {
			if (!kv[0].equals("c") && !kv[0].equals("a") && !kv[0].equals("sign")) {
				signed.add(kv[0] + "=" + kv[1]);
			}
		}
		Collections.sort(signed, (x, y) -> x.substring(0, x.indexOf('=')).compareTo(y.substring(0, y.indexOf('='))));
		byte[] d = MessageDigest.getInstance("MD5").digest(
				(String.join("&", signed) + SIGN_KEY).getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : d) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Splits k=v&amp;k=v as the app puts it: raw, unencoded values (a GET line's quoting is undone
	 * before). Each pair is {key, value as sent, value}.
	 */
	static List<String[]> pairs(String s) throws Exception {
		List<String[]> out = new ArrayList<String[]>();
		if (s == null || s.isEmpty()) {
			return out;
		}
		for (String part : s.split("&")) {
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			String value;
			try {
				value = URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
			} catch (IllegalArgumentException e) {
				value = v;
			}
			out.add(new String[] { k, v, value });
		}
		return out;
	}

	/**
	 * Splits a multipart/form-data body: text parts join the pairs (and so the signed set), file
	 * parts go to files only, their bytes kept as ISO-8859-1 text.
	 */
	static void parts(byte[] body, String boundary, List<String[]> pairs, Map<String, String> files) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.substring(0, head).contains("filename=")) {
				files.put(name.group(1), value);
			} else {
				value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				pairs.add(new String[] { name.group(1), value, value });
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
