/*
 * Walks each video screen from its home button against the test server: the parent's live and
 * recorded cameras, the principal's campus cameras, and the principal's report pages. Playback
 * runs through the Vitamio VideoView and MediaPlayer stubs, which finish at once, so a test waits
 * for the next-video button to show and reads the path given to the player from the view's mUri
 * field. The report test reads the address the web view loaded and fetches that page itself, to
 * check its text. The last two tests cover a camera with nothing to play and a lookup that fails.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.ui.xz.BrowserDetailActivity;
import com.dalrotia.jiaxt.app.ui.xz.VideoCameraListActivity;
import com.dalrotia.jiaxt.app.ui.xz.VideoCampusListActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import io.vov.vitamio.widget.VideoView;

/** Live cameras, recordings, the principal's campus cameras and reports, each from its home button. */
public class VideoTest extends JobTestBase {

	/** Job 1: the parent's class cameras; one plays the recording of its current course. */
	@Test
	public void parentWatchesALiveCamera() {
		VideoOnlineListActivity list = parentCameras();
		ListView lv = list.findViewById(R.id.main_listview);
		assertEquals("在线视频", text(list, R.id.banner_title));
		assertEquals(Arrays.asList("201教室", "305教室"), rows(lv, R.id.video_online_listitem_classCamera));
		// Row and tapRow take list positions that count from 1, so position 1 is the first camera
		// (201) and tapping 2 opens 305.
		assertEquals("钢琴A班", row(lv, 1, R.id.video_online_listitem_className));

		// 305's class last met two days ago (201's meets today, before or after the hour the test runs)
		tapRow(lv, 2);
		VideoPlayerActivity player = next(list, VideoPlayerActivity.class);
		assertEquals("305教室", text(player, R.id.banner_title));
		View next = player.findViewById(R.id.next_video_btn);
		waitFor("played to the end", () -> next.getVisibility() == View.VISIBLE);
		// The file name is the day's digits, with the hyphens dropped, followed by hour, minute
		// and second: 140000 is 14:00:00, as the file list shows 141500 as 14:15:00.
		String file = "/video/CAM305/" + day(-2).replace("-", "") + "140000.mp4";
		assertEquals(file, uri(player).getPath());
		assertEquals(View.GONE, player.findViewById(R.id.play_loading).getVisibility());
		// the camera's button asks the server again and plays the file after the one played
		View first = holder(player).getChildAt(0);
		click(player, R.id.next_video_btn);
		waitFor("next played", () -> next.getVisibility() == View.VISIBLE && first != holder(player).getChildAt(0));
		// The next file is the 14:15 recording, just after the 14:00 one that was played.
		assertEquals(file.replace("140000", "141500"), uri(player).getPath());
	}

