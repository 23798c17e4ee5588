/*
 * Hosts a page that talks back through a JavaScript object named "bridge". The page calls
 * loadFinished, loadImageFinished or singleTap, and each of these posts a coded message to
 * handler, which then either sends pending init parameters or calls the listener. loadParams calls
 * the page's init function right away if the page is ready. Otherwise it stores the escaped params
 * and sets shouldLoadAgain, so that message 777 delivers them later. Construction enables
 * JavaScript and wide-viewport zoom, and hides the scrollbars and on-screen zoom buttons.
 */
package com.zaldara.gundam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

@SuppressLint("JavascriptInterface")
public class ImageWebView extends WebView {

	public interface ImageWebViewListener {
		/**
		 * 单点击事件
		 */
		void singleTap();

		void loadImageFinished();
	}

	private ImageWebViewListener tapListener;
	private String params;
	private boolean shouldLoadAgain;
	public boolean loadFinished;
	private boolean loadImageFinished;
	@SuppressWarnings("unused")
	private boolean beginLoadImage;

	public ImageWebView(Context context) {
		super(context);
		disableControls();
	}

	public ImageWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableControls();
	}

	public ImageWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		disableControls();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void disableControls() {
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Plugin state only exists from API 8, so older releases skip this call.
		if (Build.VERSION.SDK_INT >= 8) {
			webSettings.setPluginState(WebSettings.PluginState.ON);
		}
		this.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.addJavascriptInterface(new ProxyBridge(), "bridge");
		// From API 11 the zoom buttons are hidden by a setting. Older releases fetch the button
		// controller by reflection instead.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			this.getSettings().setBuiltInZoomControls(true);
			this.getSettings().setDisplayZoomControls(false);
		} else {
			getControlls();
		}
	}

	private ZoomButtonsController zoom_controll = null;

	/**
	 * Looks up WebView's getZoomButtonsController by reflection. Any failure, such as the method
	 * not existing, is printed and leaves zoom_controll null.
	 */
	private void getControlls() {
		try {
			Class _wvc = Class.forName("android.webkit.WebView");
			zoom_controll = (ZoomButtonsController) _wvc.getMethod(
					"getZoomButtonsController").invoke(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message codes: 777 means the page is ready, 666 a single tap, and 888 an image loaded.
	 * Bridge methods are called from a WebView background thread, so they only post here. All
	 * loadUrl and listener work runs on the looper of the thread that created this view.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 777:
				// Both checks are needed. params is null if nothing was queued, and
				// shouldLoadAgain is false once loadParams has already run init directly.
				if (params != null && shouldLoadAgain) {
					loadUrl("javascript:init('" + params + "')");
				}
				break;
			case 666:
				if (tapListener != null) {
					tapListener.singleTap();
				}
				break;
			case 888:
				if (tapListener != null) {
					tapListener.loadImageFinished();
				}
				break;
			default:
				break;
			}
		}
	};

	private class ProxyBridge {
		@JavascriptInterface
		public void loadFinished() {
			// The flag is set before posting, so any loadParams call from now on runs init
			// directly instead of queuing.
			ImageWebView.this.loadFinished = true;
			Message message = handler.obtainMessage();
			message.what = 777;
			ImageWebView.this.handler.sendMessage(message);
		}

		@JavascriptInterface
		public void loadImageFinished() {
			Message message = handler.obtainMessage();
			message.what = 888;
			ImageWebView.this.handler.sendMessage(message);
		}

		@JavascriptInterface
		public void singleTap() {
			Message message = handler.obtainMessage();
			message.what = 666;
			ImageWebView.this.handler.sendMessage(message);
		}

	}

	/**
	 * Once the page has reported ready, init runs at once; otherwise the params wait for message
	 * 777. Backslashes and apostrophes are escaped and newlines stripped, because the value is
	 * placed inside a quoted JavaScript string.
	 * params must not be null.
	 */
	public void loadParams(String params) {
		if (loadFinished) {
			String param = params.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "");
			this.loadUrl("javascript:init('" + param + "')");
			shouldLoadAgain = false;
		} else {
			this.params = params.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "");
			shouldLoadAgain = true;
		}
	}

	/**
	 * Stores the value as given, without escaping and without touching shouldLoadAgain. Message
	 * 777 therefore only sends it if an earlier loadParams left the flag on.
	 */
	public void setInitParams(String params) {
		this.params = params;
	}

	public void setOnTapListener(ImageWebViewListener listener) {
		this.tapListener = listener;
	}
}
