/*
 * Runs the lesson sign-in flow: a teacher or staff account opens its lesson list, picks one lesson
 * by class name and day, opens that lesson's students and marks, sends, cancels or reverts them,
 * checking the dialogs and toasts on the way. The list's controller is kept, so the list can be
 * paused when the students' screen opens and resumed afterwards. After the resume the test waits
 * for the lesson's new status. The last test skips the screens and drives the two row adapters
 * directly, to check that a reused row view is bound to the new student.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.adapter.js.RecordSignedStuItemAdapter;
import com.dalrotia.jiaxt.app.adapter.js.RecordStuItemAdapter;
import com.dalrotia.jiaxt.app.bean.Course;
import com.dalrotia.jiaxt.app.bean.js.SignInfo;
import com.dalrotia.jiaxt.app.ui.js.JSRecordSignListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSRecordStuItemActivity;
import com.dalrotia.jiaxt.app.ui.js.JSStuSignedRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The teacher (or staff) signs in the students of a lesson: JSRecordSignListActivity, JSRecordStuItemActivity. */
public class TeacherSignTest extends JobTestBase {
	/**
	 * Computed once, when the class loads, and matched against the start of each lesson's start
	 * time.
	 */
	private static final String TODAY = day(0);

	/**
	 * Set by openLessons; open() pauses it and the first test resumes it, which the later status
	 * check waits on.
	 */
	private ActivityController<JSRecordSignListActivity> lessons;
	private MainActivity main;

	/** The lesson list, from the home button of the teacher (main_signrecord_js) or staff (main_signrecord_xg). */
	private JSRecordSignListActivity openLessons(String user, int button) {
		main = loginAs("demo", user);
		click(main, button);
		// started(...) gives the controller rather than only the activity, so the list's lifecycle
		// can be driven by hand.
		lessons = started(main, JSRecordSignListActivity.class);
		JSRecordSignListActivity list = lessons.get();
		waitFor("lessons", () -> !list.lvBeanRecordData.isEmpty());
		return list;
	}

	/**
	 * Returns the first lesson whose class name matches and whose start time begins with the day
	 * text, so any hour that day matches; finding none fails the test and names the class and day.
	 */
	private static Course lesson(JSRecordSignListActivity list, String shift, String day) {
		for (Object o : list.lvBeanRecordData) {
			Course c = (Course) o;
			if (shift.equals(c.getcShiftName()) && c.getStartTime().startsWith(day))
				return c;
		}
		throw new AssertionError("no lesson of " + shift + " on " + day);
	}

	/** Taps the lesson's row and returns its students' screen once they are loaded. */
	private JSRecordStuItemActivity open(JSRecordSignListActivity list, Course c) {
		// indexOf finds the lesson taken from this same list, so the position fits the adapter.
		int i = list.lvBeanRecordData.indexOf(c);
		View row = list.lvBeanRecordAdapter.getView(i, null, list.lvBeanRecord);
		list.lvBeanRecord.performItemClick(row, i + 1, 0);
		// Pausing the list here, as a covering screen would, lets the later resume act like a
		// return to it.
		lessons.pause();
		JSRecordStuItemActivity sign = next(list, JSRecordStuItemActivity.class);
		// Rows can show before loading has ended, so the wait also needs the head progress bar to
		// be hidden.
		waitFor("students", () -> rows(sign, R.id.js_frame_stu_detail_list).getAdapter().getCount() > 0
				&& sign.findViewById(R.id.head_progress).getVisibility() != View.VISIBLE);
		return sign;
	}