	/** Job 2: the recordings of a camera's course; one file plays with the controls and ends finished. */
	@Test
	public void parentPlaysARecordedFile() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_videorecord);
		VideoRecordListActivity cams = next(main, VideoRecordListActivity.class);
		ListView lv = cams.findViewById(R.id.frame_listview_video_record);
		waitFor("cameras", () -> rows(lv, R.id.video_record_listitem_classCamera).size() == 2);
		assertEquals("录播视频", text(cams, R.id.banner_title));
		tapRow(lv, 2);

		VideoFileListActivity files = next(cams, VideoFileListActivity.class);
		ListView fl = files.findViewById(R.id.main_listview);
		// The camera's course has six recorded files; position 2 is the second, at 14:15:00 two
		// days back.
		waitFor("files", () -> rows(fl, R.id.video_record_file_dateTime).size() == 6);
		String day = day(-2);
		assertEquals(day + " 14:15:00", row(fl, 2, R.id.video_record_file_dateTime));
		tapRow(fl, 2);

		VideoPlayerActivity player = next(files, VideoPlayerActivity.class);
		assertEquals("305教室", text(player, R.id.banner_title));
		assertEquals("/video/CAM305/" + day.replace("-", "") + "141500.mp4", uri(player).getPath());
		View next = player.findViewById(R.id.next_video_btn);
		// Playback ends at once in the player stub, so the button shows with the 播放完成 text.
		waitFor("played to the end", () -> next.getVisibility() == View.VISIBLE);
		assertEquals("播放完成", text(player, R.id.next_video_btn));
		// The activity's mediaController field is set, so the played file was given its controls.
		assertNotNull(ReflectionHelpers.getField(player, "mediaController"));
	}

	/** Job 3: the principal picks a campus, then one of its cameras, and watches it. */
	@Test
	public void principalWatchesACampusCamera() {
		VideoCampusListActivity campuses = principalCampuses();
		ListView lv = campuses.findViewById(R.id.frame_listview_video_record);
		assertEquals("校区视频", text(campuses, R.id.banner_title));
		assertEquals(Arrays.asList("东城校区", "西城校区"), rows(lv, R.id.video_compus_name));
		tapRow(lv, 2);

		VideoCameraListActivity cams = next(campuses, VideoCameraListActivity.class);
		ListView cl = cams.findViewById(R.id.frame_listview_video_online);
		waitFor("cameras", () -> rows(cl, R.id.video_online_listitem_classCamera).size() == 1);
		// The second campus has one camera, 102教室, whose class is 书法C班; its file is six days back
		// at 16:00.
		assertEquals("书法C班", row(cl, 1, R.id.video_online_listitem_className));
		tapRow(cl, 1);

		VideoPlayerActivity player = next(cams, VideoPlayerActivity.class);
		assertEquals("102教室", text(player, R.id.banner_title));
		View next = player.findViewById(R.id.next_video_btn);
		waitFor("played", () -> next.getVisibility() == View.VISIBLE);
		assertEquals("/video/CAM102/" + day(-6).replace("-", "") + "160000.mp4", uri(player).getPath());
	}

	/** Job 4: the principal's report pages, each for the day the home is browsing. */
	@Test
	public void principalOpensTheReportsOfTheBrowsedDay() throws Exception {
		MainActivity main = loginAs("demo", "principal");
		String url = openReport(main, R.id.main_enroll, "招生分析");
		// Each report address carries uid=5 and the day being browsed, today on the first page.
		assertEquals("http://" + server.schoolHost() + "/Report/Zhaosheng.aspx?uid=5&date=" + day(0), url);
		// The test fetches the page itself, since the web view loads nothing here.
		assertTrue(page(url).contains("当日新生 1 人"));

		// Each left-arrow tap moves the browsed day back one: today, then one day back, then two.
		click(main, R.id.main_btn_arrow_left);
		url = openReport(main, R.id.main_fees, "收费统计");
		assertTrue(url, url.endsWith("/Report/Shoufei.aspx?uid=5&date=" + day(-1)));
		assertTrue(page(url).contains("当日收费 1440 元"));

		click(main, R.id.main_btn_arrow_left);
		url = openReport(main, R.id.main_cost, "课耗统计");
		assertTrue(url, url.endsWith("/Report/Shouru.aspx?uid=5&date=" + day(-2)));
		assertTrue(page(url).contains("当日课耗 120 元")); // 美术B班's two students at 60
	}

	/** A camera whose class has no course yet reads as a public area and has nothing to play. */
	@Test
	public void courselessCameraHasNoVideo() {
		VideoCampusListActivity campuses = principalCampuses();
		tapRow(campuses.findViewById(R.id.frame_listview_video_record), 1);
		VideoCameraListActivity cams = next(campuses, VideoCameraListActivity.class);
		ListView cl = cams.findViewById(R.id.frame_listview_video_online);
		waitFor("cameras", () -> rows(cl, R.id.video_online_listitem_classCamera).size() == 3);
		// Given several ids, row joins their texts with spaces; a camera with no course shows
		// placeholders for class and time.
		assertEquals("103教室 <公共区域> <不限>", row(cl, 3, R.id.video_online_listitem_classCamera, R.id.video_online_listitem_className,
				R.id.video_online_listitem_classDateTime));
		tapRow(cl, 3);
		VideoPlayerActivity player = next(cams, VideoPlayerActivity.class);
		waitFor("nothing to play", () -> "暂无视频...".equals(lastToast()));
		assertEquals(View.GONE, player.findViewById(R.id.play_loading).getVisibility());
		// No VideoView was added to the holder, so nothing was handed to the player.
		assertEquals(0, holder(player).getChildCount());
	}

	/** The player tells a failed lookup and stops loading. */
	@Test
	public void playerTellsAFailedLookup() {
		VideoOnlineListActivity list = parentCameras();
		// With the server stopped before the tap, the player's address lookup fails.
		server.stop();
		tapRow(list.findViewById(R.id.main_listview), 1);
		VideoPlayerActivity player = next(list, VideoPlayerActivity.class);
		waitFor("failure told", () -> "网络有异常".equals(lastToast()));
		assertEquals(View.GONE, player.findViewById(R.id.play_loading).getVisibility());
	}

	/** The parent's class cameras from the home button, once both are listed. */
	private VideoOnlineListActivity parentCameras() {
		MainActivity main = loginAs("demo", "parent");
		click(main, R.id.main_video);
		VideoOnlineListActivity list = next(main, VideoOnlineListActivity.class);
		ListView lv = list.findViewById(R.id.main_listview);
		waitFor("cameras", () -> rows(lv, R.id.video_online_listitem_classCamera).size() == 2);
		return list;
	}

	/** The principal's campuses from the home button, once both are listed. */
	private VideoCampusListActivity principalCampuses() {
		MainActivity main = loginAs("demo", "principal");
		click(main, R.id.main_video_xz);
		VideoCampusListActivity campuses = next(main, VideoCampusListActivity.class);
		ListView lv = campuses.findViewById(R.id.frame_listview_video_record);
		waitFor("campuses", () -> rows(lv, R.id.video_compus_name).size() == 2);
		return campuses;
	}

	/** Opens a report page from its home button, checks its title and returns the address it loaded. */
	private static String openReport(MainActivity main, int button, String title) {
		click(main, button);
		BrowserDetailActivity report = next(main, BrowserDetailActivity.class);
		assertEquals(title, text(report, R.id.banner_title));
		return shadowOf((WebView) report.findViewById(R.id.content)).getLastLoadedUrl();
	}

	/** What the page's address answers, as the browser view would show it. */
	private static String page(String url) throws Exception {
		// Opens the address directly and decodes the body as UTF-8, the page text the test checks.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static ViewGroup holder(VideoPlayerActivity player) {
		return player.findViewById(R.id.view_holder);
	}

	/** The address the player was given. */
	private static Uri uri(VideoPlayerActivity player) {
		// Reads the private mUri field of the VideoView stub by reflection, so it depends on that
		// field's name.
		return ReflectionHelpers.getField((VideoView) holder(player).getChildAt(0), "mUri");
	}
}
