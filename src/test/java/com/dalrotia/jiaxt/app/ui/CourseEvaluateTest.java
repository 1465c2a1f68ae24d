/*
 * Exercises the course-evaluation screens against the stub school server for the parent,
 * management, teacher and staff logins. Each path opens an evaluation from the home screen, reads
 * it, and sends text, album or camera images and voice replies. Every reply must appear as a new
 * row, and its content must come back from the server byte for byte. The media player shadow
 * records every source the app plays, and a minimal media-store provider answers the scan that a
 * camera request sets off. The helpers chain as a user would: count and row read the reply list,
 * sentAndReloaded waits for one more row and the success toast, and the send helpers build on it.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseEvaluateDetailActivity;
import com.dalrotia.jiaxt.app.ui.gl.GLCourseEvaluateListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSCourseEvaluateDetailActivity;
import com.dalrotia.jiaxt.app.ui.js.JSCourseEvaluateListActivity;
import com.dalrotia.jiaxt.app.ui.js.JSEvaluateStudentListActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.SchoolServer;

/** Course evaluations and the replies exchanged on them: parent, management client, teacher. */
public class CourseEvaluateTest extends JobTestBase {
	/** What the app asked the media player to play (the prompt sound and replies). */
	private final List<DataSource> played = new CopyOnWriteArrayList<>();

