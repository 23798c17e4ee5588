// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldara.gundam.util.MD5;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's server, which cannot be had: an HTTP server on this machine that checks
 * each request's signature as the app's SaniiRequest makes it (userId, _sf, _st, with the token it
 * issued at login or "noToken"), keeps its state in memory ({@link Data}) and answers in the JSON
 * shape the app reads: {"resultCode": n, "resultMessage": "...", "data": ...}, n > 0 on success.
 * Each group of calls registers itself from its own class (see {@link #Backend(int)}).
 * It also stores uploaded images and serves them under the URL that SaniiAPI.getUrlByImageKey
 * makes from the key it returned.
 *
 * Start it with: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=backend.Backend -Dexec.args=8080
 */
public class Backend {

	/** Code the app treats as "signed in elsewhere". */
	public static final int TOKEN_ERROR = -10008;
	public static final String NO_TOKEN = "noToken";

	public interface Call {
		/** Returns the "data" of the answer: a JSONObject, JSONArray, String, number or null. */
		Object call(Req req) throws Exception;
	}

	/** An answer with a code of its own, such as -20005 "原密码错误". */
	public static class Failure extends Exception {
		final int code;

		public Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its fields, uploaded files and the signed-in user. */
	public static class Req {
		public final Map<String, String> params = new HashMap<>();
		public final Map<String, byte[]> files = new HashMap<>();
		public long userId;
		public JSONObject user;

		public String str(String name) throws Failure {
			String value = params.get(name);
			if (value == null) {
				throw new Failure(-10001, "缺少参数 " + name);
			}
			return value;
		}

		public String opt(String name) {
			return params.get(name);
		}

		public long num(String name) throws Failure {
			try {
				return Long.parseLong(str(name).trim());
			} catch (NumberFormatException e) {
				throw new Failure(-10001, "参数有误 " + name);
			}
		}

		public long num(String name, long fallback) throws Failure {
			String value = opt(name);
			return value == null || value.trim().isEmpty() || value.equals("null") ? fallback : num(name);
		}
	}

	/** Adds what one area reports to a user's heartbeat (user/heartbeat). */
	public interface HeartbeatPart {
		void add(Req req, JSONObject heartbeat) throws Exception;
	}

	public final Data data = new Data();
	final List<HeartbeatPart> heartbeatParts = new ArrayList<>();
	private final Map<String, Call> calls = new HashMap<>();
	private final Set<String> openCalls = new HashSet<>();
	private final Set<String> unsignedCalls = new HashSet<>();
	final HttpServer server;

	public Backend(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		AccountCalls.register(this);
		ImageCalls.register(this);
		PushCalls.register(this);
		PostCalls.register(this);
		CommentCalls.register(this);
		DimensionCalls.register(this);
		UserCalls.register(this);
		NoticeCalls.register(this);
		ProductionCalls.register(this);
		QuestionCalls.register(this);
	}

	public static void main(String[] args) throws Exception {
		Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("backend stand-in at " + backend.url());
	}

	public Backend start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** The value for the app's "gundam.server" setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** A call signed with the token the user got at login. */
	public void on(String path, Call call) {
		calls.put(path, call);
	}

	public void onHeartbeat(HeartbeatPart part) {
		heartbeatParts.add(part);
	}

	/** A call signed with "noToken", made before a session exists. */
	public void onOpen(String path, Call call) {
		calls.put(path, call);
		openCalls.add(path);
	}

	/**
	 * A call made before a session exists that the app nevertheless signs with whatever token it
	 * holds (none, or a signed-out user's): its signature cannot be checked.
	 */
	public void onUnsigned(String path, Call call) {
		calls.put(path, call);
		unsignedCalls.add(path);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			// a path the app writes with a leading slash ("//production/lib/all") parses as an authority and a path
			String authority = exchange.getRequestURI().getAuthority();
			String path = ((authority == null ? "" : authority) + exchange.getRequestURI().getPath()).replaceAll("^/+", "");
			if (path.startsWith("image/") && "GET".equals(exchange.getRequestMethod()) && !calls.containsKey(path)) {
				byte[] image = ImageCalls.image(data, path);
				send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
				return;
			}
			byte[] page = "GET".equals(exchange.getRequestMethod()) && !calls.containsKey(path) ? page(path) : null;
			if (page != null) {
				send(exchange, 200, page);
				return;
			}
			Req req = new Req();
			readParams(exchange.getRequestURI().getRawQuery(), req.params);
			byte[] body = readAll(exchange.getRequestBody());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.read(body, type, req);
			} else {
				readParams(new String(body, StandardCharsets.UTF_8), req.params);
			}
			JSONObject answer = new JSONObject();
			try {
				Call call = calls.get(path);
				if (call == null) {
					throw new Failure(-10404, "未知接口 " + path);
				}
				authenticate(path, req);
				Object result = call.call(req);
				answer.put("resultCode", 1).put("resultMessage", "成功").putOpt("data", result);
			} catch (Failure f) {
				answer.put("resultCode", f.code).put("resultMessage", f.getMessage());
			}
			send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The plain web page of a work at its share address (shareKey, "share/production/" + id) or at
	 * its event's activityPath (QuestionCalls.answerConfig), or null.
	 */
	private byte[] page(String path) {
		for (JSONObject work : data.productions.values()) {
			if (path.equals("share/production/" + work.optLong("id")) || ("/" + path).equals(work.optString("activityPath"))) {
				return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + work.optString("name")
						+ "</title></head><body><h1>" + work.optString("name") + "</h1><p>" + work.optString("introduction")
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** Checks _st = md5("userId" + userId + each further field of _sf with its value + token + _sf). */
	private void authenticate(String path, Req req) throws Failure {
		String fields = req.str("_sf");
		req.userId = req.num("userId");
		if (unsignedCalls.contains(path)) {
			return;
		}
		String token = openCalls.contains(path) ? NO_TOKEN : data.tokens.get(req.userId);
		if (token == null) {
			throw new Failure(TOKEN_ERROR, "请重新登录");
		}
		StringBuilder signed = new StringBuilder();
		for (String field : fields.split(";")) {
			signed.append(field).append(req.params.get(field));
		}
		signed.append(token).append(fields);
		if (!MD5.md5(signed.toString()).equalsIgnoreCase(req.str("_st"))) {
			throw new Failure(openCalls.contains(path) ? -10002 : TOKEN_ERROR, "签名有误");
		}
		req.user = data.users.get(req.userId);
	}

	private static void readParams(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String value = pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (IllegalArgumentException e) {
					// A value that is not valid percent-encoding is kept as it came.
				}
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), value);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", status == 200 && body.length > 0 && body[0] == '{' ? "application/json; charset=utf-8"
				: body.length > 0 && body[0] == '<' ? "text/html; charset=utf-8" : "application/octet-stream");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A JSON array of the given objects. */
	public static JSONArray array(Iterable<JSONObject> items) {
		JSONArray array = new JSONArray();
		for (JSONObject item : items) {
			array.put(item);
		}
		return array;
	}
}
