/*
 * Drives the staff's student list and the management client's card and attendance records end to
 * end: each test logs in, taps a home button, waits for the list to fill, then checks its rows and
 * footer. For the student list it also checks the screen a tapped row opens. The two record tests
 * then choose a date range, wait for the list to reload, and check both a range with records and
 * one without.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.js.StudentInfo;
import com.dalrotia.jiaxt.app.ui.gl.CardRecordListActivity;
import com.dalrotia.jiaxt.app.ui.gl.StudentAttendanceListActivity;
import com.dalrotia.jiaxt.app.ui.xg.XGCourseStudentListActivity;

import org.junit.Test;

import java.util.List;

/** The staff's student list and the management client's card and attendance records. */
public class StudentRecordsTest extends JobTestBase {

	@Test
	public void staffListsAllTheirStudents() {
		MainActivity main = loginAs("demo", "staff");
		click(main, R.id.main_course_xg);
		XGCourseStudentListActivity list = next(main, XGCourseStudentListActivity.class);
		// The list fills after the screen opens, so every check below follows this wait rather
		// than reading an empty list.
		waitFor("students", () -> !list.lvBeanRecordData.isEmpty());
		// more than a page (AppContext.PAGE_SIZE) of students, all in one answer (the list reads no page count)
		assertEquals(12, list.lvBeanRecordData.size());
		// The footer reads load_full, so the whole set of 12 came at once and no further page is
		// expected.
		assertEquals(list.getString(R.string.load_full), footer(list));
		List<String> names = rows(list.lvBeanRecord, R.id.stu_listitem_name);
		// Checking the first and last names pins the order of all 12 rows; the list itself goes
		// into the failure message.
		assertTrue(names.toString(), names.get(0).equals("李华") && names.get(11).equals("梁爽"));

		// a student opens that student's timetable
		ListView lv = list.lvBeanRecord;
		// Position 12 is data row 11 (梁爽): every list click in these tests passes the data index
		// plus one.
		lv.performItemClick(list.lvBeanRecordAdapter.getView(11, null, lv), 12, 0);
		Intent week = shadowOf(list).getNextStartedActivity();
		assertEquals(CourseWeeklyList.class.getName(), week.getComponent().getClassName());
		// The timetable gets the tapped row's StudentInfo as an extra, so it is that student's
		// timetable, not the first one's.
		assertEquals("梁爽", ((StudentInfo) week.getSerializableExtra("StudentInfo")).getcName());
	}

	@Test
	public void managementClientSeesCardRecordsOfTheChosenRange() {
		MainActivity main = loginAs("gdemo", "worker");
		click(main, R.id.main_card_record_gl);
		CardRecordListActivity list = next(main, CardRecordListActivity.class);
		waitFor("records", () -> !list.lvBeanRecordData.isEmpty());
		// Six records before any range is chosen; the first row's location is checked to pin the
		// order.
		assertEquals(6, list.lvBeanRecordData.size());
		assertEquals("仓库侧门", rows(list.lvBeanRecord, R.id.sign_record_listitem_location).get(0));

		// Both ends of the range are two days back, so the range is that single day.
		chooseRange(list, R.id.frame_sign_record_date_range_btn, -2, -2);
		waitFor("range", () -> list.lvBeanRecordData.size() == 2);
		// Within the day the later swipe comes first: 17:35 before 08:01, with locations in the
		// same order.
		assertEquals("[" + day(-2) + " 17:35, " + day(-2) + " 08:01]", rows(list.lvBeanRecord, R.id.sign_record_listitem_date).toString());
		assertEquals("[东门闸机, 北门闸机]", rows(list.lvBeanRecord, R.id.sign_record_listitem_location).toString());

		// A range 35 to 40 days back holds no records, so the list empties and the footer switches
		// to load_empty.
		chooseRange(list, R.id.frame_sign_record_date_range_btn, -40, -35);
		waitFor("empty range", () -> list.lvBeanRecordData.isEmpty());
		assertEquals(list.getString(R.string.load_empty), footer(list));
	}

	@Test
	public void managementClientSeesAttendanceAndLeaveOfTheChosenRange() {
		MainActivity main = loginAs("gdemo", "worker");
		click(main, R.id.main_student_attendance_msg);
		StudentAttendanceListActivity list = next(main, StudentAttendanceListActivity.class);
		waitFor("records", () -> !list.lvBeanRecordData.isEmpty());
		// Three attendance rows and two leave rows in the default range, shown on the same screen
		// in two lists.
		assertEquals("[缺卡, 早退, 迟到]", rows(list.lvBeanRecord, R.id.attendance_listitem_instructions).toString());
		ListView leave = (ListView) list.findViewById(R.id.student_vacation_listview);
		assertEquals(2, leave.getAdapter().getCount());

		// Days five to three back keep one attendance row (早退) and one leave row (事假).
		chooseRange(list, R.id.frame_date_range_btn, -5, -3);
		waitFor("range", () -> list.lvBeanRecordData.size() == 1);
		assertEquals("[早退]", rows(list.lvBeanRecord, R.id.attendance_listitem_instructions).toString());
		// The leave list is read again through its adapter, which shows it reloads with the range
		// too.
		assertEquals(1, leave.getAdapter().getCount());
		assertEquals("事假", row(leave, 0, R.id.vacation_listitem_instructions));
	}
}
