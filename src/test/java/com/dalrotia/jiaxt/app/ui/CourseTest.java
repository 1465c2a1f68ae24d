/*
 * Drives the course timetable screens against the test server: each test logs in, presses a home
 * button, follows the started activity with next and reads its rows only after loading ends. The
 * week helper turns a weekly list into "MM-dd name" strings, and mondayPlus builds the expected
 * first date with the same StringUtils date arithmetic, so checks hold in any calendar week.
 * Parent, teacher, staff and management logins each see a different set of classes, and the week
 * view and list view must agree on that set.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.common.StringUtils;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseDetailActivity;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseListActivity;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseWeeklyList;
import com.dalrotia.jiaxt.app.ui.xg.XGCourseStudentListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CourseTest extends JobTestBase {

	@Test
	public void parentWeekMovesAndSwitchesToTheList() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_course);
		CourseWeeklyList week = next(main, CourseWeeklyList.class);
		List<String> rows = week(week);
		// The first row must be this week's Monday; substring(5) drops the "yyyy-" part of
		// yyyy-MM-dd, leaving the MM-dd that opens every row.
		assertEquals(mondayPlus(0).substring(5), rows.get(0).substring(0, 5));
		assertTrue(rows.toString(), rows.toString().contains("钢琴A班") && rows.toString().contains("美术B班"));
		assertFalse(rows.toString().contains("书法C班"));

		// Going back moves the first row to Monday minus 7 days, so the shown dates follow the
		// button and not the calendar.
		click(week, R.id.frame_btn_course_last_week_new);
		rows = week(week);
		assertEquals(mondayPlus(-7).substring(5), rows.get(0).substring(0, 5));

		click(week, R.id.frame_btn_course_new);
		CourseListActivity list = next(week, CourseListActivity.class);
		// After switching to the list and back, the test only requires the week to load again.
		click(list, R.id.frame_btn_course_weekly);
		week(next(list, CourseWeeklyList.class));
	}

	@Test
	public void parentListPagesPicksARangeAndOpensTheDetail() {
		CourseListActivity list = courseList(loginAs("demo", "parent"));
		assertEquals("学生课表", text(list, R.id.banner_title));
		ListView lv = list.findViewById(R.id.frame_listview_course);
		// ±30 days of piano and art lessons plus one cancelled lesson: 19, two pages
		assertEquals(10, rows(lv, R.id.course_listitem_className).size());
		// Scrolling to the end fetches the second page, 10 + 9 = 19 rows, after which the footer
		// reports the full load.
		scrollToEnd(lv);
		waitFor("page 2", () -> rows(lv, R.id.course_listitem_className).size() == 19);
		assertEquals(list.getString(R.string.load_full), footer(list));

		// the range dialog offers this week, next week, ...: next week has one piano and one art lesson
		pickRange(list, R.id.frame_course_date_range_btn, 1);
		String monday = mondayPlus(7);
		// Rows are read only once the range label names next Monday, so rows left from the earlier
		// range are not counted.
		waitFor("next week", () -> text(list, R.id.frame_course_date_range).contains(monday));
		List<String> names = rows(lv, R.id.course_listitem_className);
		assertTrue(names.toString(), names.size() == 2 && names.contains("钢琴A班") && names.contains("美术B班"));

		int at = names.indexOf("钢琴A班");
		// tapRow is given one more than the name's position in the rows list.
		tapRow(lv, at + 1);
		CourseDetailActivity detail = next(list, CourseDetailActivity.class);
		// The detail fields are read only after the progress bar stops being visible.
		waitFor("detail", () -> detail.mProgressbar.getVisibility() != View.VISIBLE);
		assertEquals("张老师", text(detail, R.id.teacher_name_value));
		assertEquals("201教室", text(detail, R.id.class_place_value));
		assertEquals("未上课", text(detail, R.id.course_type_value));
		// The date is joined directly to the 09:00~10:30 slot with no separator; a pattern stands
		// in for the date so the check works on any day.
		assertTrue(text(detail, R.id.course_time_value).matches("\\d{4}-\\d{2}-\\d{2}09:00~10:30"));
		assertEquals("音阶与指法练习", text(detail, R.id.course_content_value));
	}

	@Test
	public void managementWeekListAndDetail() {
		MainActivity main = loginAs("gdemo", "worker");
		click(main, R.id.main_course_gl);
		GLCourseWeeklyList week = next(main, GLCourseWeeklyList.class);
		List<String> rows = week(week);
		assertEquals(mondayPlus(0).substring(5), rows.get(0).substring(0, 5));
		assertTrue(rows.toString(), rows.toString().contains("安全操作培训") && rows.toString().contains("叉车驾驶实训"));
		click(week, R.id.frame_btn_course_next_week_new);
		rows = week(week);
		assertEquals(mondayPlus(7).substring(5), rows.get(0).substring(0, 5));

		click(week, R.id.frame_btn_course_new);
		GLCourseListActivity list = next(week, GLCourseListActivity.class);
		ListView lv = list.findViewById(R.id.frame_listview_course);
		// The list must hold at least one row before it is tapped.
		waitFor("list", () -> !rows(lv, R.id.course_listitem_className).isEmpty());
		tapRow(lv, 1);
		GLCourseDetailActivity detail = next(list, GLCourseDetailActivity.class);
		waitFor("detail", () -> detail.mProgressbar.getVisibility() != View.VISIBLE);
		assertEquals("郑教官", text(detail, R.id.teacher_name_value));
		assertTrue(text(detail, R.id.course_time_value).matches("\\d{4}-\\d{2}-\\d{2}\\d{2}:\\d{2}~.*"));
		// tapRow(lv, 1) and rows(...).get(0) name the same lesson, so the detail must show the
		// first listed class.
		assertEquals(rows(lv, R.id.course_listitem_className).get(0), text(detail, R.id.course_class_value));
	}

	@Test
	public void emptyDaysOpenNothingAndAFailedWeekFreesTheButtons() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_course);
		CourseWeeklyList week = next(main, CourseWeeklyList.class);
		List<String> rows = week(week);
		ListView lv = week.findViewById(R.id.course_list_view);
		// A day with no lesson reads "MM-dd " with a trailing space, so the loop keeps the last
		// empty day and the last day with a lesson.
		int empty = 0, lesson = 0;
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).endsWith(" "))
				empty = i;
			else
				lesson = i;
		// performItemClick takes the raw adapter position, and clicking an empty day must start
		// nothing.
		lv.performItemClick(null, empty, 0);
		assertEquals(null, shadowOf(week).getNextStartedActivity());
		lv.performItemClick(null, lesson, 0);
		// The class name is everything after the first space of the row.
		String name = rows.get(lesson).substring(rows.get(lesson).indexOf(' ') + 1);
		assertToast(name);
		assertEquals(name, text(next(week, CourseDetailActivity.class), R.id.course_class_value));

		// With the server stopped, the next-week request fails; the progress layout must still be
		// hidden, the last-week button enabled again and the network toast shown.
		server.stop();
		click(week, R.id.frame_btn_course_next_week_new);
		waitFor("failed week", () -> week.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE);
		assertTrue(week.findViewById(R.id.frame_btn_course_last_week_new).isEnabled());
		assertToast(week.getString(R.string.network_not_connected));
	}

	@Test
	public void teacherSeesHisTimetableUnderTheTeachersTitle() {
		MainActivity main = loginAs("demo", "teacher");
		click(main, R.id.main_course);
		CourseWeeklyList week = next(main, CourseWeeklyList.class);
		assertEquals("教师课表", text(week, R.id.banner_title));
		String rows = week(week).toString();
		assertTrue(rows, rows.contains("钢琴A班") && rows.contains("书法C班") && !rows.contains("美术B班"));
		click(week, R.id.frame_btn_course_new);
		assertEquals("教师课表", text(next(week, CourseListActivity.class), R.id.banner_title));
	}

	@Test
	public void staffSeesTheChosenStudentsLessonsInBothViews() {
		MainActivity main = loginAs("demo", "staff");
		click(main, R.id.main_course_xg);
		XGCourseStudentListActivity students = next(main, XGCourseStudentListActivity.class);
		ListView slv = students.findViewById(R.id.frame_listview_stu_list);
		waitFor("students", () -> rows(slv, R.id.stu_listitem_name).contains("赵强"));
		int at = rows(slv, R.id.stu_listitem_name).indexOf("赵强") + 1;
		tapRow(slv, at);
		CourseWeeklyList week = next(students, CourseWeeklyList.class);
		String rows = week(week).toString();
		assertTrue(rows, rows.contains("钢琴A班") && rows.contains("书法C班") && !rows.contains("美术B班"));
		click(week, R.id.frame_btn_course_new);
		CourseListActivity list = next(week, CourseListActivity.class);
		ListView lv = list.findViewById(R.id.frame_listview_course);
		waitFor("list", () -> !rows(lv, R.id.course_listitem_className).isEmpty());
		assertFalse(rows(lv, R.id.course_listitem_className).contains("美术B班"));
	}

	/**
	 * Opens the course list through the week view and waits for the week to load before pressing
	 * the list button.
	 */
	private CourseListActivity courseList(MainActivity main) {
		click(main, R.id.main_course);
		CourseWeeklyList week = next(main, CourseWeeklyList.class);
		week(week);
		click(week, R.id.frame_btn_course_new);
		CourseListActivity list = next(week, CourseListActivity.class);
		ListView lv = list.findViewById(R.id.frame_listview_course);
		// Returns only once the list shows at least one row.
		waitFor("course list", () -> !rows(lv, R.id.course_listitem_className).isEmpty());
		return list;
	}

	/** Waits for the week to load and returns its rows as "MM-dd name". */
	private static List<String> week(Activity week) {
		ListView lv = week.findViewById(R.id.course_list_view);
		View progress = week.findViewById(R.id.progressBarLayout);
		// Ready means the progress layout is gone and there are at least seven rows, one per day
		// of the week, empty days included.
		waitFor("week", () -> progress.getVisibility() == View.GONE && lv.getAdapter().getCount() >= 7);
		List<String> out = new ArrayList<>();
		// Each row view is built fresh from the adapter with no recycled view, so rows off screen
		// are read too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			out.add(text(v, R.id.class_data) + " " + text(v, R.id.course_listitem_className));
		}
		return out;
	}

	/** The Monday of this week plus the given days, as yyyy-MM-dd. */
	private static String mondayPlus(int days) {
		// For example, mondayPlus(-7) gives last Monday and mondayPlus(7) next Monday.
		return StringUtils.DateToString(StringUtils.dateCalculator(StringUtils.getMondayZH(), days));
	}
}
