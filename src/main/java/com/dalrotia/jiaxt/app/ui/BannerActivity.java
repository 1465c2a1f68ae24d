/*
 * Base for screens with a banner: it finds the title, back and home views in the layout the
 * subclass has already set. Back finishes this screen, and home returns to MainActivity.
 */
package com.dalrotia.jiaxt.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;

/**
 * 带标题栏（layout/banner：标题、返回、首页）的Activity基类。
 * 子类须在 super.onCreate 之前 setContentView，这里才能找到标题栏。
 */
public class BannerActivity extends BaseActivity {

	private TextView bannerTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super registers the activity and its receivers first; the lookups below find views only
		// if the content is already set, and the null checks allow layouts without a banner.
		super.onCreate(savedInstanceState);
		bannerTitle = (TextView) findViewById(R.id.banner_title);
		View back = findViewById(R.id.banner_back_button);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		View home = findViewById(R.id.banner_home_button);
		if (home != null) {
			home.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back to the existing home screen: every screen above it is closed.
					Intent intent = new Intent(BannerActivity.this, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * 设置标题栏文字
	 */
	public void setTextTitle(String title) {
		// bannerTitle is null when the layout has no banner_title, so the call then does nothing.
		if (bannerTitle != null)
			bannerTitle.setText(title);
	}

	/**
	 * 设置标题栏文字（字符串资源）
	 */
	public void setTextTitle(int resId) {
		setTextTitle(getString(resId));
	}
}
