package com.zaldara.gundam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

/**
 * WebView with a thin progress bar along its top edge. The bar follows the page's load progress
 * and hides at 100. Page titles are passed to the IReceivedTitleListener.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressBar;

	private IReceivedTitleListener receivedTitleListener;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context);
		int height = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
		addView(progressBar, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (receivedTitleListener != null) {
					receivedTitleListener.onReceivedTitle(title);
				}
				super.onReceivedTitle(view, title);
			}
		});
	}

	/**
	 * Keeps the bar at the top of the visible area while the page scrolls.
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setReceivedTitleListener(IReceivedTitleListener receivedTitleListener) {
		this.receivedTitleListener = receivedTitleListener;
	}

	public interface IReceivedTitleListener {
		void onReceivedTitle(String title);
	}
}
