// Part of the server stand-in (stubs/backend): the app's server cannot be had, so this answers its calls on this machine.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The push service's side, for the push library's replacement in stubs/src (com.tencent.android.tpush):
 * POST xg/register (field account) opens a queue for an account, GET xg/poll?account=A answers
 * the queued text messages as a JSON array of {"title","content","customContent"}, waiting a
 * little while none is queued.
 */
public class PushCalls {

	private static final Map<String, BlockingQueue<JSONObject>> queues = new ConcurrentHashMap<>();

	static void register(Backend backend) {
		backend.server.createContext("/xg/", PushCalls::handle);
	}

	/** Queues a text message for an account; it reaches the app's MessageReceiver.onTextMessage. */
	public static void push(String account, String title, String content, String customContent) throws JSONException {
		queue(account).add(new JSONObject().put("title", title).put("content", content).put("customContent", customContent));
	}

	private static BlockingQueue<JSONObject> queue(String account) {
		return queues.computeIfAbsent(account, a -> new LinkedBlockingQueue<JSONObject>());
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(Backend.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String fields = query != null ? query : body;
		String account = URLDecoder.decode(fields.replaceAll(".*account=([^&]*).*", "$1"), "UTF-8");
		JSONArray answer = new JSONArray();
		if (exchange.getRequestURI().getPath().endsWith("/poll")) {
			try {
				JSONObject message = queue(account).poll(2, TimeUnit.SECONDS);
				for (; message != null; message = queue(account).poll()) {
					answer.put(message);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} else {
			queue(account);
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
