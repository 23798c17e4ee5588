package com.zaldara.gundam.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zaldara.gundam.enums.ImageExtentionEnum;
import com.zaldara.gundam.network.SaniiAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers for local files, bitmaps and image keys.
 * <p>
 * An image key is laid out as RR DDDDDD NAME EE: RR is width*100/height in two base-36 digits
 * (for example "46" is 150, a 3:2 picture), DDDDDD the three two-character directories of the
 * image URL, NAME the image id in decimal digits (zero-padded to at least 4) and EE the
 * extension code of ImageExtentionEnum.
 */
public class ImageUtil {

	/** GIF files larger than this are not accepted for upload. */
	public static final long MAX_GIF_FILE_SIZE = 2 * 1024 * 1024;

	/** A picture whose width*100/height is at most this counts as a long picture. */
	public static final int LONG_IMAGE_MAX_RATIO = 33;

	/** Longest side an uploaded picture is decoded to. */
	public static final int UPLOAD_MAX_SIDE = 1280;

	/** Bitmaps shown in an ImageView are kept within the usual GL texture limit. */
	private static final int MAX_TEXTURE_SIDE = 4096;

	public static long convertKey2Id(String imageKey) {
		return Long.parseLong(imageKey.substring(8, imageKey.length() - 2));
	}

	public static int convertKey2SizeRatio(String imageKey) {
		return Integer.parseInt(imageKey.substring(0, 2), 36);
	}

	public static boolean isLong(String imageKey) {
		return convertKey2SizeRatio(imageKey) <= LONG_IMAGE_MAX_RATIO;
	}

	/**
	 * True for a file path ending in ".gif" (any case) and for an image key with the GIF extension
	 * code.
	 */
	public static boolean isGIF(String pathOrKey) {
		return pathOrKey.toLowerCase().endsWith(".gif")
				|| ImageExtentionEnum.GIF.getExtention().equals(SaniiAPI.getExtentionByImageKey(pathOrKey));
	}

	/** Reads the file header: GIF files start with "GIF". */
	public static boolean isGifFile(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			byte[] head = new byte[3];
			return in.read(head) == 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F';
		} catch (IOException e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** True when the file is no larger than MAX_GIF_FILE_SIZE. */
	public static boolean checkImageFileSize(String filePath) {
		return new File(filePath).length() <= MAX_GIF_FILE_SIZE;
	}

	/** PNG for a ".png" path (any case), JPEG for everything else. */
	public static Bitmap.CompressFormat getFormatByUri(String path) {
		if (path.toLowerCase().endsWith(".png")) {
			return Bitmap.CompressFormat.PNG;
		}
		return Bitmap.CompressFormat.JPEG;
	}

	/**
	 * Decodes the file, sub-sampled by a power of two so that neither side is larger than maxSide.
	 * A maxSide of 0 or less decodes at full size. Returns null when the file is not an image.
	 */
	public static Bitmap compressBitmapFromFile(String path, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (maxSide > 0) {
			int side = Math.max(options.outWidth, options.outHeight);
			while (side / sampleSize > maxSide) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Encodes a picture file for upload: decoded to at most UPLOAD_MAX_SIDE, then written in the
	 * file's format with quality lowered in steps of 10 until it fits maxKB. A maxKB of 0 or less
	 * keeps quality 100.
	 */
	public static ByteArrayOutputStream compressImageFromFile(String filePath, int maxKB) {
		Bitmap bitmap = compressBitmapFromFile(filePath, UPLOAD_MAX_SIDE);
		try {
			return compress(bitmap, maxKB, getFormatByUri(filePath));
		} finally {
			bitmap.recycle();
		}
	}

	/**
	 * Re-encodes the bitmap in format, lowering quality in steps of 10 until it fits maxKB, and
	 * returns the decoded result.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxKB, Bitmap.CompressFormat format) {
		byte[] bytes = compress(bitmap, maxKB, format).toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private static ByteArrayOutputStream compress(Bitmap bitmap, int maxKB, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(format, quality, out);
		while (maxKB > 0 && out.size() / 1024 > maxKB && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(format, quality, out);
		}
		return out;
	}

	/** JPEG bytes of the bitmap at the given quality. */
	public static byte[] bitmap2bytes(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	public static Bitmap backgroundFromBytes(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * The drawable's own bitmap for a BitmapDrawable; otherwise the drawable is drawn onto a new
	 * bitmap of its intrinsic size (at least 1x1).
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Scales a bitmap down, keeping its ratio, when a side is over the texture limit an ImageView
	 * can draw; smaller bitmaps are returned as they are.
	 */
	public static Bitmap getAdaptBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.max(width, height);
		if (side <= MAX_TEXTURE_SIDE) {
			return bitmap;
		}
		float scale = (float) MAX_TEXTURE_SIDE / side;
		return Bitmap.createScaledBitmap(bitmap, Math.max((int) (width * scale), 1),
				Math.max((int) (height * scale), 1), true);
	}

	public static DisplayImageOptions getImageDisplayOptions(boolean cacheInMemory, boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(cacheInMemory)
				.cacheOnDisk(cacheOnDisk)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** Accepts directories that are not hidden. */
	public static FileFilter getDirectoryFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory() && !file.isHidden();
			}
		};
	}

	/** Accepts files whose extension (any case) is one of ImageExtentionEnum. */
	public static FileFilter getImageFileFilter() {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && isImageFileName(file.getName());
			}
		};
	}

	/** Accepts what either getDirectoryFileFilter or getImageFileFilter accepts. */
	public static FileFilter getImageAndDirectoryFileFilter() {
		final FileFilter directoryFilter = getDirectoryFileFilter();
		final FileFilter imageFilter = getImageFileFilter();
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return directoryFilter.accept(file) || imageFilter.accept(file);
			}
		};
	}

	private static boolean isImageFileName(String name) {
		int dot = name.lastIndexOf('.');
		return dot >= 0 && ImageExtentionEnum.contain(name.substring(dot + 1).toLowerCase());
	}
}
