/*
 * Follows three parent screens from the home button: notices with paging, a notice's detail and
 * pull to refresh; sign-in records for the server's range and then a chosen week; and the child's
 * course hours and payments. Each test waits for the first load before reading rows, then checks
 * the footer text and exact row contents.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;

import org.junit.Test;

/** Notices, sign-in records and student info, each from the home button. */
public class ListsTest extends JobTestBase {

	@Test
	public void parentPagesNoticesOpensOneAndPullsToRefresh() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_publicinfo);
		NewsListActivity list = next(main, NewsListActivity.class);
		ListView lv = list.findViewById(R.id.main_listview);
		// The first page holds 10 notices.
		waitFor("page 1", () -> rows(lv, R.id.news_listitem_title).size() == 10);
		assertEquals("学校公告", text(list, R.id.banner_title));
		assertEquals("本周课程提醒", rows(lv, R.id.news_listitem_title).get(0));
		assertEquals(list.getString(R.string.load_more), footer(list));

		scrollToEnd(lv);
		waitFor("page 2", () -> rows(lv, R.id.news_listitem_title).size() == 20);

		// the third notice: new until opened
		View row = lv.getAdapter().getView(3, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.news_listitem_flag).getVisibility());
		// Clicking position 3 opens the notice whose flag was just seen as visible.
		lv.performItemClick(row, 3, 0);
		NewsDetailActivity detail = next(list, NewsDetailActivity.class);
		waitFor("detail", () -> detail.mProgressbar.getVisibility() != View.VISIBLE);
		assertEquals("失物招领", text(detail, R.id.news_title_value));
		// The time field starts with the sender followed by two spaces.
		assertTrue(text(detail, R.id.news_time_value).startsWith("前台  "));
		WebView content = detail.findViewById(R.id.content_value);
		// The body reaches the WebView through loadDataWithBaseURL, which is where its text is
		// read.
		assertEquals("前台有学员遗失的水杯和围巾。", shadowOf(content).getLastLoadDataWithBaseURL().data);

		pull(lv);
		waitFor("refreshed", () -> rows(lv, R.id.news_listitem_title).size() == 10);
		// After the refresh the opened notice is no longer marked new, while its neighbour still
		// is.
		assertEquals(View.GONE, lv.getAdapter().getView(3, null, lv).findViewById(R.id.news_listitem_flag).getVisibility());
		assertEquals(View.VISIBLE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.news_listitem_flag).getVisibility());
	}

	@Test
	public void parentSignRecordsOfTheServersRangeThenOfAChosenWeek() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_signrecord);
		SignRecordListActivity list = next(main, SignRecordListActivity.class);
		ListView lv = list.findViewById(R.id.main_listview);
		waitFor("records", () -> rows(lv, R.id.sign_record_listitem_date).size() == 10);
		assertEquals("签到记录", text(list, R.id.banner_title));
		// The row's date, flag and mode are joined with spaces; the newest record is from two days
		// ago.
		assertEquals(day(-2) + " 13:56 签到 刷卡签到", row(lv, 1, R.id.sign_record_listitem_date, R.id.sign_record_listitem_flag, R.id.sign_record_listitem_mode));
		assertEquals(list.getString(R.string.load_more), footer(list));

		pickRange(list, R.id.frame_date_range_btn, 0); // the last week
		// The week holds only 3 records, fewer than a page, so the footer turns to load_full.
		waitFor("the week", () -> rows(lv, R.id.sign_record_listitem_date).size() == 3);
		assertEquals(day(-7) + " 08:57 签到 手工签到", row(lv, 3, R.id.sign_record_listitem_date, R.id.sign_record_listitem_flag, R.id.sign_record_listitem_mode));
		assertEquals(list.getString(R.string.load_full), footer(list));
	}

	@Test
	public void parentSeesTheChildsCourseHoursAndPayments() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_student_msg);
		StudentInfoListActivity info = next(main, StudentInfoListActivity.class);
		waitFor("student info", () -> text(info, R.id.student_info_name).length() > 0);
		assertEquals("账目一览", text(info, R.id.banner_title));
		assertEquals("李华 阳光艺术培训学校 三年级 13800000001 东城区花园路8号", String.join(" ", text(info, R.id.student_info_name),
				text(info, R.id.student_info_school), text(info, R.id.student_info_classname), text(info, R.id.student_info_smstel),
				text(info, R.id.student_info_livePlace)));
		ListView hours = info.findViewById(R.id.frame_listview_student_info);
		assertEquals(2, hours.getAdapter().getCount());
		// 48 hours in total with 20 used leaves 28.
		assertEquals("钢琴A班 48课时 20课时 28课时", row(hours, 0, R.id.course_record_listitem_className, R.id.course_record_listitem_totalAmount,
				R.id.course_record_listitem_disTimes, R.id.course_record_listitem_remainTimes));
		ListView costs = info.findViewById(R.id.frame_listview_cost_list);
		assertEquals(2, costs.getAdapter().getCount());
		assertEquals(day(-40) + " R1002 1440 美术B班 1440", row(costs, 1, R.id.cost_record_listitem_costDate, R.id.cost_record_listitem_receiptNo,
				R.id.cost_record_listitem_payFact, R.id.cost_record_listitem_shiftName, R.id.cost_record_listitem_amount));
		// Two payments, 1440 and 5280 - 1440 = 3840, make up the total, shown with a thousands
		// comma and one decimal.
		assertEquals("5,280.0(元)", text(info, R.id.frame_listview_cost_total));
	}
}
