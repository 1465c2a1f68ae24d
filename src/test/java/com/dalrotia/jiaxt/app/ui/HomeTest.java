/*
 * Checks each role's home screen after login: the figures shown, which screen each button opens,
 * and what Back does. Where possible the expected numbers come from the server itself, through
 * ApiClient calls made with the activity's own AppContext, and are then compared with the badges.
 * The opens helper takes alternating id and activity class arguments and reads Robolectric's next
 * started intent after every click. Because each intent is used up as it is read, every click is
 * checked on its own. The principal's day arrows are checked for the shown label, the figures
 * after reload and the report link built for the chosen day.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.bean.Notice;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.ui.gl.CardRecordListActivity;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseEvaluateListActivity;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseWeeklyList;
import com.dalrotia.jiaxt.app.ui.gl.StudentAttendanceListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSCourseEvaluateListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeMsgListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSRecordSignListActivity;
import com.dalrotia.jiaxt.app.ui.xg.XGCourseStudentListActivity;
import com.dalrotia.jiaxt.app.ui.xz.BrowserDetailActivity;
import com.dalrotia.jiaxt.app.ui.xz.VideoCampusListActivity;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The home screen of each role: counts, ads, refresh, the principal's days, the buttons, and Back. */
public class HomeTest extends JobTestBase {

