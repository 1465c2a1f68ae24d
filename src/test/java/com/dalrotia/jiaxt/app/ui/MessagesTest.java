package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.ParentMsgDetailInfo;
import com.dalrotia.jiaxt.app.ui.js.JSAddNoticeMsgActivity;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeMsgListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeMsgStudentCountActivity;
import com.dalrotia.jiaxt.app.ui.js.JSNoticeStudentDetailActivity;
import com.dalrotia.jiaxt.app.widget.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Parent messages, teacher messages to parents and teachers' class notices. */
public class MessagesTest extends JobTestBase {

	@Before
	public void media() {
		// the prompt sound before a recording lasts 200 ms
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@Test
	public void parentWritesToATeacherAndRepliesWithTextImageAndVoice() throws Exception {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_parentmessage);
		ParentMessageListActivity list = next(main, ParentMessageListActivity.class);
		ListView threads = list.findViewById(R.id.main_listview);
		waitFor("threads", () -> rows(threads) == 2);

		click(list, R.id.frame_date_left_btn);
		Dialog write = lastDialog();
		Spinner to = write.findViewById(R.id.frame_parent_message_teacher_spinner);
		waitFor("teachers", () -> to.getAdapter().getCount() == 4);
		assertTrue(write.findViewById(R.id.foot_send_btn).performClick());
		assertToast(list.getString(R.string.message_comment_value_null));
		to.setSelection(3);
		assertEquals("美术B班-刘学管", to.getSelectedItem().toString());
		((EditText) write.findViewById(R.id.news_detail_foot_editer)).setText("刘老师好，下周美术课调到几点？");
		assertTrue(write.findViewById(R.id.foot_send_btn).performClick());
		waitFor("new thread", () -> rows(threads) == 3);
		View first = row(threads, 0);
		assertEquals("刘学管李华", text(first, R.id.parent_message_listitem_name));

		threads.performItemClick(first, 1, 1);
		ParentMessageDetail detail = next(list, ParentMessageDetail.class);
		ListView msgs = detail.findViewById(R.id.frame_listview_parent_message);
		waitFor("messages", () -> rows(msgs) == 1);
		assertEquals("刘老师好，下周美术课调到几点？", last(msgs).getContent());

		click(detail, R.id.news_detail_foot_pubcomment);
		assertToast("请输入评论内容");
		type(detail, R.id.news_detail_foot_editer, "谢谢");
		click(detail, R.id.news_detail_foot_pubcomment);
		waitFor("text reply", () -> rows(msgs) == 2);
		assertEquals("谢谢", last(msgs).getContent());

		chooseMore(detail, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
		File picked = png(new File(detail.getFilesDir(), "drawing.png"));
		shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor("preview", () -> lastDialog() != null && lastDialog().isShowing()
				&& lastDialog().findViewById(R.id.btn_send).getVisibility() == View.VISIBLE);
		assertTrue(lastDialog().findViewById(R.id.btn_send).performClick());
		waitFor("image reply", () -> rows(msgs) == 3);
		File thumb = new File(Environment.getExternalStorageDirectory(), "XIAOET/Camera/thumb_drawing.png");
		assertEquals(2, last(msgs).getContentType());
		assertArrayEquals(Files.readAllBytes(thumb.toPath()), fetch(last(msgs).getContent()));

		chooseMore(detail, 1);
		View record = detail.findViewById(R.id.footbar_recarder);
		touch(record, MotionEvent.ACTION_DOWN);
		// the prompt sound ends on the looper's clock; the screen times the recording by the wall clock
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Thread.sleep(2100);
		touch(record, MotionEvent.ACTION_UP);
		waitFor("voice reply", () -> rows(msgs) == 4);
		assertEquals(1, last(msgs).getContentType());
		assertEquals(2, last(msgs).getContentLength());
		File[] voices = new File(Environment.getExternalStorageDirectory(), "DALROTIA").listFiles();
		Arrays.sort(voices);
		assertArrayEquals(Files.readAllBytes(voices[voices.length - 1].toPath()), fetch(last(msgs).getContent()));
	}

	@Test
	public void limitedParentCannotWrite() {
		MainActivity main = loginAs("demo", "limited");
		click(main, R.id.main_parentmessage);
		assertToast("抱歉，该账号暂时无法使用该功能");
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void teacherAnswersAParentInTheThread() {
		MainActivity main = loginAs("demo", "teacher");
		click(main, R.id.main_parentmessage);
		ParentMessageListActivity list = next(main, ParentMessageListActivity.class);
		ListView threads = list.findViewById(R.id.main_listview);
		waitFor("threads", () -> rows(threads) == 2);
		View wang = row(threads, 0);
		assertEquals("张老师王芳", text(wang, R.id.parent_message_listitem_name));
		threads.performItemClick(wang, 1, 1);
		ParentMessageDetail detail = next(list, ParentMessageDetail.class);
		ListView msgs = detail.findViewById(R.id.frame_listview_parent_message);
		waitFor("messages", () -> rows(msgs) == 1);
		assertEquals("王芳", text(row(msgs, 0), R.id.pp_message_other));

		type(detail, R.id.news_detail_foot_editer, "好的，已记下。");
		click(detail, R.id.news_detail_foot_pubcomment);
		waitFor("reply", () -> rows(msgs) == 2);
		assertEquals("好的，已记下。", text(row(msgs, 1), R.id.pp_message_self_content));
		assertEquals(View.VISIBLE, row(msgs, 1).findViewById(R.id.self_rly).getVisibility());
	}

	@Test
	public void parentReadsATeacherMessage() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_mymessage);
		TeacherMessageListActivity list = next(main, TeacherMessageListActivity.class);
		ListView lv = list.findViewById(R.id.main_listview);
		waitFor("messages", () -> rows(lv) == 3);
		View newest = row(lv, 0);
		assertEquals("考级模拟", text(newest, R.id.teacher_message_listitem_subject));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.teacher_message_listitem_flag).getVisibility());
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.teacher_message_listitem_flag).getVisibility());

		lv.performItemClick(newest, 1, 1);
		TeacherMsgDetailActivity detail = next(list, TeacherMsgDetailActivity.class);
		WebView content = detail.findViewById(R.id.content_value);
		waitFor("content", () -> shadowOf(content).getLastLoadDataWithBaseURL() != null
				&& shadowOf(content).getLastLoadDataWithBaseURL().data.contains("下周六进行考级模拟"));
		assertEquals("考级模拟", text(detail, R.id.msg_title_value));
		assertEquals("张老师", text(detail, R.id.teacher_name_value));
		assertEquals("通知", text(detail, R.id.msg_type_value));

		((PullToRefreshListView) lv).clickRefresh();
		waitFor("read", () -> row(lv, 0).findViewById(R.id.teacher_message_listitem_flag).getVisibility() == View.GONE);
	}

	@Test
	public void teacherSendsAClassNoticeAndSeesItsStudents() {
		MainActivity main = loginAs("demo", "teacher");
		click(main, R.id.main_mymessage_js);
		ActivityController<JSNoticeMsgListActivity> listScreen = started(main, JSNoticeMsgListActivity.class);
		JSNoticeMsgListActivity list = listScreen.get();
		ListView lv = list.findViewById(R.id.main_listview);
		waitFor("notices", () -> rows(lv) == 3);
		assertEquals("1/4", text(row(lv, 2), R.id.teacher_message_listitem_count));

		click(list, R.id.frame_date_left_btn);
		ActivityController<JSAddNoticeMsgActivity> addScreen = started(list, JSAddNoticeMsgActivity.class);
		JSAddNoticeMsgActivity add = addScreen.get();
		type(add, R.id.title_edit, "书法作业");
		type(add, R.id.msg_content, "临写楷书十遍。");
		click(add, R.id.frame_send_btn);
		assertToast("请选择接收人");

		click(add, R.id.add_students);
		JSNoticeStudentDetailActivity pick = next(add, JSNoticeStudentDetailActivity.class);
		GridView grid = pick.findViewById(R.id.grid_more);
		waitFor("all the teacher's students", () -> grid.getAdapter().getCount() == 5);
		click(pick, R.id.shift_list);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor("class students", () -> grid.getAdapter().getCount() == 3);
		assertEquals("书法C班", text(pick, R.id.shift_list));
		assertTrue(grid.getAdapter().getView(0, null, grid).performClick());
		assertTrue(grid.getAdapter().getView(1, null, grid).performClick());
		click(pick, R.id.frame_sure_btn);
		assertTrue(pick.isFinishing());

		addScreen.pause().resume();
		assertEquals("王芳;赵强;", text(add, R.id.students));
		click(add, R.id.frame_send_btn);
		waitFor("sent", add::isFinishing);
		assertToast("发送成功");

		listScreen.pause().resume();
		waitFor("new notice", () -> rows(lv) == 4);
		View sent = row(lv, 0);
		assertEquals("书法C班", text(sent, R.id.teacher_message_listitem_shiftname));
		assertEquals("0/2", text(sent, R.id.teacher_message_listitem_count));

		lv.performItemClick(sent, 1, 1);
		TeacherMsgDetailActivity detail = next(list, TeacherMsgDetailActivity.class);
		View progress = detail.findViewById(R.id.head_progress);
		waitFor("detail", () -> progress.getVisibility() == View.GONE);
		assertEquals("已读 0/2", text(detail, R.id.student_count));
		click(detail, R.id.student_count);
		JSNoticeMsgStudentCountActivity got = next(detail, JSNoticeMsgStudentCountActivity.class);
		GridView students = got.findViewById(R.id.grid_more);
		assertEquals(2, students.getAdapter().getCount());
		assertEquals("赵强", text(students.getAdapter().getView(1, null, students), R.id.name_listitem));
	}

	// ---------------------------------------------------------------- helpers

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Like next, but keeps the screen's controller to pause and resume it. */
	private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Records in a list, without its pull-down header and footer. */
	private static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(ListView lv, int index) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(index, null, lv);
	}

	/** The newest message of a thread (the last row). */
	private static ParentMsgDetailInfo last(ListView lv) {
		return (ParentMsgDetailInfo) row(lv, rows(lv) - 1).findViewById(R.id.pp_message_createtime).getTag();
	}

	private static void chooseMore(Activity detail, int position) {
		click(detail, R.id.detail_foot_more);
		GridView grid = detail.findViewById(R.id.grid_more);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File png(File f) throws Exception {
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** A message's file as the stand-in serves it below the image host. */
	private static byte[] fetch(String path) throws Exception {
		try (InputStream in = new URL(URLs.getInstance().URL_IMAGE_HOST + path).openStream()) {
			return in.readAllBytes();
		}
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
