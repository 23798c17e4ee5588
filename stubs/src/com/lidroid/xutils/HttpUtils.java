/*
 * Working replacement of xUtils' HttpUtils, written for this project: sends a RequestParams body
 * with java.net.HttpURLConnection. send() works on a background thread and calls the
 * RequestCallBack on the Android main thread; sendSync() works on the calling thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	private static final int CONNECT_TIMEOUT = 15000;
	/** Upload progress is passed on at most this often, in milliseconds, plus once at the end. */
	private static final long PROGRESS_INTERVAL = 200;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int soTimeout = 15000;

	/** Read timeout of the answer, in milliseconds. */
	public HttpUtils configSoTimeout(int timeout) {
		this.soTimeout = timeout;
		return this;
	}

	/** Sends the request and returns the answer, whatever its status; throws when none came. */
	public ResponseStream sendSync(HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			return new ResponseStream(open(method, url, params, null));
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	/**
	 * Sends the request on a background thread. A 2xx answer reaches onSuccess with the body as
	 * text; another status or a connection error reaches onFailure.
	 */
	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						callBack.onStart();
					}
				});
				try {
					ResponseStream response = new ResponseStream(open(method, url, params, callBack));
					final int status = response.getStatusCode();
					final String body = response.readString();
					post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							if (status / 100 == 2) {
								callBack.onSuccess(new ResponseInfo<T>((T) body));
							} else {
								String msg = "HTTP " + status + (body.isEmpty() ? "" : ": " + body);
								callBack.onFailure(new HttpException(msg), msg);
							}
						}
					});
				} catch (final IOException e) {
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
						}
					});
				}
			}
		}, "HttpUtils.send").start();
	}

	private void post(Runnable r) {
		mainHandler.post(r);
	}

	/** Opens the connection and writes the body; progress goes to callBack when it is given. */
	private HttpURLConnection open(HttpMethod method, String url, RequestParams params,
			final RequestCallBack<?> callBack) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(soTimeout);
		conn.setRequestMethod(method.name());
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", params.getContentType());
		conn.setFixedLengthStreamingMode(params.getContentLength());
		OutputStream out = conn.getOutputStream();
		try {
			params.writeTo(out, new RequestParams.WriteListener() {
				private long lastReport;

				@Override
				public void onWritten(final long total, final long current) {
					long now = System.currentTimeMillis();
					if (callBack == null || (current < total && now - lastReport < PROGRESS_INTERVAL)) {
						return;
					}
					lastReport = now;
					post(new Runnable() {
						@Override
						public void run() {
							callBack.onLoading(total, current, true);
						}
					});
				}
			});
		} finally {
			out.close();
		}
		return conn;
	}
}
