/*
 * Copies one file byte for byte to a new path and does nothing when the source does not exist. Any
 * failure while opening, reading or writing is rethrown as a RuntimeException. Both streams are
 * closed in finally, however the copy ends.
 */
package com.zaldara.gundam.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            准备复制的文件源
	 * @param newPath
	 *            拷贝到新绝对路径带文件名
	 */
	public static void copyFile(String oldPath, String newPath) {
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				inStream = new FileInputStream(oldPath);
				// Opening the output creates the target file, or truncates it if it already
				// exists.
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread;
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally {
			if (inStream != null)
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fs != null)
				try {
					fs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
