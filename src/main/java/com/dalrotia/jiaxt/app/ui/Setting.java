/*
 * Settings screen built from R.xml.preferences with a custom banner layout. Its two checkboxes are
 * seeded on every open from the values the app reads (AppConfig.isLoadImage and
 * appContext.isCheckUp), and their change listeners write each new value straight back to those
 * places. Four other entries open the password, feedback and about screens or start a manual
 * update check. The activity registers with AppManager in onCreate and finishes through it in
 * onDestroy, keeping the app's activity stack in step with this screen.
 */
package com.dalrotia.jiaxt.app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.TextView;

import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.AppManager;
import com.dalrotia.jiaxt.app.common.UIHelper;
import com.dalrotia.jiaxt.app.common.UpdateManager;

/**
 * 设置：加载图片、启动时检查更新两个开关(存放在程序读取它们的地方)，
 * 以及修改密码、意见反馈、检查更新、关于。
 */
public class Setting extends PreferenceActivity {

	private AppContext appContext;
	private CheckBoxPreference loadimage;// 加载图片
	private CheckBoxPreference checkup;// 启动时检查更新

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 添加Activity到堆栈
		AppManager.getAppManager().addActivity(this);
		appContext = (AppContext) getApplication();
		// The custom layout must contain the ListView with id android.R.id.list, because
		// PreferenceActivity shows the preferences added on the next line inside it.
		setContentView(R.layout.setting);
		addPreferencesFromResource(R.xml.preferences);

		((TextView) findViewById(R.id.banner_title)).setText(R.string.setting_head_title);
		// One listener serves both the back and the home buttons, so both simply close this
		// screen.
		View.OnClickListener back = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置只从首页打开，返回与回首页相同
				finish();
			}
		};
		findViewById(R.id.banner_back_button).setOnClickListener(back);
		findViewById(R.id.banner_home_button).setOnClickListener(back);

		// 开关不由Preference自己保存(xml中persistent为false)，而是写到读取它们的位置
		final SharedPreferences prefs = AppConfig.getSharedPreferences(this);
		loadimage = (CheckBoxPreference) findPreference(AppConfig.CONF_LOAD_IMAGE);
		// The checked state comes from AppConfig each time the screen opens, because the
		// preference does not store its own value.
		loadimage.setChecked(AppConfig.isLoadImage(this));
		loadimage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// commit writes synchronously before returning; returning true accepts the change
				// so the checkbox shows the new state.
				prefs.edit().putBoolean(AppConfig.CONF_LOAD_IMAGE, (Boolean) newValue).commit();
				return true;
			}
		});

		checkup = (CheckBoxPreference) findPreference(AppConfig.CONF_CHECKUP);
		// Unlike loadimage, this switch is read from appContext rather than from the
		// SharedPreferences above; the two switches live in different stores.
		checkup.setChecked(appContext.isCheckUp());
		checkup.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// 首页打开时由appContext.isCheckUp()读取
				appContext.setProperty(AppConfig.CONF_CHECKUP, String.valueOf(newValue));
				return true;
			}
		});

		// Each key must match a key in R.xml.preferences; findPreference returns null for an
		// unknown key and setOpenActivity would then throw NullPointerException.
		setOpenActivity("changepassword", ChangePasswordActivity.class);
		setOpenActivity("feedback", FeedBack.class);
		setOpenActivity("about", About.class);

		// 手动检查更新：提示检查中、已是最新版本或检查失败
		findPreference("checkupdate").setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						UpdateManager.getUpdateManager().checkAppUpdate(Setting.this, true);
						return true;
					}
				});
	}

	// 点击该项打开对应界面
	@SuppressWarnings("deprecation")
	private void setOpenActivity(String key, final Class<?> cls) {
		// Returning true marks the click as handled, so no further default handling runs for it.
		findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UIHelper.showActivity(Setting.this, cls);
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束Activity&从堆栈中移除
		AppManager.getAppManager().finishActivity(this);
	}
}
