/*
 * Turns a Serializable object into a URL-encoded string, and back, using Java object
 * serialization. Bytes map one-to-one to chars through ISO-8859-1, which round-trips every byte
 * value. URL encoding then limits the text to ASCII. deserialize expects a string made by
 * serialize. Stream failures surface as IllegalArgumentException, and unknown classes as
 * IllegalStateException.
 */
package com.zaldara.gundam.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SerializationUtil {

	public static String serialize(Object obj) {
		String str = null;
		byte[] bt = serialize2byte(obj);
		try {
			str = new String(bt, "ISO-8859-1");// 将字节数组转换成字符串，参数"ISO-8859-1"是让输出的字符串为原始数据字符串
			str = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static Object deserialize(String str) {
		Object obj = null;
		try {
			str = URLDecoder.decode(str, "UTF-8");
			// ISO-8859-1 maps each char below 256 back to the same byte, which undoes the
			// conversion done in serialize.
			byte[] bt = str.getBytes("ISO-8859-1");// 将字符串还原成字节数组，
			obj = deserialize(bt);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return obj;
	}

	private static byte[] serialize2byte(Object object) {
		if (object == null) {
			return null;
		}
		ObjectOutputStream oos = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.flush();
			// The stream is flushed before toByteArray so that buffered block data reaches the
			// array.
			return baos.toByteArray();
		} catch (IOException ex) {
			throw new IllegalArgumentException("Failed to serialize object of type: "
					+ object.getClass(), ex);
		} finally {
			if (oos != null)
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	private static Object deserialize(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			return ois.readObject();
		} catch (IOException ex) {
			throw new IllegalArgumentException("Failed to deserialize object", ex);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException("Failed to deserialize object type", ex);
		} finally {
			if (ois != null)
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
