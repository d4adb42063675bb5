/*
 * Shows a recommended-apps web page in a WebView placed between a title bar and a bottom banner.
 * Everything is built in code around the root field. init creates root before anything else,
 * because getBarTitle and the progress callbacks add views to it. While the page loads, one
 * centred spinner with id 1005 is shown, and it is removed at 100 percent. http and https links
 * load in place; any other scheme, and every download, is handed to the system with ACTION_VIEW,
 * and a missing handler is only logged.
 */
package com.obvizo.tingshumi.fantasy;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

/**
 * 推荐应用网页activity.
 */
public class MyWeb extends BaseActivity {

	/**
	 * Holds the spinner most recently added by addInverse; removal always acts on this field.
	 */
	private ProgressBar progressBar;

	private RelativeLayout root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		init();
		setContentView(root);
	}

	/**
	 * 初始化设置
	 */
	public View init() {
		// Must be assigned first, because getBarTitle adds the title straight into root.
		root = new RelativeLayout(this);
		root.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));// 设置根容器的LayoutParams
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.getBarTitle();
		
		root.addView(getAD(), adParams);	
		
		// No params are passed here, so addView keeps the ABOVE/BELOW params that getLinkView
		// already set on the WebView.
		root.addView(getLinkView());
		return root;
	}

	/**
	 * 初始化
	 */
	public View getLinkView() {
		LayoutParams webParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		webParams.addRule(RelativeLayout.ABOVE, 102);// 放置在id为102上方
		webParams.addRule(RelativeLayout.BELOW, 1794);// 放置在id为1794下方
		String url = "https://ads.appvendor.example/applist.html";
		WebView aboutShowWeb = new WebView(this);
		aboutShowWeb.setId(341);
		aboutShowWeb.setLayoutParams(webParams);

		aboutShowWeb.getSettings().setJavaScriptEnabled(true);
		aboutShowWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		aboutShowWeb.getSettings().setSupportZoom(true);
		aboutShowWeb.getSettings().setBuiltInZoomControls(true);
		aboutShowWeb.requestFocusFromTouch();
		aboutShowWeb.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {

				// The progress meter is removed when we reach 100%
				if (progress < 100) {
					// Looking up id 1005 keeps repeated progress callbacks below 100 from stacking
					// several spinners.
					if (root.findViewById(1005) == null) {
						addInverse();
					}
				} else {
					// At 100 the spinner is taken off; a later load that reports less than 100
					// adds a fresh one.
					root.removeView(progressBar);
				}
			}
		});
		aboutShowWeb.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Web links open in this page; app-store and other links go to the system.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// If no app can open the scheme, the link is dropped after the stack trace
						// is printed.
						e.printStackTrace();
					}
				}
				// Returning true in both branches means the WebView never navigates on its own;
				// the http(s) branch loads the URL explicitly in this view.
				return true;
			}
		});

		aboutShowWeb.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// The WebView never saves downloads itself; the URL goes to whichever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}

			}
		});

		aboutShowWeb.loadUrl(url);
		aboutShowWeb.setVerticalScrollbarOverlay(true);
		return aboutShowWeb;
	}

	public void addInverse() {

		// Uses the large inverse spinner style; id 1005 is what onProgressChanged looks for before
		// adding another.
		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLargeInverse);
		progressBar.setId(1005);

		LayoutParams pbParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(progressBar, pbParams);
	}

	public void removeInverse() {
		root.removeView(progressBar);
	}

	/**
	 * 设置标题名称
	 */
	public void getBarTitle() {
		TextView titleTextView = new TextView(this);
		titleTextView.setId(1794);
		titleTextView.setText(" 推荐应用");
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setGravity(Gravity.CENTER_VERTICAL);
		titleTextView.setBackgroundResource(R.drawable.more_title_bg);
		// A height of doScale(35) matches the title bars built elsewhere, and id 1794 is the
		// anchor for the WebView's BELOW rule.
		LayoutParams titleParams = new LayoutParams(LayoutParams.FILL_PARENT,
				doScale(35));
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(titleTextView, titleParams);
	}

}
