package com.zaldara.gundam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	private static WebViewActivity open(MainActivity main, String url) {
		StartActivityManager.startWebViewActivity(main, url);
		return Screens.next(main);
	}

	@Test
	public void opensTheLinkInsideAndSharesItsAddress() {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		WebViewActivity web = open(main, "www.app.example/news");
		assertEquals("http://www.app.example/news", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.share_page).performClick();
		Intent chooser = shadowOf(web).getNextStartedActivity();
		// The share button starts a chooser. The actual send intent is its EXTRA_INTENT, which
		// carries the full address as text.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.app.example/news", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void otherSchemesAndAudioGoToTheSystem() {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		WebViewActivity market = open(main, "market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(market).getNextStartedActivity().getDataString());
		// The market link is passed on with its data string unchanged, and the web screen closes
		// itself.
		assertTrue(market.isFinishing());
		WebViewActivity song = open(main, "http://www.app.example/op.mp3");
		// The .mp3 address is started with the audio/mpeg type set.
		assertEquals("audio/mpeg", shadowOf(song).getNextStartedActivity().getType());
		assertTrue(song.isFinishing());
	}
}
