/*
 * Working replacement of Groundy's DownloadUtils, written for this project: downloads a URL into
 * a file on the calling thread, telling a listener the percentage done.
 */
package com.telly.groundy.util;

import android.content.Context;

import com.telly.groundy.GroundyTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtils {

	public interface DownloadProgressListener {
		/** progress is 0 to 100; told only when the server gives the length. */
		void onProgress(String url, int progress);
	}

	/**
	 * Saves the body of a GET of url to file. A status other than 200, or any read error, throws,
	 * and the partial file is deleted.
	 */
	public static void downloadFile(Context context, String url, File file, DownloadProgressListener listener)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			boolean done = false;
			try {
				byte[] buf = new byte[8192];
				long read = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					read += n;
					if (total > 0) {
						int percent = (int) (read * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							listener.onProgress(url, percent);
						}
					}
				}
				done = true;
			} finally {
				in.close();
				out.close();
				if (!done) {
					file.delete();
				}
			}
		} finally {
			conn.disconnect();
		}
	}

	/** A listener that passes the percentage on as the task's progress. */
	public static DownloadProgressListener getDownloadListenerForTask(final GroundyTask task) {
		return new DownloadProgressListener() {
			@Override
			public void onProgress(String url, int progress) {
				task.updateProgress(progress);
			}
		};
	}
}
