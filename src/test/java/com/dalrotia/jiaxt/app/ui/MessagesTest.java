/*
 * Drives the parent-message, teacher-message and class-notice screens end to end under
 * Robolectric, logged in as different demo-school users. The tests click views and wait on row
 * counts that change when the server's data changes. Helpers from JobTestBase log in, move from
 * screen to screen with next or started, and send media, while last reads a thread's newest
 * message from the tag of its final row. One server serves every user switch inside a test, so
 * what one user sees (a new thread, the home badge) depends on what another sent earlier in the
 * same test.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.bean.ParentMsgDetailInfo;
import com.dalrotia.jiaxt.app.ui.js.JSAddNoticeMsgActivity;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeMsgListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeMsgStudentCountActivity;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeStudentDetailActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

/** Parent messages, teacher messages to parents and teachers' class notices. */
public class MessagesTest extends JobTestBase {

	/**
	 * Runs before every test: each data source the media player opens reports a 200 ms duration
	 * and a preparation delay of 0.
	 */
	@Before
	public void media() {
		// the prompt sound before a recording lasts 200 ms
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@Test
	public void parentWritesToATeacherAndRepliesWithTextImageAndVoice() throws Exception {
		// The parent starts with two threads, so the new message must bring the list to three.
		ParentMessageListActivity list = parentMessageThreads("parent");
		ListView threads = list.findViewById(R.id.main_listview);

		// The left header button opens the write dialog; its teacher spinner fills asynchronously,
		// so the test waits for all four entries before sending.
		click(list, R.id.frame_date_left_btn);
		Dialog write = lastDialog();
		Spinner to = write.findViewById(R.id.frame_parent_message_teacher_spinner);
		waitFor("teachers", () -> to.getAdapter().getCount() == 4);
		// Sending with an empty editor is refused with the message_comment_value_null toast.
		assertTrue(write.findViewById(R.id.foot_send_btn).performClick());
		assertToast(list.getString(R.string.message_comment_value_null));
		// Index 3 is the fourth entry, checked by its label before the text is typed.
		to.setSelection(3);
		assertEquals("美术B班-刘学管", to.getSelectedItem().toString());
		((EditText) write.findViewById(R.id.news_detail_foot_editer)).setText("刘老师好，下周美术课调到几点？");
		assertTrue(write.findViewById(R.id.foot_send_btn).performClick());
		// A new thread is listed first, and its name column begins with the chosen teacher's name.
		waitFor("new thread", () -> recordCount(threads) == 3);
		View first = recordView(threads, 0);
		assertEquals("刘学管李华", text(first, R.id.parent_message_listitem_name));

		// The first record is clicked at list position 1 with id 1, the same offset every list
		// click in these tests uses.
		threads.performItemClick(first, 1, 1);
		ParentMessageDetail detail = next(list, ParentMessageDetail.class);
		ListView msgs = detail.findViewById(R.id.frame_listview_parent_message);
		// A new thread holds only its opening message.
		waitFor("messages", () -> recordCount(msgs) == 1);
		assertEquals("刘老师好，下周美术课调到几点？", last(msgs).getContent());

		// An empty reply is refused with a toast before anything is sent.
		click(detail, R.id.news_detail_foot_pubcomment);
		assertToast("请输入评论内容");
		type(detail, R.id.news_detail_foot_editer, "谢谢");
		click(detail, R.id.news_detail_foot_pubcomment);
		waitFor("text reply", () -> recordCount(msgs) == 2);
		assertEquals("谢谢", last(msgs).getContent());

		// The image reply gets content type 2, and the bytes fetched from its content must equal
		// the returned thumbnail file byte for byte.
		File thumb = sendAlbumImage(detail, 2, "drawing.png");
		waitFor("image reply", () -> recordCount(msgs) == 3);
		assertEquals(2, last(msgs).getContentType());
		assertArrayEquals(Files.readAllBytes(thumb.toPath()), fetch(last(msgs).getContent()));

		// More-option 1 switches the footer to voice. The reply from holding the record button has
		// content type 1 and length 2, and its fetched bytes must equal the newest recording file.
		chooseMore(detail, 1);
		holdRecordButton(detail.findViewById(R.id.footbar_recarder), 300, 2100);
		waitFor("voice reply", () -> recordCount(msgs) == 4);
		assertEquals(1, last(msgs).getContentType());
		assertEquals(2, last(msgs).getContentLength());
		assertArrayEquals(Files.readAllBytes(latestRecording().toPath()), fetch(last(msgs).getContent()));

		// the staff member finds the four on the home's badge, reads the thread and answers
		MainActivity staff = switchUser("staff");
		assertEquals("4", text(staff, R.id.main_parentMessageCount));
		click(staff, R.id.main_parentmessage);
		ParentMessageListActivity staffList = next(staff, ParentMessageListActivity.class);
		ListView staffThreads = staffList.findViewById(R.id.main_listview);
		// The staff user sees two threads, with the parent's new one first.
		waitFor("staff threads", () -> recordCount(staffThreads) == 2);
		staffThreads.performItemClick(recordView(staffThreads, 0), 1, 1);
		ParentMessageDetail staffDetail = next(staffList, ParentMessageDetail.class);
		ListView staffMsgs = staffDetail.findViewById(R.id.frame_listview_parent_message);
		// The staff member's copy of the thread holds the parent's four messages, so the reply
		// makes five.
		waitFor("thread", () -> recordCount(staffMsgs) == 4);
		type(staffDetail, R.id.news_detail_foot_editer, "改到周六上午十点。");
		click(staffDetail, R.id.news_detail_foot_pubcomment);
		waitFor("staff reply", () -> recordCount(staffMsgs) == 5);

		// Back as the parent, the list still has three threads; the wait lasts until the first
		// row's preview shows the staff reply.
		MainActivity parent = switchUser("parent");
		click(parent, R.id.main_parentmessage);
		ListView parentThreads = next(parent, ParentMessageListActivity.class).findViewById(R.id.main_listview);
		waitFor("reply reached the parent", () -> recordCount(parentThreads) == 3
				&& "改到周六上午十点。".equals(text(recordView(parentThreads, 0), R.id.parent_message_listitem_content)));
	}

	@Test
	public void limitedParentCannotWrite() {
		// The limited account gets a refusal toast and no screen is started.
		MainActivity main = loginAs("demo", "limited");
		click(main, R.id.main_parentmessage);
		assertToast("抱歉，该账号暂时无法使用该功能");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void teacherAnswersAParentInTheThread() {
		ParentMessageListActivity list = parentMessageThreads("teacher");
		ListView threads = list.findViewById(R.id.main_listview);
		// The teacher's first thread is checked by the combined name in its name column.
		View wang = recordView(threads, 0);
		assertEquals("张老师王芳", text(wang, R.id.parent_message_listitem_name));
		threads.performItemClick(wang, 1, 1);
		ParentMessageDetail detail = next(list, ParentMessageDetail.class);
		ListView msgs = detail.findViewById(R.id.frame_listview_parent_message);
		waitFor("messages", () -> recordCount(msgs) == 1);
		// The parent's message fills the other-party field of its row.
		assertEquals("王芳", text(recordView(msgs, 0), R.id.pp_message_other));

		type(detail, R.id.news_detail_foot_editer, "好的，已记下。");
		click(detail, R.id.news_detail_foot_pubcomment);
		waitFor("reply", () -> recordCount(msgs) == 2);
		// The teacher's own reply is laid out in the self part of the row, which is made visible.
		assertEquals("好的，已记下。", text(recordView(msgs, 1), R.id.pp_message_self_content));
		assertEquals(View.VISIBLE, recordView(msgs, 1).findViewById(R.id.self_rly).getVisibility());
		// An ACTION_SEND broadcast with an empty editor is refused with a toast, and the send
		// button stays enabled for another try.
		detail.sendBroadcast(new Intent(BaseActivity.ACTION_SEND));
		assertToast("请输入内容");
		assertTrue(detail.findViewById(R.id.news_detail_foot_pubcomment).isEnabled());

		// Recording one full minute yields a voice reply of length 60.
		recordFullMinutes(detail, 1, () -> recordCount(msgs));
		assertEquals(60, last(msgs).getContentLength());
	}

	@Test
	public void parentReadsATeacherMessage() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_mymessage);
		TeacherMessageListActivity list = next(main, TeacherMessageListActivity.class);
		ListView lv = list.findViewById(R.id.main_listview);
		// Of the three teacher messages, the newest shows the unread flag and the oldest does not.
		waitFor("messages", () -> recordCount(lv) == 3);
		View newest = recordView(lv, 0);
		assertEquals("考级模拟", text(newest, R.id.teacher_message_listitem_subject));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.teacher_message_listitem_flag).getVisibility());
		assertEquals(View.GONE, recordView(lv, 2).findViewById(R.id.teacher_message_listitem_flag).getVisibility());

		lv.performItemClick(newest, 1, 1);
		TeacherMsgDetailActivity detail = next(list, TeacherMsgDetailActivity.class);
		WebView content = detail.findViewById(R.id.content_value);
		// The body reaches the WebView through loadDataWithBaseURL, so the test waits until the
		// shadow has seen data containing the expected text.
		waitFor("content", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null
				&& shadowOf(content).getLastLoadDataWithBaseURL().data.contains("下周六进行考级模拟"));
		assertEquals("考级模拟", text(detail, R.id.msg_title_value));
		assertEquals("张老师", text(detail, R.id.teacher_name_value));
		assertEquals("通知", text(detail, R.id.msg_type_value));

		((PullToRefreshListView) lv).clickRefresh();
		waitFor("read", () -> recordView(lv, 0).findViewById(R.id.teacher_message_listitem_flag).getVisibility() == View.GONE);
	}

	@Test
	public void teacherSendsAClassNoticeAndSeesItsStudents() {
		MainActivity main = loginAs("demo", "teacher");
		click(main, R.id.main_mymessage_js);
		// The controllers from started are kept so the list and add screens can be paused and
		// resumed later, which makes them show new data.
		ActivityController<JSNoticeMsgListActivity> listScreen = started(main, JSNoticeMsgListActivity.class);
		JSNoticeMsgListActivity list = listScreen.get();
		ListView lv = list.findViewById(R.id.main_listview);
		waitFor("notices", () -> recordCount(lv) == 3);
		// The count column is read over recipients, as the detail screen's 已读 0/2 shows, so 1/4 is
		// the oldest notice.
		assertEquals("1/4", text(recordView(lv, 2), R.id.teacher_message_listitem_count));

		click(list, R.id.frame_date_left_btn);
		ActivityController<JSAddNoticeMsgActivity> addScreen = started(list, JSAddNoticeMsgActivity.class);
		JSAddNoticeMsgActivity add = addScreen.get();
		type(add, R.id.title_edit, "书法作业");
		type(add, R.id.msg_content, "临写楷书十遍。");
		// A notice without recipients is refused.
		click(add, R.id.frame_send_btn);
		assertToast("请选择接收人");
		// Choosing the first image source and returning a plain text file is refused with the
		// choose_image toast.
		click(add, R.id.msg_image);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(add.getFilesDir(), "notes.txt"))));
		assertToast(add.getString(R.string.choose_image));

		click(add, R.id.add_students);
		JSNoticeStudentDetailActivity pick = next(add, JSNoticeStudentDetailActivity.class);
		GridView grid = pick.findViewById(R.id.grid_more);
		// The picker starts with all five of the teacher's students. Choosing the second class in
		// the class list narrows the grid to that class's three and puts its name on the button.
		waitFor("all the teacher's students", () -> grid.getAdapter().getCount() == 5);
		click(pick, R.id.shift_list);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("class students", () -> grid.getAdapter().getCount() == 3);
		assertEquals("书法C班", text(pick, R.id.shift_list));
		// getView with a null convertView builds a fresh item; clicking items 0 and 1 selects the
		// first two students.
		assertTrue(grid.getAdapter().getView(0, null, grid).performClick());
		assertTrue(grid.getAdapter().getView(1, null, grid).performClick());
		click(pick, R.id.frame_sure_btn);
		assertTrue(pick.isFinishing());

		// The picked names show in the add screen only after it goes through pause and resume;
		// each name is followed by a semicolon.
		addScreen.pause().resume();
		assertEquals("王芳;赵强;", text(add, R.id.students));
		click(add, R.id.frame_send_btn);
		waitFor("sent", add::isFinishing);
		assertToast("发送成功");

		// The list shows the sent notice only after the list screen is paused and resumed.
		listScreen.pause().resume();
		waitFor("new notice", () -> recordCount(lv) == 4);
		View sent = recordView(lv, 0);
		assertEquals("书法C班", text(sent, R.id.teacher_message_listitem_shiftname));
		// 0/2 means nobody has read it yet, out of the two chosen students.
		assertEquals("0/2", text(sent, R.id.teacher_message_listitem_count));

		lv.performItemClick(sent, 1, 1);
		TeacherMsgDetailActivity detail = next(list, TeacherMsgDetailActivity.class);
		View progress = detail.findViewById(R.id.head_progress);
		// The detail screen loads while head_progress shows, so the test waits for it to go.
		waitFor("detail", () -> progress.getVisibility() == View.GONE);
		assertEquals("已读 0/2", text(detail, R.id.student_count));
		click(detail, R.id.student_count);
		JSNoticeMsgStudentCountActivity got = next(detail, JSNoticeMsgStudentCountActivity.class);
		GridView students = got.findViewById(R.id.grid_more);
		// The read-count screen lists both recipients in the order they were picked.
		assertEquals(2, students.getAdapter().getCount());
		assertEquals("赵强", text(students.getAdapter().getView(1, null, students), R.id.name_listitem));
	}

	// ---------------------------------------------------------------- helpers

	/** The user's parent-message threads from the home button, once both are listed. */
	/** With no teacher in the list, a message is refused before it is sent. */
	@Test
	public void aMessageWithNoTeacherToWriteToIsRefused() {
		// The refusal comes as the load_error toast after the send click, with the text set
		// directly on the dialog's editor.
		MainActivity main = loginAs("demo", "newparent");
		click(main, R.id.main_parentmessage);
		ParentMessageListActivity list = next(main, ParentMessageListActivity.class);
		click(list, R.id.frame_date_left_btn);
		Dialog write = lastDialog();
		((EditText) write.findViewById(R.id.news_detail_foot_editer)).setText("老师好");
		assertTrue(write.findViewById(R.id.foot_send_btn).performClick());
		assertToast(list.getString(R.string.load_error));
	}

	/**
	 * Logs user in at demo, opens parent messages from the home and waits until two threads are
	 * listed; both users passed here have exactly two.
	 */
	private ParentMessageListActivity parentMessageThreads(String user) {
		MainActivity main = loginAs("demo", user);
		click(main, R.id.main_parentmessage);
		ParentMessageListActivity list = next(main, ParentMessageListActivity.class);
		ListView threads = list.findViewById(R.id.main_listview);
		waitFor("threads", () -> recordCount(threads) == 2);
		return list;
	}

	/** Another user on the same phone: picking the saved school again on the login screen logs the last one out. */
	private MainActivity switchUser(String user) {
		// Restarting the app lands on the login screen. Item 0 of the company list is the saved
		// school; the user then logs in with the shared password and the home is waited on until
		// it has loaded.
		LoginActivity login = startApp();
		click(login, R.id.login_company);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return loaded(logIn(login, user, "123456"));
	}

	/** The newest message of a thread (the last row). */
	private static ParentMsgDetailInfo last(ListView lv) {
		// The createtime view of each row carries the message bean as its tag, so callers check
		// content, type and length on the data rather than on the views.
		return (ParentMsgDetailInfo) recordView(lv, recordCount(lv) - 1).findViewById(R.id.pp_message_createtime).getTag();
	}
}
