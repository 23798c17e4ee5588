package com.zaldara.gundam.spansupport;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image span for an image held at a URL. The span takes a fixed box from the start, the given
 * width and height scaled down to fit maxSize on each side, so the text does not reflow when the
 * image arrives. The box stays empty until ImageLoader delivers the bitmap, which is then drawn
 * stretched to the box and the TextView is redrawn.
 */
public class URLImageSpan extends ImageSpan {

	/**
	 * Largest side of the image box in pixels (200dp); also the box size when a tag gives none.
	 */
	public static int maxSize = (int) (200 * Resources.getSystem().getDisplayMetrics().density + 0.5f);

	public URLImageSpan(String url, final TextView textView, int width, int height) {
		super(new URLDrawable(), url);
		final URLDrawable drawable = (URLDrawable) getDrawable();
		if (width > maxSize || height > maxSize) {
			float scale = Math.min((float) maxSize / width, (float) maxSize / height);
			width = Math.max(1, (int) (width * scale));
			height = Math.max(1, (int) (height * scale));
		}
		drawable.setBounds(0, 0, width, height);
		ImageLoader.getInstance().loadImage(url, new ImageSize(width, height), new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				drawable.bitmap = loadedImage;
				textView.invalidate();
			}
		});
	}

	/**
	 * Drawable that paints the loaded bitmap over its bounds, or nothing before it is loaded.
	 */
	static class URLDrawable extends Drawable {

		Bitmap bitmap;

		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		@Override
		public void draw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, getBounds(), paint);
			}
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
			paint.setColorFilter(colorFilter);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
}
