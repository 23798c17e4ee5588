package com.zaldara.gundam.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldara.gundam.R;
import com.zaldara.gundam.application.N13Application;
import com.zaldara.gundam.util.PendingTransitionUtil;
import com.zaldara.gundam.util.Utils;
import com.zaldara.gundam.view.ProgressWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app browser for the URL in the "com.zaldara.android.extra.web.url" extra. It has back, forward,
 * refresh, stop and share buttons and a menu to open the page in the system browser.
 */
public class WebViewActivity extends BaseActivity {
	/**
	 * Set to null in onDestroy after destroy, which is why updateButtons checks it for null.
	 */
	private ProgressWebView webView;
	private ImageView cHeadMore;
	private FrameLayout webViewContainer;
	private TextView cTitle;
	/**
	 * Click listeners read each StateHolder's enabled flag, so a disabled button ignores taps.
	 */
	private StateHolder cPrePage;
	private StateHolder cNextPage;
	private StateHolder cRefreshPage;
	private StateHolder cStopPage;
	private StateHolder cSharePage;
	/**
	 * Replaced on every onPageStarted, so refresh, share and the popup option act on the page now
	 * loading rather than on the first address.
	 */
	private String currentUrl;
	/**
	 * String resource ids shown in the popup; position 0 is the open-in-system-browser entry.
	 */
	private List<Integer> items;
	/**
	 * Header view the popup is anchored below.
	 */
	private View layout;
	private BaseAdapter cPopAdapter;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_web);
		this.layout = this.findViewById(R.id.headerView);
		// initView must run first: initData loads into webView, and initListener wires the
		// StateHolders that initView creates and the items list that initData fills.
		this.initView();
		this.initData();
		this.initListener();
	}

	private void initView() {
		this.webView = (ProgressWebView) findViewById(R.id.webview);
		this.cHeadMore = (ImageView) findViewById(R.id.header_more);
		this.webViewContainer = (FrameLayout) findViewById(R.id.web_view_container);
		this.cTitle = (TextView) findViewById(R.id.header_title);

		this.cPrePage = new StateHolder(R.id.pre_page, R.drawable.web_browser_icon_back);
		this.cNextPage = new StateHolder(R.id.next_page, R.drawable.web_browser_icon_forward);
		// Refresh and stop pass true, so they disappear rather than gray out; after a page starts
		// only stop shows, and after it finishes only refresh shows.
		this.cRefreshPage = new StateHolder(R.id.refresh_page, R.drawable.web_browser_icon_refresh, true);
		this.cStopPage = new StateHolder(R.id.stop_page, R.drawable.web_browser_icon_stop, true);
		this.cSharePage = new StateHolder(R.id.share_page, R.drawable.web_browser_icon_share);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		currentUrl = this.getIntent().getStringExtra("com.zaldara.android.extra.web.url");

		if (currentUrl.startsWith("www")) {
			currentUrl = "http://" + currentUrl;
		}

		// When filterUrl has sent the address to another app, the screen closes without
		// configuring the WebView.
		if (filterUrl(currentUrl))
			this.finish();
		else {
			setWebViewSettings();

			// 打开网址
			webView.loadUrl(currentUrl);

			// 初始化items
			this.items = new ArrayList<Integer>();
			this.items.add(R.string.open_with_sys_browser);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewSettings() {
		this.webView.requestFocus();
		// 取得WebView的设置对象的引用
		WebSettings settings = this.webView.getSettings();

		// 设置支持JS
		settings.setJavaScriptEnabled(true);

		// 缩放控制及宽度适应WebView
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setSupportZoom(true);

		// removeJavascriptInterface and setAllowContentAccess exist only from API 11, hence the
		// version check.
		if (Build.VERSION.SDK_INT >= 11) {
			this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
			settings.setAllowContentAccess(false);
		}

		// 支持插件
		settings.setPluginState(WebSettings.PluginState.ON);

		settings.setLoadsImagesAutomatically(true);

		settings.setAllowFileAccess(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);

		settings.setAppCacheEnabled(true);
		settings.setAppCacheMaxSize(10000);
	}

	/**
	 * Returns true when the address was sent to another app instead of this WebView. For example,
	 * a "ftp:" address goes to the system browser, and a link ending in ".aac" opens an
	 * ACTION_VIEW intent typed "audio/mpeg", as ".mp3" links do.
	 */
	protected boolean filterUrl(String url) {
		boolean flag = false;

		if (!url.startsWith("http")) {// 处理由于http不全而导致的 app调用
			openWithSysBrowser(url);
			flag = true;
		} else if (url.endsWith(".mp3") || url.endsWith(".aac")) {// 播放音频
			Intent mediaintent = new Intent(Intent.ACTION_VIEW);
			mediaintent.setDataAndType(Uri.parse(url), "audio/mpeg");
			startActivity(mediaintent);
			flag = true;
		}

		return flag;
	}

	private void initListener() {
		webView.setReceivedTitleListener(new ProgressWebView.IReceivedTitleListener() {

			@Override
			public void onReceivedTitle(String title) {
				cTitle.setText(title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			// Returning false lets the WebView follow every link itself, so navigation stays
			// inside this screen.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 内部打开
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				currentUrl = url;
				cStopPage.setEnabled(true);
				cRefreshPage.setEnabled(false);
				updateButtons();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				cStopPage.setEnabled(false);
				cRefreshPage.setEnabled(true);
				updateButtons();
			}
		});

		this.findViewById(R.id.header_exit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关闭当前网页
				finish();
			}
		});

		this.cPrePage.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and forward act only when there is a network and the button is enabled;
				// without a network, checkConnectivity shows a toast instead.
				if (checkConnectivity()) {
					if (cPrePage.enabled) {
						webView.goBack();
					}
				}
			}
		});

		this.cNextPage.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnectivity()) {
					if (cNextPage.enabled) {
						webView.goForward();
					}
				}
			}
		});

		this.cRefreshPage.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cRefreshPage.enabled) {
					// Any load in progress is stopped first; the reload of currentUrl happens only
					// when a network is available.
					webView.stopLoading();
					if (checkConnectivity()) {
						webView.loadUrl(currentUrl);
					}
				}
			}
		});

		this.cStopPage.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cStopPage.enabled) {
					webView.stopLoading();
					Toast.makeText(WebViewActivity.this, "停止加载", Toast.LENGTH_LONG).show();
				}
			}
		});
		this.cSharePage.view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the address as plain text through the system chooser.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(Intent.EXTRA_TEXT, currentUrl);
				startActivity(Intent.createChooser(intent, "分享"));
			}
		});

		// Each row is freshly inflated at 48 dp high. getItem returns an Integer, which unboxes
		// for setText(int), so the row shows the string resource with that id.
		this.cPopAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Integer getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) LayoutInflater.from(WebViewActivity.this).inflate(R.layout.index_more_option,
						null);
				tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Utils
						.dip2px(48)));
				tv.setGravity(Gravity.CENTER);
				tv.setText(getItem(position));
				tv.setTextSize(15);
				tv.setTextColor(Color.BLACK);
				tv.setSingleLine();
				return tv;
			}
		};

		// The ListView is built once on the first tap and reused, while a new PopupWindow is
		// created on every tap.
		this.cHeadMore.setOnClickListener(new View.OnClickListener() {

			private ListView moreOptions;
			private PopupWindow cPopupOptions;

			@Override
			public void onClick(View v) {
				// 显示弹出框
				if (moreOptions == null) {
					AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							switch (position) {
							case 0:
								openWithSysBrowser(currentUrl);
								break;
							}
						}
					};
					// 加载选项列表布局
					moreOptions = (ListView) LayoutInflater.from(WebViewActivity.this).inflate(R.layout.index_options,
							null);
					// 设置左右的边距
					moreOptions.setPadding(Utils.dip2px(10), 0, Utils.dip2px(10), 0);
					moreOptions.setDivider(getResources().getDrawable(R.drawable.more_list_sp_drawable));
					moreOptions.setSelector(R.drawable.listview_selector);
					moreOptions.setOnItemClickListener(clickListener);
					moreOptions.setAdapter(cPopAdapter);
				}

				// The popup is half the screen wide and shifted right by that same width, so it
				// sits under the right half of the header.
				int width = N13Application.screenWidth / 2;
				// 设置弹出窗体的宽和高
				cPopupOptions = new PopupWindow(moreOptions, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

				cPopupOptions.setOutsideTouchable(false);

				cPopupOptions.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				cPopupOptions.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

				cPopupOptions.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_bg));

				cPopupOptions.setFocusable(true);// 获取焦点
				cPopupOptions.showAsDropDown(layout, width, 0);
				cPopupOptions.update();
			}
		});
	}

	/**
	 * Keeps the back and forward buttons in step with the WebView history; grayed means the
	 * matching goBack or goForward would do nothing.
	 */
	protected void updateButtons() {
		if (this.webView != null) {
			if (this.webView.canGoBack()) {
				this.cPrePage.setEnabled(true);
			} else {
				this.cPrePage.setEnabled(false);
			}
			if (this.webView.canGoForward()) {
				this.cNextPage.setEnabled(true);
			} else {
				this.cNextPage.setEnabled(false);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		PendingTransitionUtil.doPendingTransition(this, PendingTransitionUtil.TRANSITION_PRESENT_DOWN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the container's children, then destroys the WebView and drops the reference.
		this.webViewContainer.removeAllViews();
		if (this.webView != null) {
			this.webView.destroy();
			this.webView = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the page history and leaves the screen only when there is no
		// history left.
		if (this.webView.canGoBack()) {
			this.webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns false and shows a toast when there is no active network, or when it is not connected
	 * or not available.
	 */
	protected boolean checkConnectivity() {
		boolean flag = true;
		NetworkInfo info = ((ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected() || !info.isAvailable()) {
			Toast.makeText(this, "网络链接异常", Toast.LENGTH_LONG).show();
			flag = false;
		}
		return flag;
	}

	/**
	 * Runs finish whether or not an app accepted the intent, so this screen closes in both cases.
	 */
	private void openWithSysBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app can open this address; the screen still closes below.
		}
		finish();
	}

	/**
	 * The back key is consumed here: it either goes back in the history or closes the screen.
	 * Other keys return false, so they count as unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.webView.canGoBack()) {
				this.webView.goBack();
			} else {
				this.finish();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Pairs a toolbar ImageButton with a normal icon and a gray copy; setEnabled swaps between
	 * them and, for buttons created with goneIfDisabled, also shows or hides the button.
	 */
	protected class StateHolder {
		ImageButton view;
		boolean enabled = true;
		Drawable drawable;
		Drawable grayDrawable;
		boolean goneIfDisabled = false;

		public StateHolder(int viewRedId, int bgResId) {
			this.init(viewRedId, bgResId, false);
		}

		public StateHolder(int viewRedId, int bgResId, boolean goneIfDisabled) {
			this.init(viewRedId, bgResId, goneIfDisabled);
		}

		/**
		 * The resource is loaded twice so that the gray copy is a separate Drawable from the
		 * normal icon.
		 */
		private void init(int viewRedId, int bgResId, boolean goneIfDisabled) {
			// 获取到对应Drawable
			this.drawable = getResources().getDrawable(bgResId);
			// 获取到灰色Drawable
			this.grayDrawable = this.convertDrawableToGrayScale(getResources().getDrawable(bgResId));

			// 获取到对应View
			this.view = (ImageButton) findViewById(viewRedId);
			this.goneIfDisabled = goneIfDisabled;
		}

		/**
		 * Transforms a Drawable to its grayscale representation.
		 * 
		 * @param d
		 *            the original Drawable
		 * @return a grayscaled drawable
		 */
		private Drawable convertDrawableToGrayScale(Drawable d) {
			Drawable res = null;
			if (d == null) {
				return null;
			}
			// mutate so the color filter does not affect shared drawable state
			res = d.mutate();
			res.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
			return res;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			if (enabled) {
				this.view.setImageDrawable(drawable);
				if (this.goneIfDisabled) {
					this.view.setVisibility(View.VISIBLE);
				}
			} else {
				this.view.setImageDrawable(grayDrawable);
				if (this.goneIfDisabled) {
					this.view.setVisibility(View.GONE);
				}
			}
		}
	}

}
