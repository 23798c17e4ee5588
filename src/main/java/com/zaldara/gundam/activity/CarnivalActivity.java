/*
 * Shows a campaign web page whose address comes from the "activityUrl" intent extra, and lets that
 * page's JavaScript drive the native app through an object named "bridge". Calls from the page go
 * into ProxyBridge, which packs the arguments into a Message for handler. The handler then runs
 * the action on the main thread: it closes the screen, opens another web page, or opens sharing.
 */
package com.zaldara.gundam.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zaldara.gundam.R;
import com.zaldara.gundam.share.ShareFactory;

public class CarnivalActivity extends BaseActivity{
	private WebView webview;
	private ImageView exit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carnival);
		initView();
	}
	private void initView(){
		webview = (WebView) findViewById(R.id.webview);
		// A missing extra gives null here; the caller is expected to pass the page address under
		// this key.
		String activityUrl = getIntent().getStringExtra("activityUrl");
		webview.loadUrl(activityUrl);//活动链接
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 开启javascript
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		// Page scripts reach ProxyBridge as window.bridge. Only its @JavascriptInterface methods
		// can be called from JavaScript.
		webview.addJavascriptInterface(new ProxyBridge(), "bridge");
		exit = (ImageView) findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * WebView calls these methods on one of its own background threads, not on the UI thread. So
	 * each method only copies its arguments into a Message and leaves all UI work to handler.
	 */
	private class ProxyBridge {
		@JavascriptInterface
		public void close() {
			Message message = handler.obtainMessage();
			message.what =111;
			handler.sendMessage(message);
		}
		@JavascriptInterface
		public void openWebView(String url) {
			Message message = handler.obtainMessage();
			message.what =222;
			Bundle bundle=new Bundle();
			bundle.putString("url", url);
			message.setData(bundle);
			handler.sendMessage(message);
			
		}
		@JavascriptInterface
		public void share(String title,String shareContent,String imageUrl,String targetUrl) {
			Message message = handler.obtainMessage();
			message.what =333;
			Bundle bundle=new Bundle();
			bundle.putString("title", title);
			bundle.putString("shareContent", shareContent);
			bundle.putString("imageUrl", imageUrl);
			bundle.putString("targetUrl", targetUrl);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}
	/**
	 * The handler is created while the activity is built, so it is bound to the main looper. It
	 * matches on the codes set by ProxyBridge: 111 closes this screen, 222 opens the "url" value
	 * in a web page activity, and 333 shares using the four bundled strings.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			case 111:
				finish();
				break;
			case 222:
				String url=msg.getData().getString("url");
				StartActivityManager.startWebViewActivity(CarnivalActivity.this, url);
				break;
			case 333:
				Bundle bundle=msg.getData();
				String title=bundle.getString("title");
				String shareContent=bundle.getString("shareContent");
				String imageUrl=bundle.getString("imageUrl");
				String targetUrl=bundle.getString("targetUrl");
				ShareFactory.openShare(CarnivalActivity.this, title, shareContent, imageUrl, targetUrl);
				break;
			default:
				break;
			}
		}
	};
	
	
	

}
