/*
 * Working replacement of Tencent XG push's XGPushManager, written for this project: binds an
 * account to the project's own push endpoint and long-polls it for text messages.
 *
 * Transport: the server base URL is the Java system property "gundam.server" (for example
 * "http://127.0.0.1:8080"). registerPush POSTs {server}/xg/register with the form field account;
 * a 200 answer binds, and then a background thread repeats GET {server}/xg/poll?account=ACCOUNT,
 * each answer a JSON array (possibly empty) of {"title","content","customContent"} objects. The
 * server should hold a poll at most 30 seconds; after an error the next poll waits 5 seconds.
 *
 * Every result goes to the app's own XGPushBaseReceiver subclass as a broadcast with action ACTION
 * limited to the app's package; the app's manifest registers the receiver for that action.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class XGPushManager {

	static final String ACTION = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	static final String EXTRA_TYPE = "type";
	static final String EXTRA_ERROR_CODE = "errorCode";
	static final String EXTRA_ACCOUNT = "account";
	static final String EXTRA_TITLE = "title";
	static final String EXTRA_CONTENT = "content";
	static final String EXTRA_CUSTOM_CONTENT = "customContent";
	static final int TYPE_REGISTER = 1;
	static final int TYPE_UNREGISTER = 2;
	static final int TYPE_TEXT = 3;

	/** Register error code when "gundam.server" is not set. */
	static final int ERROR_NO_SERVER = -1;
	/** Register error code when the server could not be reached; otherwise a non-200 status. */
	static final int ERROR_NETWORK = -2;

	private static final String SERVER_PROPERTY = "gundam.server";

	/** The thread polling now; a poller that is no longer this one stops. */
	private static volatile Thread poller;
	private static String pollAccount;

	/** Binds account on a background thread and reports the result to the receiver. */
	public static void registerPush(final Context context, final String account) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String server = System.getProperty(SERVER_PROPERTY);
				int errorCode;
				if (server == null) {
					errorCode = ERROR_NO_SERVER;
				} else {
					try {
						errorCode = postRegister(server, account);
					} catch (IOException e) {
						errorCode = ERROR_NETWORK;
					}
				}
				Intent intent = newIntent(context, TYPE_REGISTER);
				intent.putExtra(EXTRA_ERROR_CODE, errorCode);
				intent.putExtra(EXTRA_ACCOUNT, account);
				context.sendBroadcast(intent);
				if (errorCode == 0) {
					startPolling(context, server, account);
				}
			}
		}, "XGPush.register").start();
	}

	/** Stops polling and reports success to the receiver. */
	public static void unregisterPush(Context context) {
		synchronized (XGPushManager.class) {
			poller = null;
			pollAccount = null;
		}
		Intent intent = newIntent(context, TYPE_UNREGISTER);
		intent.putExtra(EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(intent);
	}

	private static int postRegister(String server, String account) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(server + "/xg/register").openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(("account=" + URLEncoder.encode(account, "UTF-8")).getBytes(StandardCharsets.UTF_8));
			out.close();
			int status = conn.getResponseCode();
			return status == HttpURLConnection.HTTP_OK ? 0 : status;
		} finally {
			conn.disconnect();
		}
	}

	/** Starts a poller for account unless one already runs for it. */
	private static synchronized void startPolling(final Context context, final String server, final String account) {
		if (poller != null && account.equals(pollAccount)) {
			return;
		}
		pollAccount = account;
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				while (poller == Thread.currentThread()) {
					try {
						JSONArray messages = new JSONArray(poll(server, account));
						for (int i = 0; i < messages.length() && poller == Thread.currentThread(); i++) {
							JSONObject m = messages.getJSONObject(i);
							Intent intent = newIntent(context, TYPE_TEXT);
							intent.putExtra(EXTRA_TITLE, m.optString("title"));
							intent.putExtra(EXTRA_CONTENT, m.optString("content"));
							intent.putExtra(EXTRA_CUSTOM_CONTENT, m.optString("customContent"));
							context.sendBroadcast(intent);
						}
					} catch (Exception e) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException stop) {
							return;
						}
					}
				}
			}
		}, "XGPush.poll");
		poller.setDaemon(true);
		poller.start();
	}

	private static String poll(String server, String account) throws IOException {
		URL url = new URL(server + "/xg/poll?account=" + URLEncoder.encode(account, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			conn.disconnect();
		}
	}

	private static Intent newIntent(Context context, int type) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_TYPE, type);
		return intent;
	}
}
