/*
 * Checks the settings screen and the features reached from it or from the home: switches, ad
 * images, password change, feedback, about, update checks and sharing. Each test logs in a parent
 * at demo and opens Setting from the home, and tap clicks preferences through the settings list's
 * adapter. Asynchronous results are awaited through toasts, dialogs or finishing activities.
 * Switch values live in shared preferences and outlast a test, so a test that needs a value sets
 * it first.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.AppContext;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.IntStream;

public class SettingsTest extends JobTestBase {

	private Setting settings(MainActivity main) {
		click(main, R.id.main_settings_button);
		return next(main, Setting.class);
	}

	/** Taps the row of a preference in the settings list. */
	private static void tap(Setting s, String key) {
		// Idles the main looper so the preference list is built, then clicks the row whose adapter
		// item is that preference object; a key with no row clicks nothing. Idling again lets the
		// toggle or a started activity take effect.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = s.getListView();
		Preference p = s.findPreference(key);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == p)
				list.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the latest dialog is a showing AlertDialog whose message equals the text;
	 * String.valueOf turns a null message into a string that never matches.
	 */
	private static void waitForDialog(String message) {
		waitFor(message, () -> lastDialog() instanceof AlertDialog && lastDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf((AlertDialog) lastDialog()).getMessage())));
	}

	@Test
	public void settingsStoreTheSwitchesWhereTheAppReadsThem() {
		// Each tap flips its switch, so the asserts expect image loading to start on and update
		// checks to start off.
		Setting s = settings(loginAs("demo", "parent"));
		tap(s, AppConfig.CONF_LOAD_IMAGE);
		tap(s, AppConfig.CONF_CHECKUP);
		assertFalse(AppConfig.isLoadImage(s));
		assertTrue(((AppContext) s.getApplication()).isCheckUp());
	}

	/** With 加载图片 off the home shows the default ad images and fetches none; switched on, the next page is fetched. */
	@Test
	public void adImagesAreFetchedOnlyWithTheImageSwitchOn() throws Exception {
		// the homes of earlier tests take their last scroll step now, before the school's host is chosen
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(MainActivity.class.getName() + "$")))
				t.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		// switched off on an earlier run
		AppConfig.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(AppConfig.CONF_LOAD_IMAGE, false).commit();
		MainActivity main = loginAs("demo", "parent");
		ViewPager pager = main.findViewById(R.id.homeBordImgPager);
		waitFor("ad pages", () -> pager.getChildCount() > 0);
		Thread.sleep(500); // time enough for a download, had one been started
		shadowOf(Looper.getMainLooper()).idle();
		// No page may hold a 64 px bitmap, and the server's request log may hold no ad path.
		assertEquals(0, fetchedAds(pager));
		assertTrue(server.requested.stream().noneMatch(p -> p.startsWith("/MobileAppServer/ad/")));

		// With the switch on, moving one page forward makes the pager fetch a picture for that
		// page.
		tap(settings(main), AppConfig.CONF_LOAD_IMAGE);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		waitFor("ad image fetched", () -> fetchedAds(pager) == 1);
		assertTrue(server.requested.stream().anyMatch(p -> p.startsWith("/MobileAppServer/ad/")));
	}

	/** The ad pages that show a picture from the server (64 px wide), not the default image. */
	private static long fetchedAds(ViewGroup pager) {
		// Counts the pager's children, all taken to be ImageViews, whose drawable is a
		// BitmapDrawable exactly 64 px wide. For example, three pages of which one shows a fetched
		// picture give 1.
		return IntStream.range(0, pager.getChildCount()).mapToObj(i -> ((ImageView) pager.getChildAt(i)).getDrawable())
				.filter(d -> d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64).count();
	}

	@Test
	public void changedPasswordIsNeededForTheNextLogin() throws Exception {
		Setting s = settings(loginAs("demo", "parent"));
		tap(s, "changepassword");
		ChangePasswordActivity cp = next(s, ChangePasswordActivity.class);
		type(cp, R.id.strOldPwd, "123456");
		type(cp, R.id.strNewPwd, "654321");
		type(cp, R.id.strNewPwd2, "654321");
		click(cp, R.id.sure);
		waitFor("password changed", cp::isFinishing);
		assertTrue(lastToast().endsWith(cp.getString(R.string.change_password_keep_your_pwd)));
		AppContext ac = (AppContext) cp.getApplication();
		// loginVerify asks the server directly: the old password now fails and the new one passes.
		assertFalse(ac.loginVerify("parent", "123456").getResult().OK());
		assertTrue(ac.loginVerify("parent", "654321").getResult().OK());
	}

	@Test
	public void changePasswordRefusesIncompleteMismatchedAndWrongOldInput() {
		Setting s = settings(loginAs("demo", "parent"));
		tap(s, "changepassword");
		ChangePasswordActivity cp = next(s, ChangePasswordActivity.class);
		type(cp, R.id.strOldPwd, "123456");
		click(cp, R.id.sure);
		assertToast(cp.getString(R.string.change_password_full_input));
		type(cp, R.id.strNewPwd, "654321");
		type(cp, R.id.strNewPwd2, "654320");
		click(cp, R.id.sure);
		assertToast(cp.getString(R.string.change_password_newpwd_err));
		type(cp, R.id.strOldPwd, "111111");
		type(cp, R.id.strNewPwd2, "654321");
		click(cp, R.id.sure);
		assertToast(cp.getString(R.string.change_password_oldpwd_err));
		assertFalse(cp.isFinishing());
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() {
		Setting s = settings(loginAs("demo", "parent"));
		tap(s, "feedback");
		FeedBack fb = next(s, FeedBack.class);
		// Empty content is refused; once the content and the feedback_qq field are filled, the
		// screen finishes after sending.
		click(fb, R.id.feedback_send);
		assertToast("反馈信息不能为空");
		type(fb, R.id.feedback_content, "希望增加上课提醒");
		type(fb, R.id.feedback_qq, "10001");
		click(fb, R.id.feedback_send);
		waitFor("feedback sent", fb::isFinishing);
		assertToast("反馈成功");
	}

	@Test
	public void aboutShowsVersionAndSchool() {
		Setting s = settings(loginAs("demo", "parent"));
		tap(s, "about");
		About about = next(s, About.class);
		// The About screen shows the version label and the current school's name.
		assertEquals("版本：1.0", text(about, R.id.about_version));
		assertEquals("阳光艺术培训学校", text(about, R.id.about_center_tv));
	}

	@Test
	public void newerVersionIsOfferedAtTheHomeAndDownloaded() throws Exception {
		// External storage must be mounted for the download target below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Setting s = settings(loginAs("demo", "parent"));
		tap(s, AppConfig.CONF_CHECKUP);
		// a home shown after that checks for a new version (onResume)
		MainActivity main = build(MainActivity.class, null).get();
		// The offer is the dialog that contains update_msg_text, whose text begins with the new
		// version; its positive button starts the download.
		waitFor("update offered", () -> lastDialog() != null && lastDialog().isShowing()
				&& lastDialog().findViewById(R.id.update_msg_text) != null);
		assertTrue(((TextView) lastDialog().findViewById(R.id.update_msg_text)).getText().toString().startsWith("新版本 1.1.0"));
		((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File apk = new File(Environment.getExternalStorageDirectory(), "XIAOET/Update/XIAOET_1.1.0.apk");
		// The file is written asynchronously, so the test waits for it and then compares its
		// contents with what the server serves.
		waitFor("download", apk::exists);
		assertEquals("stand-in package of version 1.1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		// Once the download is done, the home starts an install intent with the package-archive
		// MIME type pointing at the downloaded file.
		waitFor("installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
	}

	@Test
	public void sameVersionIsCurrentAndAFailedCheckSaysSo() {
		Setting s = settings(loginAs("demo", "parent"));
		// the installed app is the stand-in's version (code 2 in its data file)
		shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionCode = 2;
		// An installed version code equal to the server's gives the up-to-date dialog.
		tap(s, "checkupdate");
		waitForDialog("您当前已经是最新版本");
		// Each dialog is dismissed so that the next wait matches only the new one.
		lastDialog().dismiss();
		System.setProperty("http.proxyPort", "1"); // the version file's host cannot be reached
		tap(s, "checkupdate");
		waitForDialog("无法获取版本更新信息");
		lastDialog().dismiss();
	}

	@Test
	public void shareListsTheWaysAndSendsTheSchoolCode() {
		// The share grid has one entry per app_share_items string. The first entry sends an SMS
		// whose body is the share message followed by the school code, and the grid is then
		// removed from the home.
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_share);
		GridView grid = (GridView) main.findViewById(R.id.share_list);
		String[] ways = main.getResources().getStringArray(R.array.app_share_items);
		assertEquals(ways.length, grid.getAdapter().getCount());
		TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.share_item_name);
		assertEquals(ways[0], first.getText().toString());
		grid.performItemClick(null, 0, 0);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(main.getString(R.string.main_share_msg) + "demo", sms.getStringExtra("sms_body"));
		assertEquals(null, main.findViewById(R.id.share_list));
	}
}
