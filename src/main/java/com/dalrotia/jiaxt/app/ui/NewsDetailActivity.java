/*
 * Shows one school notice in two steps: initData fills the header at once from the News passed in
 * the intent, then loadDetailData fetches the full record on a worker thread and posts the outcome
 * to a Handler on the main thread. The handler either redraws the header and loads the HTML body
 * into the WebView, sets isGet after a login-expired code, or shows the error as a toast. The _id
 * taken from the list item is the only state the fetch needs, so initData must run before
 * loadDetailData.
 */
package com.dalrotia.jiaxt.app.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppException;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.News;
import com.dalrotia.jiaxt.app.bean.NewsDetailInfo;
import com.dalrotia.jiaxt.app.bean.Result;
import com.dalrotia.jiaxt.app.common.UIHelper;

/**
 * 学校公告详情：先用列表传来的News显示标题、发布人和时间，再从服务器取公告详情(含正文)。
 * 正文是HTML(图片地址已由NewsDetailInfo换成图片服务器地址)，用WebView显示。
 */
public class NewsDetailActivity extends AbstractDetailActivity {

	private Handler handler;

	private TextView newsTitleValue;// 标题
	private TextView newsTimeValue;// 发布人和发布时间
	private WebView contentValue;// 正文

	/**
	 * Record id passed to getNewsDetail; the worker thread reads it after initData has set it, and
	 * it stays 0 until then.
	 */
	private int _id = 0;

	@Override
	protected int getContentViewId() {
		return R.layout.news_detail_info;
	}

	@Override
	protected int getListVewTitleId() {
		return R.string.title_xxgg_detail;
	}

	@Override
	protected void initView() {
		newsTitleValue = (TextView) findViewById(R.id.news_title_value);
		newsTimeValue = (TextView) findViewById(R.id.news_time_value);
		contentValue = (WebView) findViewById(R.id.content_value);
		contentValue.getSettings().setDefaultTextEncodingName("utf-8");
	}

	@Override
	protected void initData() {
		// 列表点击时UIHelper.showActivity以"News"传入
		News news = (News) getIntent().getSerializableExtra("News");
		// If the intent carries no "News" extra, getSerializableExtra yields null and this line
		// throws NullPointerException before any view is filled.
		_id = news.getcId();
		showNewsHead(news.getcTitle(), news.getcFullName(), news.getcCreateDate());
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void loadDetailData() {
		mProgressbar.setVisibility(ProgressBar.VISIBLE);
		// The Handler is created here on the main thread, so handleMessage runs there and may
		// touch views; the progress bar is hidden whatever the outcome.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mProgressbar.setVisibility(ProgressBar.GONE);
				if (msg.what == 1) {
					showNewsDetail((NewsDetailInfo) msg.obj);
				} else if (msg.what == -100) {
					// 登录过期：登录成功的广播到达后重新加载
					isGet = true;
				} else {
					UIHelper.ToastError(NewsDetailActivity.this, msg.obj);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				// A new Message has what == 0, so the branch below that only sets obj reaches the
				// handler's toast branch with the load_error text.
				Message msg = new Message();
				try {
					NewsDetailInfo info = appContext.getNewsDetail(_id);
					Result res = info.getResult();
					if (res != null && res.OK()) {
						msg.what = 1;
						msg.obj = info;
					} else if (res != null) {
						// The server's error code travels in what, which lets the handler tell the
						// login-expired code -100 apart from every other failure, which is shown
						// as a toast.
						msg.what = res.getErrorCode();
						msg.obj = res.getErrorMessage();
					} else {
						msg.obj = getString(R.string.load_error);
					}
				} catch (AppException e) {
					e.printStackTrace();
					// what is -1 and obj is the exception itself, so ToastError receives either a
					// String or an AppException depending on the path taken.
					msg.what = -1;
					msg.obj = e;
				}
				// The only hand-off back to the UI thread; every view change happens in
				// handleMessage.
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void showNewsDetail(NewsDetailInfo info) {
		showNewsHead(info.getTitle(), info.getFullName(), info.getCreateTime());
		// A missing body is turned into an empty string, so an empty page is loaded rather than
		// null being passed to the WebView.
		String content = info.getContent() == null ? "" : info.getContent();
		// The image host is the base URL, so relative image paths in the HTML resolve against it;
		// the mime type and "utf-8" are given explicitly so the body is decoded as UTF-8.
		contentValue.loadDataWithBaseURL(URLs.getInstance().URL_IMAGE_HOST, content, "text/html",
				"utf-8", null);
	}

	// 发布人与时间显示在同一行，如"教务处  2014-05-06"
	private void showNewsHead(String title, String fullName, String createTime) {
		newsTitleValue.setText(title);
		// No separator is added when fullName is null: (null, "2014-05-06") shows "2014-05-06",
		// and ("Office", null) shows "Office" followed by two spaces.
		newsTimeValue.setText((fullName == null ? "" : fullName + "  ")
				+ (createTime == null ? "" : createTime));
	}
}
