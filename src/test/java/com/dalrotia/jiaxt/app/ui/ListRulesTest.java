/*
 * Checks rules shared by the AbstractListActivity screens: the footer text at each paging step,
 * the state kept in the lvBeanRecord tag, a chosen date range kept across pages, the return after
 * a lost session, and the course-hour version of the student info. The open helper logs in,
 * presses a home button and waits for the first load to settle. Later checks then look at the
 * footer, the row counts and the tag.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;

import org.junit.Test;

import stubserver.SchoolServer;

/** The list machinery: the footer's paging states, the kept date range, an expired login, the course-hour variant. */
public class ListRulesTest extends JobTestBase {

	private <T extends AbstractListActivity> T open(String code, String user, int button, Class<T> type) {
		MainActivity main = loginAs(code, user);
		click(main, button);
		T list = next(main, type);
		// The first load has settled once the list carries a tag or the footer no longer shows
		// load_more.
		waitFor("first load", () -> list.lvBeanRecord.getTag() != null || !footer(list).equals(list.getString(R.string.load_more)));
		return list;
	}

	@Test
	public void footerSaysMoreUntilTheLastPageThenStops() {
		NewsListActivity list = open("demo", "principal", R.id.main_public_in, NewsListActivity.class);
		ListView lv = list.lvBeanRecord;
		assertEquals(list.getString(R.string.load_more), footer(list));
		scrollToEnd(lv);
		// while a page loads (state 2) reaching the end again asks for nothing
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
		assertEquals(list.getString(R.string.load_ing), footer(list));
		waitFor("page 2", () -> rows(lv, R.id.news_listitem_title).size() == 20);
		assertEquals(list.getString(R.string.load_more), footer(list));
		scrollToEnd(lv);
		// Pages of 10, 10 and 5 give 25 rows; the short third page turns the footer to load_full.
		waitFor("page 3", () -> rows(lv, R.id.news_listitem_title).size() == 25);
		assertEquals(list.getString(R.string.load_full), footer(list));
		// Reaching the end when everything is loaded adds no row, and the 25th row stays the last
		// notice.
		scrollToEnd(lv);
		assertEquals("开学典礼通知", rows(lv, R.id.news_listitem_title).get(24));
		assertEquals(list.getString(R.string.load_full), footer(list));
		// The tag reads 3 once everything is loaded; noNoticesSayLoadEmpty expects 4 for an empty
		// list.
		assertEquals(3, list.lvBeanRecord.getTag());
	}

	@Test
	public void noNoticesSayLoadEmpty() {
		NewsListActivity list = open("gdemo", "worker", R.id.main_publicinfo, NewsListActivity.class);
		assertEquals(list.getString(R.string.load_empty), footer(list));
		assertEquals(0, rows(list.lvBeanRecord, R.id.news_listitem_title).size());
		assertEquals(4, list.lvBeanRecord.getTag());
	}

	@Test
	public void aRefusalShowsTheServersMessage() {
		SignRecordListActivity list = open("demo", "newparent", R.id.main_signrecord, SignRecordListActivity.class);
		// The footer shows the server's refusal text instead of a fixed string.
		assertEquals("没有学生信息", footer(list));
	}

	@Test
	public void theChosenRangeIsKeptWhilePaging() {
		SignRecordListActivity list = open("demo", "parent", R.id.main_signrecord, SignRecordListActivity.class);
		ListView lv = list.lvBeanRecord;
		// Chooses a range from 47 to 3 days ago.
		chooseRange(list, R.id.frame_date_range_btn, -47, -3);
		// 15 records, where the server's own 30 days hold 13
		waitFor("chosen range", () -> row(lv, 1, R.id.sign_record_listitem_date).startsWith(day(-7)));
		scrollToEnd(lv);
		waitFor("page 2", () -> rows(lv, R.id.sign_record_listitem_date).size() > 10);
		assertEquals(15, rows(lv, R.id.sign_record_listitem_date).size());
		// The 15th row is the range's first day, 47 days ago, so the second page was fetched for
		// the same range.
		assertEquals(day(-47) + " 08:50", row(lv, 15, R.id.sign_record_listitem_date));
		assertEquals(list.getString(R.string.load_full), footer(list));
	}

	@Test
	public void anExpiredLoginLogsInAgainAndReloads() throws Exception {
		NewsListActivity list = open("demo", "teacher", R.id.main_publicinfo_js, NewsListActivity.class);
		ListView lv = list.lvBeanRecord;
		// the server restarts and forgets its sessions
		int port = server.port();
		server.stop();
		// Restarting on the same port keeps the client's address but drops every session.
		server = SchoolServer.start(port);
		pull(lv);
		// The pull fails with an expired login; the test then expects the login-expired toast, a
		// load_empty footer and the pull header reset.
		waitFor("login again", () -> list.getString(R.string.app_menu_loginExpired).equals(lastToast()));
		assertEquals(list.getString(R.string.load_empty), footer(list));
		assertEquals(list.getString(R.string.pull_to_refresh_pull_label), text(list, R.id.head_tipsTextView));
		// A new login follows, after which a normal first page of 10 rows is loaded again.
		waitFor("reloaded", () -> footer(list).equals(list.getString(R.string.load_more)));
		assertEquals(10, rows(lv, R.id.news_listitem_title).size());
	}

	@Test
	public void showType0ShowsTheCourseHours() {
		MainActivity main = loginAs("demo", "student");
		// The student's home label and the info banner show the course-hour version.
		assertEquals("课时信息", text(main, R.id.stu_msg));
		click(main, R.id.main_student_msg);
		StudentInfoListActivity info = next(main, StudentInfoListActivity.class);
		waitFor("student info", () -> text(info, R.id.student_info_name).length() > 0);
		assertEquals("剩余课时", text(info, R.id.banner_title));
		ListView hours = info.findViewById(R.id.frame_listview_student_info);
		// The remaining hours are the total minus those used: 20 - 4 = 16.
		assertEquals("书法C班 20课时 4课时 16课时", row(hours, 1, R.id.course_record_listitem_className, R.id.course_record_listitem_totalAmount,
				R.id.course_record_listitem_disTimes, R.id.course_record_listitem_remainTimes));
		assertEquals("4,840.0(元)", text(info, R.id.frame_listview_cost_total));
	}
}
