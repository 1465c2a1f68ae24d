/*
 * Opens the report page named by the "url" extra in a WebView with JavaScript and zoom turned on,
 * under the title from the "title" extra. The WebViewClient keeps every link inside this WebView
 * and shows the header progress bar from page start until page finish. The back key walks the
 * WebView's history before it closes the screen.
 */
package com.dalrotia.jiaxt.app.ui.xz;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.ui.BannerActivity;

/**
 * 校长端统计报表(招生分析、收费统计、课耗统计)：在WebView中打开首页传来的报表页面。
 * extra "url" 为 Report/*.aspx?uid=用户&date=日期，"title" 为标题。
 * 页内链接仍在本页打开，返回键先在页面内后退。
 */
public class BrowserDetailActivity extends BannerActivity {

	private WebView webView;
	private ProgressBar mProgressbar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when BannerActivity's
		// onCreate runs.
		setContentView(R.layout.browser_detail_info);
		super.onCreate(savedInstanceState);
		setTextTitle(getIntent().getStringExtra("title"));

		mProgressbar = (ProgressBar) findViewById(R.id.head_progress);
		webView = (WebView) findViewById(R.id.content);
		// 报表页面用脚本绘制图表
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of passing the link to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressbar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressbar.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the WebView has no history left, the key falls through to the normal back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
