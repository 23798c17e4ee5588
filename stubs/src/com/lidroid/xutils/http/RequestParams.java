/*
 * Working replacement of xUtils' RequestParams, written for this project: the body fields of a
 * request. With only text fields the body is application/x-www-form-urlencoded; once a stream or
 * file is added it is multipart/form-data, with text fields as plain parts and each stream or
 * file as a part with a filename (the file's own name, or the field name for a stream) and
 * Content-Type application/octet-stream (for a file, the type guessed from its name when known).
 * Fields are sent in the order they were added.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private static final String CRLF = "\r\n";

	/** Told how many body bytes have been written; used by HttpUtils for upload progress. */
	public interface WriteListener {
		void onWritten(long total, long current);
	}

	private static class Part {
		final String name;
		final String value;
		final InputStream stream;
		final File file;
		final long length;
		final String fileName;
		final String mimeType;

		Part(String name, String value, InputStream stream, File file, long length, String fileName, String mimeType) {
			this.name = name;
			this.value = value;
			this.stream = stream;
			this.file = file;
			this.length = length;
			this.fileName = fileName;
			this.mimeType = mimeType;
		}

		boolean isText() {
			return stream == null && file == null;
		}
	}

	private final List<Part> parts = new ArrayList<Part>();
	private final String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime());
	private boolean multipart;

	public void addBodyParameter(String name, String value) {
		parts.add(new Part(name, value == null ? "" : value, null, null, 0, null, null));
	}

	/** length is the number of bytes the stream holds; they are all sent. */
	public void addBodyParameter(String name, InputStream stream, long length) {
		parts.add(new Part(name, null, stream, null, length, name, "application/octet-stream"));
		multipart = true;
	}

	public void addBodyParameter(String name, File file) {
		String mime = URLConnection.guessContentTypeFromName(file.getName());
		parts.add(new Part(name, null, null, file, file.length(), file.getName(),
				mime != null ? mime : "application/octet-stream"));
		multipart = true;
	}

	/** The Content-Type header of the body. */
	public String getContentType() {
		return multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The exact number of bytes writeTo writes. */
	public long getContentLength() throws IOException {
		if (!multipart) {
			return urlEncoded().length;
		}
		long total = closing().length;
		for (Part part : parts) {
			total += header(part).length + (part.isText() ? utf8(part.value).length : part.length) + 2;
		}
		return total;
	}

	/** Writes the body, telling the listener after each chunk. */
	public void writeTo(OutputStream out, WriteListener listener) throws IOException {
		long total = getContentLength();
		if (!multipart) {
			out.write(urlEncoded());
			listener.onWritten(total, total);
			return;
		}
		long written = 0;
		byte[] buf = new byte[8192];
		for (Part part : parts) {
			byte[] head = header(part);
			out.write(head);
			written += head.length;
			if (part.isText()) {
				byte[] value = utf8(part.value);
				out.write(value);
				written += value.length;
			} else {
				InputStream in = part.file != null ? new FileInputStream(part.file) : part.stream;
				try {
					long left = part.length;
					int n;
					while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
						out.write(buf, 0, n);
						left -= n;
						written += n;
						listener.onWritten(total, written);
					}
					if (left > 0) {
						throw new IOException("Stream for " + part.name + " ended " + left + " bytes early");
					}
				} finally {
					in.close();
				}
			}
			out.write(utf8(CRLF));
			written += 2;
		}
		out.write(closing());
		listener.onWritten(total, total);
	}

	private byte[] header(Part part) {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append(CRLF);
		sb.append("Content-Disposition: form-data; name=\"").append(part.name).append('"');
		if (!part.isText()) {
			sb.append("; filename=\"").append(part.fileName).append('"').append(CRLF);
			sb.append("Content-Type: ").append(part.mimeType);
		}
		sb.append(CRLF).append(CRLF);
		return utf8(sb.toString());
	}

	private byte[] closing() {
		return utf8("--" + boundary + "--" + CRLF);
	}

	private byte[] urlEncoded() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Part part : parts) {
			if (out.size() > 0) {
				out.write('&');
			}
			out.write(utf8(URLEncoder.encode(part.name, "UTF-8") + "=" + URLEncoder.encode(part.value, "UTF-8")));
		}
		return out.toByteArray();
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
