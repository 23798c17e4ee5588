package com.zaldara.cim.client;

import android.os.Handler;
import android.os.Looper;

import com.zaldara.cim.nio.mutual.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push-chat client: one connection, for one account, to the chat server named by the setting
 * "gundam.server". The connection is a long poll, GET {server}/cim/poll?account=ACCOUNT, each
 * answer a JSON array of messages; every message reaches the listener on the main thread.
 * Connecting again replaces the listener and the account; after an error the next poll waits.
 * A line that a poll took after its connection closed goes to the next connection of its account.
 */
public class CIMPushManager {

	private static final Handler main = new Handler(Looper.getMainLooper());
	/** The thread polling now; a poller that is no longer this one stops. */
	private static volatile Thread connection;
	/** The account and listener of the connection whose first poll has answered; null when none stands. */
	private static String standingAccount;
	private static OnCIMMessageListener standingListener;
	/** Lines that a poll took after its connection closed, by account, kept for its next connection. */
	private static final Map<String, List<Message>> unclaimed = new HashMap<String, List<Message>>();

	public static synchronized void connect(final String account, final OnCIMMessageListener listener) {
		final String server = System.getProperty("gundam.server");
		if (server == null) {
			listener.onConnectionStatus(false);
			return;
		}
		standingAccount = null;
		connection = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean connected = false;
				while (connection == Thread.currentThread()) {
					try {
						final JSONArray messages = new JSONArray(poll(server, account));
						if (!connected) {
							connected = true;
							deliver(account, listener, null);
						}
						for (int i = 0; i < messages.length(); i++) {
							deliver(account, listener, message(messages.getJSONObject(i)));
						}
					} catch (Exception e) {
						try {
							Thread.sleep(2000);
						} catch (InterruptedException stop) {
							return;
						}
					}
				}
			}
		}, "CIM.poll");
		connection.setDaemon(true);
		connection.start();
	}

	/** Closes the connection; a line that the poll under way takes is kept for the next connection. */
	public static synchronized void disconnect(OnCIMMessageListener listener) {
		if (connection != null) {
			connection = null;
			standingAccount = null;
			listener.onConnectionClosed();
		}
	}

	/** A message, or with null the news that the connection stands. */
	private static void deliver(final String account, final OnCIMMessageListener listener, final Message message) {
		final Thread poller = Thread.currentThread();
		main.post(new Runnable() {
			@Override
			public void run() {
				if (connection != poller) {
					if (message != null) {
						if (!unclaimed.containsKey(account)) {
							unclaimed.put(account, new ArrayList<Message>());
						}
						unclaimed.get(account).add(message);
						handOn();
					}
					return;
				}
				if (message == null) {
					standingAccount = account;
					standingListener = listener;
					listener.onConnectionSucceed();
					listener.onConnectionStatus(true);
					handOn();
				} else {
					listener.onMessageReceived(message);
				}
			}
		});
	}

	/** Gives the standing connection the lines kept for its account. */
	private static void handOn() {
		List<Message> kept = standingAccount == null ? null : unclaimed.remove(standingAccount);
		for (int i = 0; kept != null && i < kept.size(); i++) {
			standingListener.onMessageReceived(kept.get(i));
		}
	}

	private static Message message(JSONObject json) {
		Message message = new Message();
		message.setId(json.optString("id"));
		message.setType(json.optString("type"));
		message.setTitle(json.optString("title"));
		message.setContent(json.optString("content"));
		message.setSender(json.optString("sender"));
		message.setReceiver(json.optString("receiver"));
		message.setTimestamp(json.optLong("timestamp"));
		return message;
	}

	private static String poll(String server, String account) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server + "/cim/poll?account="
				+ URLEncoder.encode(account, "UTF-8")).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