	/**
	 * Runs before each test. Every data source given to a media player is added to played and
	 * reported as lasting 200 ms with no preparation delay. The provider is registered under
	 * MediaStore's authority so that camera requests find it.
	 */
	@Before
	public void media() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(200, 0);
		});
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media store as far as a camera request needs it: an app of target SDK 19 hands
	 * the camera a file Uri, which Android has the media store scan first; the file keeps its path.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Every call answers the same way, whatever its method name: a file Uri built from
			// arg, placed under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations return null or 0, so only call gives a camera request anything
		 * to work with.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void parentRepliesWithTextImageAndVoice() throws Exception {
		CourseEvaluateDetailActivity detail = parentsFirstEvaluation();
		// waitFor polls until the evaluation has loaded, which shows as a grade beginning with 5;
		// the reads after it depend on that load.
		waitFor("evaluation", () -> text(detail, R.id.course_grade_value).startsWith("5"));
		assertEquals("李华这节课指法进步很大，节奏稳定。", text(detail, R.id.course_comment_value));
		assertEquals("老师评语", row(detail, 0).otherName);

		// Text made only of spaces is refused with the empty-content toast before anything is
		// sent.
		type(detail, R.id.news_detail_foot_editer, "  ");
		click(detail, R.id.news_detail_foot_pubcomment);
		assertToast("请输入评论内容");

		sendText(detail, "收到，谢谢老师");
		// a send broadcast with nothing pending leaves the send button usable
		detail.sendBroadcast(new Intent(BaseActivity.ACTION_SEND));
		assertToast("请输入内容");
		assertTrue(detail.findViewById(R.id.news_detail_foot_pubcomment).isEnabled());
		int before = count(detail);
		// The returned file's bytes must match what fetch gets for the newest row's content, which
		// shows the upload arrived unaltered.
		File image = sendAlbumImage(detail, 1, "album.png");
		sentAndReloaded(detail, before);
		assertArrayEquals(Files.readAllBytes(image.toPath()), fetch(last(detail).content));
		// a press shorter than a second is neither kept nor sent
		before = count(detail);
		chooseMore(detail, 0);
		// A 300 ms hold is shorter than the 1100 that sendVoice uses.
		holdRecordButton(detail.findViewById(R.id.footbar_recarder), 300, 0);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tweet_pub_voice_rcd_hint_tooshort).getVisibility());
		assertEquals(0, recordingsFolder().list().length);
		assertEquals(before, count(detail));

		File voice = sendVoice(detail);
		assertArrayEquals(Files.readAllBytes(voice.toPath()), fetch(last(detail).content));
		// Recording through a full minute yields a row labelled 60", so the length shown stops at
		// sixty seconds.
		recordFullMinutes(detail, 0, () -> count(detail));
		assertEquals("60\"", last(detail).selfLength);
	}

	@Test
	public void limitedParentIsRefused() {
		// The limited parent reaches the home screen, but the evaluation button only shows a toast
		// and starts no activity.
		MainActivity main = loginAs("demo", "limited");
		click(main, R.id.main_courseevalution);
		assertToast("抱歉，该账号暂时无法使用该功能");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void managementClientRepliesWithTextImageAndVoice() throws Exception {
		MainActivity main = loginAs("gdemo", "worker");
		click(main, R.id.main_courseevalution_gl);
		GLCourseEvaluateListActivity list = next(main, GLCourseEvaluateListActivity.class);
		GLCourseEvaluateDetailActivity detail = openRow(list, R.id.frame_listview_course_evaluate, GLCourseEvaluateDetailActivity.class);
		waitFor("evaluation", () -> text(detail, R.id.course_comment_value).equals("掌握了消防器材的使用。"));
		assertEquals("安全操作培训", text(detail, R.id.course_class_value));

		sendText(detail, "好的，会复习。");
		// The evaluation itself stays in row 0 with its comment as content, and the replies follow
		// it.
		assertEquals("掌握了消防器材的使用。", row(detail, 0).content);
		// Choosing the camera before external storage is mounted must fail with the SD-card toast;
		// sendCameraImage can run only after mounting.
		chooseMore(detail, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertToast("无法保存照片，请检查SD卡是否挂载");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File image = sendCameraImage(detail);
		assertArrayEquals(Files.readAllBytes(image.toPath()), fetch(last(detail).content));
		File voice = sendVoice(detail);
		assertArrayEquals(Files.readAllBytes(voice.toPath()), fetch(last(detail).content));
		// Row 0 still holds the evaluation after the image and voice replies, so new replies are
		// appended rather than replacing the first row.
		assertEquals("掌握了消防器材的使用。", row(detail, 0).content);
		recordFullMinutes(detail, 0, () -> count(detail));
		assertEquals("60\"", last(detail).selfLength);

		// the server restarts and forgets the session: the refused reply is not reported as sent
		int port = server.port();
		// Restarting on the same port keeps the app's URLs valid while the new server holds no
		// session, so the next send gets the expired-login answer.
		server.stop();
		server = SchoolServer.start(port);
		type(detail, R.id.news_detail_foot_editer, "收到。");
		click(detail, R.id.news_detail_foot_pubcomment);
		assertToast("发送失败：登录已过期，请重新登录");
	}

	@Test
	public void teacherEvaluatesAStudentAndReplies() throws Exception {
		MainActivity main = loginAs("demo", "teacher");
		// Storage is mounted up front so that the camera reply later in this test does not run
		// into the SD-card refusal.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(main, R.id.main_courseevalution_js);
		JSCourseEvaluateListActivity lessons = next(main, JSCourseEvaluateListActivity.class);
		JSEvaluateStudentListActivity students = openRow(lessons, R.id.main_listview, JSEvaluateStudentListActivity.class);
		waitFor("students", () -> text(students, R.id.frame_class_content).equals("课程内容：楷书基本笔画"));
		click(students, R.id.frame_class_content);
		((EditText) ((ViewGroup) lastDialog().findViewById(R.id.content_layout)).getChildAt(0)).setText("楷书横竖练习");
		// The new lesson content goes into the first EditText in content_layout; performClick on
		// sure must return true, which means a click listener handled it.
		assertTrue(lastDialog().findViewById(R.id.sure).performClick());
		assertToast("修改成功");
		waitFor("content saved", () -> text(students, R.id.frame_class_content).equals("课程内容：楷书横竖练习"));
		// full-width spaces pass the screen's check, but the server refuses them as empty
		click(students, R.id.frame_class_content);
		((EditText) ((ViewGroup) lastDialog().findViewById(R.id.content_layout)).getChildAt(0)).setText("\u3000\u3000");
		assertTrue(lastDialog().findViewById(R.id.sure).performClick());
		assertToast("内容不能为空");

		JSCourseEvaluateDetailActivity detail = openRow(students, R.id.frame_listview_stu_list, JSCourseEvaluateDetailActivity.class);
		// A non-empty footer shows that the empty exchange has finished loading; asserting zero
		// rows before that point could pass too early.
		waitFor("exchange", () -> text(detail, R.id.listview_foot_more).length() > 0);
		assertEquals(0, count(detail));
		// On this screen, pressing the more button leaves layout_more gone.
		click(detail, R.id.detail_foot_more);
		assertEquals(View.GONE, detail.findViewById(R.id.layout_more).getVisibility());
		sendText(detail, "字写得很工整。");
		// As on the parent's screen, a send broadcast with nothing pending only shows a toast and
		// leaves the send button enabled.
		detail.sendBroadcast(new Intent(BaseActivity.ACTION_SEND));
		assertToast("请输入内容");
		assertTrue(detail.findViewById(R.id.news_detail_foot_pubcomment).isEnabled());
		// a file from the album that is no picture is refused with a hint
		chooseMore(detail, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
		File notes = new File(detail.getFilesDir(), "notes.txt");
		Files.write(notes.toPath(), "楷书".getBytes("UTF-8"));
		// The picker result points at a plain text file, so the screen refuses it with the
		// choose_image hint and sends nothing.
		shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
		assertToast(detail.getString(R.string.choose_image));
		File image = sendCameraImage(detail);
		assertArrayEquals(Files.readAllBytes(image.toPath()), fetch(last(detail).content));
		File voice = sendVoice(detail);
		assertArrayEquals(Files.readAllBytes(voice.toPath()), fetch(last(detail).content));
		recordFullMinutes(detail, 0, () -> count(detail));
		assertEquals("60\"", last(detail).selfLength);
	}

	@Test
	public void staffOpensTheStudentsOfALesson() {
		MainActivity main = loginAs("demo", "staff");
		click(main, R.id.main_courseevalution_xg);
		JSCourseEvaluateListActivity lessons = next(main, JSCourseEvaluateListActivity.class);
		JSEvaluateStudentListActivity students = openRow(lessons, R.id.main_listview, JSEvaluateStudentListActivity.class);
		// Staff reach the same lesson and student screens as the teacher; loading counts as done
		// once more than two students are listed.
		waitFor("students", () -> ((ListView) students.findViewById(R.id.frame_listview_stu_list)).getAdapter().getCount() > 2);
	}

	@Test
	public void voiceAndImageRepliesPlayAndZoomFromTheStandIn() throws Exception {
		CourseEvaluateDetailActivity detail = parentsFirstEvaluation();
		// With the parent's first evaluation, the list shows five rows: row 1 is an image reply
		// and row 2 is a voice reply.
		waitFor("replies", () -> count(detail) == 5);
		ListView lv = replies(detail);
		Row image = row(detail, 1), voice = row(detail, 2);
		assertEquals("upload/seed/piano-101.png", image.content);
		lv.performItemClick(image.view, 2, 2);
		// The zoom dialog switches to child 1 once the image has loaded, and its send button stays
		// hidden for a received image.
		waitFor("zoomed", () -> ((ViewSwitcher) lastDialog().findViewById(R.id.imagezoomdialog_view_switcher)).getDisplayedChild() == 1);
		assertTrue(((ImageView) lastDialog().findViewById(R.id.imagezoomdialog_image)).getDrawable() != null);
		assertEquals(View.GONE, lastDialog().findViewById(R.id.btn_send).getVisibility());

		// Voice content is a path relative to URL_IMAGE_HOST, so the source that is played must be
		// the joined URL.
		String url = URLs.getInstance().URL_IMAGE_HOST + voice.content;
		assertTrue(voice.view.findViewById(R.id.pp_message_other_audio).performClick());
		waitFor("played", () -> played.contains(DataSource.toDataSource(url)));
		assertEquals(38 * 104, fetch(voice.content).length);
	}

	// ---------------------------------------------------------------- steps a user takes

	/** The parent's first course evaluation, from the home button. */
	private CourseEvaluateDetailActivity parentsFirstEvaluation() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_courseevalution);
		CourseEvaluateListActivity list = next(main, CourseEvaluateListActivity.class);
		return openRow(list, R.id.main_listview, CourseEvaluateDetailActivity.class);
	}

	private static ListView replies(Activity detail) {
		return detail.findViewById(R.id.frame_listview_course_evaluate_detail);
	}

	private static int count(Activity detail) {
		return recordCount(replies(detail));
	}

	/** A reply as its row shows it: who, what text, and the content the row's tag carries. */
	private static Row row(Activity detail, int index) {
		return new Row(recordView(replies(detail), index));
	}

	private static Row last(Activity detail) {
		return row(detail, count(detail) - 1);
	}

	private static void sentAndReloaded(Activity detail, int before) {
		// Waits for exactly one more row than before, then expects the success toast and 我 as the
		// sender's name.
		waitFor("reply in the list", () -> count(detail) == before + 1);
		assertToast("发送成功");
		assertEquals("我", last(detail).selfName);
	}

	private static void sendText(Activity detail, String text) {
		int before = count(detail);
		type(detail, R.id.news_detail_foot_editer, text);
		click(detail, R.id.news_detail_foot_pubcomment);
		sentAndReloaded(detail, before);
		// The sent text must come back unchanged in the new row.
		assertEquals(text, last(detail).selfText);
	}

	/** Takes a photo: the camera writes the file the screen named, then the preview sends it. */
	private static File sendCameraImage(Activity detail) throws Exception {
		int before = count(detail);
		chooseMore(detail, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// png writes an image at the path named by EXTRA_OUTPUT, as a camera would, before an OK
		// result with no data is delivered.
		File photo = png(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(detail).receiveResult(camera.intent, Activity.RESULT_OK, null);
		confirmPreview();
		sentAndReloaded(detail, before);
		// The upload is compared with the thumb_-prefixed file beside the photo, so what is sent
		// is that derived file, not the photo itself.
		return new File(photo.getParent(), "thumb_" + photo.getName());
	}

	/** Holds the record button for a second; the recording is sent when it is let go. */
	private static File sendVoice(Activity detail) {
		int before = count(detail);
		View button = detail.findViewById(R.id.footbar_recarder);
		// The record button may still be showing from an earlier voice send, so the voice option
		// is chosen only when the button is hidden.
		if (button.getVisibility() != View.VISIBLE)
			chooseMore(detail, 0);
		assertEquals(View.VISIBLE, button.getVisibility());
		holdRecordButton(button, 1100, 1100);
		sentAndReloaded(detail, before);
		// The length label must be a positive whole number of seconds followed by a double quote,
		// for example 1" for this hold.
		assertTrue(last(detail).selfLength.matches("[1-9][0-9]*\""));
		return latestRecording();
	}

	/** The texts of one reply row. */
	static final class Row {
		final String otherName, selfName, selfText, selfLength, content;
		final View view;

		Row(View v) {
			view = v;
			// Both sides are read for every row; only the side that fits the reply is expected to
			// hold text.
			otherName = text(v, R.id.pp_message_other);
			selfName = text(v, R.id.pp_message_self);
			selfText = text(v, R.id.pp_message_self_content);
			selfLength = text(v, R.id.pp_message_self_audio_size);
			// A CourseCommonInfo tag gives its content through getCommonContent; any other tag is
			// cast to EvaluateMessage and read with getcContent.
			Object tag = v.findViewById(R.id.pp_message_other).getTag();
			content = tag instanceof com.dalrotia.jiaxt.app.bean.CourseCommonInfo
					? ((com.dalrotia.jiaxt.app.bean.CourseCommonInfo) tag).getCommonContent()
					: ((com.dalrotia.jiaxt.app.bean.js.EvaluateMessage) tag).getcContent();
		}
	}
}
