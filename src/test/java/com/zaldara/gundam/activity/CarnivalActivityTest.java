/*
 * Tests the event screen. It is opened through StartActivityManager with a page URL, which the web
 * view loads, and the object the page's script reaches as bridge is then called by reflection.
 * openWebView, share and close are called on it in turn. After the main looper idles, the screen
 * must have started WebViewActivity with the rules URL and be finishing.
 */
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
public class CarnivalActivityTest {

	@Test
	public void theEventPageBridgeOpensPagesAndClosesTheScreen() throws Exception {
		MainActivity main = Screens.signIn("fan@example.com", "123456");
		StartActivityManager.startCarnivalActivity(main, "http://www.app.example/carnival");
		CarnivalActivity carnival = Screens.next(main);
		WebView page = (WebView) carnival.findViewById(R.id.webview);
		assertEquals("http://www.app.example/carnival", shadowOf(page).getLastLoadedUrl());

		// what the page's script calls on window.bridge
		Object bridge = shadowOf(page).getJavascriptInterface("bridge");
		// The methods are looked up by name and argument types on the bridge's runtime class,
		// because the test holds it only as Object.
		bridge.getClass().getMethod("openWebView", String.class).invoke(bridge, "http://www.app.example/rules");
		bridge.getClass().getMethod("share", String.class, String.class, String.class, String.class)
				.invoke(bridge, "狂欢", "一起来", "", "http://www.app.example/carnival");
		bridge.getClass().getMethod("close").invoke(bridge);
		// Idles the main looper so that work the bridge calls queued on the main thread has run
		// before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent web = shadowOf(carnival).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.app.example/rules", web.getStringExtra(StartActivityManager.EXTRA_WEB_URL));
		assertTrue(carnival.isFinishing());
	}
}