	/**
	 * Returns the ListView itself, unlike the inherited rows helper, which returns the rows'
	 * texts.
	 */
	private static ListView rows(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/**
	 * Builds a fresh row from the adapter with no view to reuse; its buttons act on that row's
	 * data item.
	 */
	private static View row(Activity a, int list, int i) {
		ListView lv = rows(a, list);
		return lv.getAdapter().getView(i, null, lv);
	}

	/**
	 * performClick returns true only when a click listener ran, so the second check also proves
	 * the sure button is wired.
	 */
	private static void confirm() {
		assertTrue(lastDialog().isShowing());
		assertTrue(lastDialog().findViewById(R.id.sure).performClick());
	}

	@Test
	public void teacherSignsInTodaysLessonAndSeesTheRecord() {
		JSRecordSignListActivity list = openLessons("teacher", R.id.main_signrecord_js);
		Course today = lesson(list, "钢琴A班", TODAY);
		// Status "0" before any sign-in; after sending it becomes "1".
		assertEquals("0", today.getStatus());
		JSRecordStuItemActivity sign = open(list, today);
		assertEquals(4, rows(sign, R.id.js_frame_stu_detail_list).getAdapter().getCount());

		// nobody marked yet: the screen refuses to send
		click(sign, R.id.frame_send_btn);
		assertToast("必须先选中一名学生出勤或计费！");

		// 李华 and 王芳 present, 赵强 on leave (事假), 周杰 absent (未到)
		row(sign, R.id.js_frame_stu_detail_list, 0).findViewById(R.id.sign_checkbox_item).performClick();
		row(sign, R.id.js_frame_stu_detail_list, 1).findViewById(R.id.sign_checkbox_item).performClick();
		for (int[] cause : new int[][] { { 2, 1 }, { 3, 2 } }) {
			row(sign, R.id.js_frame_stu_detail_list, cause[0]).findViewById(R.id.type_check_item).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(cause[1]);
		}
		// Only the two signed-in students count; the leave and absence causes do not add to the
		// sum.
		assertEquals("2人", text(sign, R.id.student_sum));
		click(sign, R.id.frame_send_btn);
		confirm();
		// String.valueOf turns a missing toast into the text "null", so the check fails instead of
		// throwing.
		waitFor("sent", () -> String.valueOf(lastToast()).startsWith("提交成功"));
		// The banner's "(已上课)" suffix appears only after the screen reloads the lesson from the
		// server.
		waitFor("reloaded as held", () -> text(sign, R.id.banner_title).endsWith("(已上课)"));

		// back on the list, the lesson shows as held with 2 of 4 present
		sign.finish();
		// Resuming the paused list lets it show the lesson's new status, which the wait polls for.
		lessons.resume();
		waitFor("list refreshed", () -> "1".equals(lesson(list, "钢琴A班", TODAY).getStatus()));
		assertEquals(2, lesson(list, "钢琴A班", TODAY).getAttendance());

		// the stored record, from the teacher's timetable
		click(main, R.id.main_course);
		CourseWeeklyList week = next(main, CourseWeeklyList.class);
		ListView weekRows = (ListView) week.findViewById(R.id.course_list_view);
		// the week's rows are kept in a static list: wait for this screen's own load
		waitFor("week", () -> week.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE
				&& weekRows.getAdapter().getCount() > 0);
		View todayRow = null;
		for (int i = 0; i < weekRows.getAdapter().getCount(); i++) {
			View r = weekRows.getAdapter().getView(i, null, weekRows);
			// Each row keeps its Course as the tag of its class-name view; rows without one are
			// skipped by the null check.
			Course c = (Course) r.findViewById(R.id.course_listitem_className).getTag();
			if (c != null && "钢琴A班".equals(c.getClassName()) && TODAY.equals(c.getClassDate()))
				todayRow = r;
		}
		assertNotNull("today's lesson in the week", todayRow);
		todayRow.findViewById(R.id.signed_record).performClick();
		JSStuSignedRecordActivity record = next(week, JSStuSignedRecordActivity.class);
		// The stored record lists all four students, not only the two signed in.
		waitFor("record", () -> rows(record, R.id.js_frame_stu_detail_list).getAdapter().getCount() == 4);
		// should_student_sum counts all 4 students, while student_sum counts the 2 signed in.
		assertEquals("4人", text(record, R.id.should_student_sum));
		assertEquals("2人", text(record, R.id.student_sum));
		String[] shown = new String[4];
		for (int i = 0; i < 4; i++)
			shown[i] = text(row(record, R.id.js_frame_stu_detail_list, i), R.id.type_check_item);
		// The causes come back in row order: two signed in, then 事假 and 未到 as they were chosen.
		assertEquals("已签到,已签到,事假,未到", String.join(",", shown));
	}

	@Test
	public void cancelledLessonTakesNoSignIn() {
		// 书法C班 tomorrow, still unheld, so it can be cancelled.
		JSRecordStuItemActivity sign = open(openLessons("teacher", R.id.main_signrecord_js), lesson(lessons.get(), "书法C班", day(1)));
		click(sign, R.id.frame_cancel_btn);
		// The reason field is the last child of the dialog's content layout.
		ViewGroup content = (ViewGroup) lastDialog().findViewById(R.id.content_layout);
		((EditText) content.getChildAt(content.getChildCount() - 1)).setText("老师外出培训");
		confirm();
		waitFor("cancelled", () -> text(sign, R.id.banner_title).endsWith("(已取消)"));
		// After cancelling, the send and cancel buttons both show the same refusal, even with a
		// student marked.
		row(sign, R.id.js_frame_stu_detail_list, 0).findViewById(R.id.sign_checkbox_item).performClick();
		click(sign, R.id.frame_send_btn);
		assertToast("该课程已取消了");
		click(sign, R.id.frame_cancel_btn);
		assertToast("该课程已取消了");
	}

	@Test
	public void heldLessonSendsOnlyChangesAndCanBeReverted() {
		// A staff account reaches the same screen through the xg button; the lesson a week back is
		// already held.
		JSRecordStuItemActivity sign = open(openLessons("staff", R.id.main_signrecord_xg), lesson(lessons.get(), "钢琴A班", day(-7)));
		waitFor("held", () -> text(sign, R.id.banner_title).endsWith("(已上课)"));
		click(sign, R.id.frame_send_btn);
		// Nothing was changed on the held lesson, so sending is refused rather than repeating the
		// record.
		assertToast("未修改一项，无需提交");
		// a cause is only for a student who is not signed in
		row(sign, R.id.js_frame_stu_detail_list, 0).findViewById(R.id.type_check_item).performClick();
		assertToast("该学生已经选择签到");
		// Cancelling a held lesson reverts it to unheld and clears its signed-in count to 0人.
		click(sign, R.id.frame_cancel_btn);
		confirm();
		waitFor("reverted", () -> text(sign, R.id.banner_title).endsWith("(未上课)"));
		assertEquals("0人", text(sign, R.id.student_sum));
	}

	/** 李华 signed in and charged; 赵强 with no attendance or fee in the answer (null), on leave. */
	private static List<SignInfo> students() {
		List<SignInfo> out = new ArrayList<>();
		// Each pair is {name, attendance and fee}: 李华 has "1" for both, 赵强 has null for both; both
		// get the cause 事假.
		for (String[] s : new String[][] { { "李华", "1" }, { "赵强", null } }) {
			SignInfo info = new SignInfo();
			info.setName(s[0]);
			info.setAttendance(s[1]);
			info.setIfCost(s[1]);
			info.setCause("事假");
			out.add(info);
		}
		return out;
	}

	@Test
	public void studentWithoutAttendanceOrFeeTakesARecycledRow() {
		// A bare Activity is enough as context, since the adapters are driven without any screen
		// of the app.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// sums[0] is the signed-in count, sums[1] the fee count and sums[2] the expected count, as
		// each listener reports them.
		int[] sums = new int[3];
		// editing: the recycled row shows 赵强, and its box signs in 赵强, not 李华
		List<SignInfo> edited = students();
		// The second list passed to the adapter is empty.
		RecordStuItemAdapter edit = new RecordStuItemAdapter(a, edited, new ArrayList<>(), R.layout.record_stu_listitem);
		edit.setSumChangeListener((ok, fees) -> sums[0] = ok);
		// Row 0's view (李华) is passed back as the view to reuse for row 1, so this checks the
		// reuse path.
		View row = edit.getView(1, edit.getView(0, null, null), null);
		assertEquals("赵强", text(row, R.id.stu_name_listitem));
		row.findViewById(R.id.sign_checkbox_item).performClick();
		// Both now read "1": the reused box signed in 赵强, and 李华 kept his own "1".
		assertEquals(Arrays.asList("1", "1"), Arrays.asList(edited.get(0).getAttendance(), edited.get(1).getAttendance()));
		assertEquals(2, sums[0]);
		// the record: 赵强's row and the totals count him absent and not charged
		RecordSignedStuItemAdapter record = new RecordSignedStuItemAdapter(a, students(), R.layout.record_stu_listitem_signed);
		record.setSumChangeListener((ok, fees, should) -> { sums[0] = ok; sums[1] = fees; sums[2] = should; });
		row = record.getView(1, record.getView(0, null, null), null);
		assertEquals("赵强 事假", text(row, R.id.stu_name_listitem) + " " + text(row, R.id.type_check_item));
		// The totals reach the listener only after this call, as the sums checked next show.
		record.notifyDataSetChanged();
		// One signed in (李华), one charged (李华) and two expected; 赵强's nulls count as neither.
		assertEquals("[1, 1, 2]", Arrays.toString(sums));
	}
}
