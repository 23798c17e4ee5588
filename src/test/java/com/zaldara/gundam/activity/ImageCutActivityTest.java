/*
 * One Robolectric test for the crop screen. It writes a 300 by 200 PNG to a temp file and opens
 * the screen with that path and rangeType 0. Pressing choose must finish the screen with result
 * code 2 and a "data" extra holding the cropped picture as bytes. Decoding those bytes must give a
 * square.
 */
package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaldara.gundam.R;
import com.zaldara.gundam.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImageCutActivityTest {

	@Test
	public void choosingReturnsTheCroppedSquareAsBytes() throws Exception {
		File photo = File.createTempFile("photo", ".png");
		// The source is deliberately not square, so a square result shows the picture was cropped
		// rather than passed through.
		Files.write(photo.toPath(), TestBackend.png(300, 200));
		// As StartActivityManager.startImageCutActivity starts it.
		ImageCutActivity screen = Robolectric.buildActivity(ImageCutActivity.class,
				new Intent().putExtra("uri", photo.getPath()).putExtra("rangeType", 0)).setup().get();

		screen.findViewById(R.id.choose).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(2, shadowOf(screen).getResultCode());
		byte[] bytes = shadowOf(screen).getResultIntent().getByteArrayExtra("data");
		Bitmap cut = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Only the width and height are compared, so any square size passes.
		assertEquals(cut.getWidth(), cut.getHeight());
	}
}