	/** Job 5, parent: the server's counts, its ad images with one dot each, refresh, and every button's screen. */
	@Test
	public void parentHome() throws Exception {
		MainActivity main = loginAs("demo", "parent");
		assertEquals("阳光艺术培训学校", text(main, R.id.company));
		// The calls below use the same AppContext as the activity, so the counts belong to the
		// logged-in session.
		AppContext ac = (AppContext) main.getApplication();
		Notice n = ApiClient.getHome(ac);
		int[] badges = { R.id.main_publicInfoCount, R.id.main_teacherMessageCount, R.id.main_courseEvalutionCount, R.id.main_parentMessageCount };
		int[] counts = { n.getPublicInfoCount(), n.getTeacherMessageCount(), n.getCourseEvalutionCount(), n.getParentMessageCount() };
		for (int i = 0; i < badges.length; i++) {
			// Every count must be above zero and its badge shown; a zero would hide the badge, as
			// managementClientHome checks.
			assertTrue(counts[i] > 0 && main.findViewById(badges[i]).isShown());
			assertEquals(String.valueOf(counts[i]), text(main, badges[i]));
		}

		// Three dots sit below the pager, one per ad image.
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.ll_point)).getChildCount());
		ViewPager pager = (ViewPager) main.findViewById(R.id.homeBordImgPager);
		// adWidth returns -1 for any drawable that is not a bitmap, so only a bitmap 64 pixels
		// wide ends the wait.
		waitFor("ad images", () -> pager.getChildCount() > 0 && adWidth(pager) == 64); // the server's 64x40 image, not main_top

		// Reading notice 1 through the app context and then refreshing must lower the public
		// notice badge by exactly one, for example from 5 to 4.
		ac.getNewsDetail(1); // the parent reads a notice elsewhere
		click(main, R.id.main_refresh_button);
		waitFor("reloaded", () -> String.valueOf(counts[0] - 1).equals(text(main, R.id.main_publicInfoCount)));

		// Each id is followed by the screen it must start; opens uses up every intent before the
		// next click.
		opens(main, R.id.main_publicinfo, NewsListActivity.class, R.id.main_signrecord, SignRecordListActivity.class,
				R.id.main_course, CourseWeeklyList.class, R.id.main_parentmessage, ParentMessageListActivity.class,
				R.id.main_mymessage, TeacherMessageListActivity.class, R.id.main_courseevalution, CourseEvaluateListActivity.class,
				R.id.main_student_msg, StudentInfoListActivity.class, R.id.main_video, VideoOnlineListActivity.class,
				R.id.main_videorecord, VideoRecordListActivity.class, R.id.main_settings_button, Setting.class);
		click(main, R.id.main_share);
		// Share opens a list on the home screen itself and starts no activity.
		assertTrue(main.findViewById(R.id.share_list).isShown());
	}

	/** Teacher: the figures of the server's answer, and the teacher's buttons. */
	@Test
	public void teacherHome() throws Exception {
		MainActivity main = loginAs("demo", "teacher");
		Notice n = ApiClient.getTeacherHome((AppContext) main.getApplication());
		// Each label is rebuilt around the server's own value, so the test does not hard-code the
		// figures.
		assertEquals("本月共" + n.getClassCount() + "次课", text(main, R.id.class_count_value));
		assertEquals("已上" + n.getClassSum() + "次课", text(main, R.id.class_sum_value));
		assertEquals("应评" + n.getEvalutionCount() + "人", text(main, R.id.evalution_count_value));
		assertEquals("实到" + n.getAttendanceSum() + "人", text(main, R.id.attendance_sum_value));
		assertEquals(String.valueOf(n.getParentMessageCount()), text(main, R.id.main_parentMessageCount));
		opens(main, R.id.main_publicinfo_js, NewsListActivity.class, R.id.main_course, CourseWeeklyList.class,
				R.id.main_signrecord_js, JSRecordSignListActivity.class, R.id.main_courseevalution_js, JSCourseEvaluateListActivity.class,
				R.id.main_mymessage_js, JSNoticeMsgListActivity.class, R.id.main_parentmessage, ParentMessageListActivity.class);
	}

	/** Principal: the day's figures; the arrows move the day back and forth, never past today, and reload. */
	@Test
	public void principalHome() {
		MainActivity main = loginAs("demo", "principal");
		// Today's figures are shown at once after login.
		assertEquals("1人", text(main, R.id.sign_value));
		assertEquals("2920元", text(main, R.id.fees_value));
		click(main, R.id.main_btn_arrow_left);
		// The label changes as soon as the arrow is clicked, but the fees change only after the
		// reload, hence the wait.
		assertEquals("昨日概况", text(main, R.id.main_date_data));
		waitFor("yesterday", () -> "1440元".equals(text(main, R.id.fees_value)));
		assertEquals("1人", text(main, R.id.sign_value));
		assertEquals("0元", text(main, R.id.cost_value));
		click(main, R.id.main_fees);
		String yesterday = StringUtils.DateToString(StringUtils.dateCalculator(new Date(), -1));
		// The fees link carries uid 5 and the shown day as yyyy-MM-dd, so after one step back it
		// must name yesterday.
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("url").endsWith("Report/Shoufei.aspx?uid=5&date=" + yesterday));

		click(main, R.id.main_btn_arrow_right);
		assertEquals("今日概况", text(main, R.id.main_date_data));
		waitFor("today", () -> "2920元".equals(text(main, R.id.fees_value)));
		// A right arrow on today must not move the day; the left arrow after it must then land on
		// yesterday, not on today.
		click(main, R.id.main_btn_arrow_right); // not past today
		click(main, R.id.main_btn_arrow_left);
		assertEquals("昨日概况", text(main, R.id.main_date_data));
		opens(main, R.id.main_enroll, BrowserDetailActivity.class, R.id.main_cost, BrowserDetailActivity.class,
				R.id.main_public_in, NewsListActivity.class, R.id.main_video_xz, VideoCampusListActivity.class);
	}

	@Test
	public void staffHome() {
		MainActivity main = loginAs("demo", "staff");
		opens(main, R.id.main_publicinfo, NewsListActivity.class, R.id.main_course_xg, XGCourseStudentListActivity.class,
				R.id.main_signrecord_xg, JSRecordSignListActivity.class, R.id.main_courseevalution_xg, JSCourseEvaluateListActivity.class);
	}

	/** Management client: its own home; a count of zero (no notices) hides the badge. */
	@Test
	public void managementClientHome() throws Exception {
		MainActivity main = loginAs("gdemo", "worker");
		// A count of zero hides the badge (GONE) instead of showing "0".
		assertEquals(View.GONE, main.findViewById(R.id.main_publicInfoCount).getVisibility());
		Notice n = ApiClient.getHome((AppContext) main.getApplication());
		assertEquals(0, n.getPublicInfoCount());
		assertEquals(String.valueOf(n.getCourseEvalutionCount()), text(main, R.id.main_courseEvalutionCount));
		opens(main, R.id.main_publicinfo, NewsListActivity.class, R.id.main_course_gl, GLCourseWeeklyList.class,
				R.id.main_card_record_gl, CardRecordListActivity.class, R.id.main_student_attendance_msg,
				StudentAttendanceListActivity.class, R.id.main_courseevalution_gl, GLCourseEvaluateListActivity.class);
	}

	/** A user without messaging and video gets a toast instead of those screens. */
	@Test
	public void limitedUserIsRefusedMessagesAndVideo() {
		MainActivity main = loginAs("demo", "limited");
		// Every blocked button must show the refusal toast and start nothing.
		for (int id : new int[] { R.id.main_parentmessage, R.id.main_mymessage, R.id.main_courseevalution, R.id.main_video }) {
			click(main, id);
			assertToast("抱歉，该账号暂时无法使用该功能");
			assertNull(shadowOf(main).getNextStartedActivity());
		}
	}

	/** Job 6: Back opens the exit dialog; cancel stays, confirming ends the app. */
	/** A home left while its data is loading starts no ad scrolling when the data comes. */
	@Test
	public void homeLeftWhileLoadingScrollsNoAds() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_refresh_button);
		// The screen is paused while the refreshed data is still on its way.
		main.onPause();
		loaded(main);
		// The autoRunThread field stays null after the load completes, so no ad scrolling began on
		// the paused screen.
		assertNull(ReflectionHelpers.getField(main, "autoRunThread"));
	}

	@Test
	public void backAsksBeforeExit() {
		MainActivity main = loginAs("demo", "student");
		// Back is sent as a key-down event through dispatchKeyEvent.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出程序吗？", shadowOf(dialog).getMessage().toString());
		// Cancel only closes the dialog; the activity must keep running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		lastToast(); // idles the looper
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second Back shows a fresh dialog, and confirming it finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		lastToast();
		assertTrue(main.isFinishing());
	}

	/** Clicks each (id, screen) pair and checks that the screen was started. */
	private static void opens(Activity main, Object... pairs) {
		// Steps two at a time, for example (R.id.main_course, CourseWeeklyList.class); an odd
		// count would fail on pairs[i + 1].
		for (int i = 0; i < pairs.length; i += 2) {
			click(main, (Integer) pairs[i]);
			Intent it = shadowOf(main).getNextStartedActivity();
			// A click that starts nothing compares null with the class name, so the failure names
			// the expected screen instead of throwing.
			assertEquals(((Class<?>) pairs[i + 1]).getName(), it == null ? null : it.getComponent().getClassName());
		}
	}

	private static int adWidth(ViewGroup pager) {
		// Only the first page of the pager is checked.
		Drawable d = ((ImageView) pager.getChildAt(0)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}
}
