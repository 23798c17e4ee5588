package com.zaldara.gundam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The backend stand-in, started once for the test JVM; the app's "gundam.server" setting points
 * at it before the app's first call.
 */
public final class TestBackend {

	public static final Backend BACKEND = start();

	private static Backend start() {
		try {
			Backend backend = new Backend(0).start();
			System.setProperty("gundam.server", backend.url());
			return backend;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** As until, with the main looper's clock moving on 100 ms a turn, for screens that post their loads with a delay. */
	public static void untilLater(BooleanSupplier condition) {
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Runs the main looper until the condition holds, as the app's answers arrive from the network. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** A plain PNG picture of the given size, such as a photo on the device or an upload. */
	public static byte[] png(int width, int height) {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
