/*
 * Base for Robolectric tests that run the app end to end. Each test starts a fresh SchoolServer on
 * a free port, routes the app's HTTP through it with proxy properties, clears AppConfig's cached
 * instance and ApiClient's cookies, and afterwards pauses every MainActivity it built before
 * stopping the server. Helpers cover the usual steps: waiting on the main looper while worker
 * threads answer, building the activity a screen asked for, typing and clicking, choosing a school
 * and logging in, plus list, date-range, picture and voice-recording helpers. waitFor underlies
 * most of them, because app work runs on threads and posts back to the main looper.
 */
package com.dalrotia.jiaxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.ui.AbstractListActivity;
import com.dalrotia.jiaxt.app.ui.GetClientHost;
import com.dalrotia.jiaxt.app.ui.LoginActivity;
import com.dalrotia.jiaxt.app.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;

import stubserver.SchoolServer;

/**
 * Runs the app from its start (the launcher LoginActivity) against the stand-in school server,
 * which the JVM's proxy setting points the app's default host at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected SchoolServer server;
	/** The home screens that this test started. */
	private static final List<ActivityController<MainActivity>> homes = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, which server.port() then reports.
		server = SchoolServer.start(0);
		// HttpURLConnection honours http.proxyHost and http.proxyPort, so requests to the app's
		// default host reach the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// AppConfig keeps the first Context it was given; each test has a new application.
		Field f = AppConfig.class.getDeclaredField("appConfig");
		f.setAccessible(true);
		// Nulling the static field makes the next AppConfig use bind to this test's application
		// Context.
		f.set(null, null);
		// Cookies from an earlier test's session must not carry into this one.
		ApiClient.cleanCookie();
	}

	@After
	public void stopServer() {
		// A home scrolls its ads on a thread of its own until it is paused: pause this test's homes once
		// loaded, so that they load no images into later tests.
		for (ActivityController<MainActivity> home : homes) {
			loaded(home.get());
			home.pause();
		}
		homes.clear();
		server.stop();
		// Cleared so that code running after this test does not go through the stopped server's
		// port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Lets the main looper run until the condition holds (the app's work runs on threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// Polls for up to 15 s of wall-clock time: each round runs the main looper, checks the
		// condition, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs posted work such as Handler messages sent by the app's worker threads, which is
			// how their results reach the screen.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that turns true in the
			// last round still passes.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		return started(from, type).get();
	}

	/** Like next, but keeps the screen's controller to pause and resume it. */
	protected static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the shadow's queue, so repeated calls return
		// later starts; null fails with the screen's name.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		// Compares the intent's component class name with the expected class.
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return build(type, intent);
	}

	/** Creates, starts and resumes the activity, as Android would for the intent. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		// setup creates, starts and resumes the activity with the given intent.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		// Homes are recorded so stopServer can pause them.
		if (c.get() instanceof MainActivity)
			homes.add((ActivityController<MainActivity>) c);
		return c;
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		// performClick returns false when the view has no click listener, so this asserts that one
		// is set; the idle then runs work the click posted.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only sets the text; nothing is idled, so posted work runs at the next click or wait.
	 */
	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		// Idles first so toasts posted by handlers are counted; null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the toast, which the app often shows once a worker thread has answered. */
	protected static void assertToast(String expected) {
		waitFor("toast " + expected, () -> expected.equals(lastToast()));
	}

	protected static Dialog lastDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The launcher screen on a fresh install: it opens GetClientHost on top of itself. */
	protected LoginActivity startApp() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Chooses the school by its code in GetClientHost and confirms it in the dialog. */
	protected LoginActivity chooseSchool(String code) {
		LoginActivity login = startApp();
		GetClientHost host = next(login, GetClientHost.class);
		type(host, R.id.feedback_content, code);
		click(host, R.id.feedback_publish);
		// The dialog appears only after the server has answered the school lookup.
		waitFor("school dialog", () -> lastDialog() != null && lastDialog().isShowing());
		assertTrue(lastDialog().findViewById(R.id.sure).performClick());
		// GetClientHost finishing shows that the choice was confirmed.
		waitFor("school chosen", host::isFinishing);
		return login;
	}

	/** Logs in on the login screen and returns the home screen it starts. */
	protected static MainActivity logIn(LoginActivity login, String user, String password) {
		type(login, R.id.login_username, user);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn_login);
		// Finishing marks a successful login; a failed one lets waitFor time out after 15 s.
		waitFor("login", login::isFinishing);
		return next(login, MainActivity.class);
	}

	/** From a fresh start: choose the school, log in, and return the home screen once loaded. */
	protected MainActivity loginAs(String code, String user) {
		// Every account is logged in with the password "123456".
		return loaded(logIn(chooseSchool(code), user, "123456"));
	}

	/** The home screen once its data has come. */
	protected static MainActivity loaded(MainActivity main) {
		View progress = main.findViewById(R.id.head_progress);
		// A missing progress view counts as loaded at once.
		waitFor("home loaded", () -> progress == null || progress.getVisibility() != View.VISIBLE);
		return main;
	}

	// ---------------------------------------------------------------- lists

	/** The texts of the given views of one row, joined by spaces. */
	protected static String row(ListView lv, int position, int... ids) {
		// Builds a fresh row with a null convertView, so it reads what the adapter would show for
		// that position, not a view on screen.
		View v = lv.getAdapter().getView(position, null, lv);
		List<String> out = new ArrayList<>();
		for (int id : ids)
			out.add(text(v, id));
		return String.join(" ", out);
	}

	/** The text of one view in each data row of a list with a header and a footer. */
	protected static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		// Skips position 0 (the header) and the last position (the footer); with 7 positions it
		// reads rows 1 to 5.
		for (int i = 1; i < lv.getAdapter().getCount() - 1; i++)
			out.add(row(lv, i, id));
		return out;
	}

	/** Taps a row of the list, as a finger would. */
	protected static void tapRow(ListView lv, int position) {
		// The row id passed is always 0.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
	}

	/** Opens the first record of a list screen, as a tap on its row. */
	protected static <T extends Activity> T openRow(Activity list, int listId, Class<T> type) {
		ListView lv = list.findViewById(listId);
		// More than 2 means at least one record beside the header and footer.
		waitFor("list", () -> lv.getAdapter().getCount() > 2);
		View row = lv.getAdapter().getView(1, null, lv);
		// Position 1 is the first record after the pull-down header.
		lv.performItemClick(row, 1, 1);
		return next(list, type);
	}

	/** Records in a list, without its pull-down header and footer. */
	protected static int recordCount(ListView lv) {
		// Casts to HeaderViewListAdapter, so the list must have a header or footer; the wrapped
		// count leaves both out.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The row of one record, without the list's pull-down header and footer. */
	protected static View recordView(ListView lv, int index) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(index, null, lv);
	}

	/** What a list screen's footer says (more, loading, full, empty or an error). */
	protected static String footer(AbstractListActivity list) {
		// Reads the text view listview_foot_more inside the screen's lvBeanRecord_footer.
		return text(list.lvBeanRecord_footer, R.id.listview_foot_more);
	}

	/** Drags the list down from its first row and lets go, as a finger would. */
	protected static void pull(ListView lv) {
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// DOWN at y 10 and MOVEs from 20 to 800 in 60 px steps, then UP at 800: with the list's
		// ratio of 3 the last move pulls (800 - 10) / 3 = 263 px, which arms a refresh for any
		// header shorter than that.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
		for (int y = 20; y <= 800; y += 60)
			lv.onTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 20, y, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 20, 800, 0));
	}

	/** Scrolls to the footer and stops there. */
	protected static void scrollToEnd(ListView lv) {
		// The last position is the footer row.
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// Delivers state 0 (SCROLL_STATE_IDLE) to whichever scroll listener the list has, as a
		// finger stopping there would.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
	}

	/** Opens the date-range dialog by its button, picks one of its preset ranges and confirms. */
	protected static void pickRange(Activity list, int button, int preset) {
		click(list, button);
		// preset is an index into the dialog's range spinner.
		Spinner spinner = lastDialog().findViewById(R.id.date_range_spinner);
		spinner.setSelection(preset);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	/** Chooses a custom date range (days from today, negative for past days) in the range dialog and confirms. */
	protected static void chooseRange(Activity list, int button, int firstDay, int lastDay) {
		click(list, button);
		// Captured before the date pickers open on top of it, so the range dialog can be confirmed
		// afterwards.
		AlertDialog range = ShadowAlertDialog.getLatestAlertDialog();
		setDate(range, R.id.date_range_selector_start_date, firstDay);
		setDate(range, R.id.date_range_selector_end_date, lastDay);
		assertTrue(range.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void setDate(AlertDialog range, int button, int offset) {
		range.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) lastDialog();
		// offset counts days from today; DatePickerDialog months start at 0, so May (5) is passed
		// as 4.
		LocalDate d = LocalDate.now().plusDays(offset);
		picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		assertTrue(picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
	}

	/** A day from today as yyyy-MM-dd. */
	protected static String day(int offset) {
		// LocalDate.toString gives the ISO form, for example 2014-05-06.
		return LocalDate.now().plusDays(offset).toString();
	}

	// ---------------------------------------------------------------- replies with pictures and voice

	/** Opens the detail screen's "more" panel and taps one of its items. */
	protected static void chooseMore(Activity detail, int position) {
		click(detail, R.id.detail_foot_more);
		GridView grid = detail.findViewById(R.id.grid_more);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_more).getVisibility());
		// The position is passed as both the position and the id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Chooses a picture from the album (a PNG of that name in the app's files) by the "more" panel's item,
	 * previews it and sends it; returns the thumbnail the screen made and sent.
	 */
	protected static File sendAlbumImage(Activity detail, int morePosition, String name) throws Exception {
		chooseMore(detail, morePosition);
		// Clicks the first item of the dialog that the chosen panel item opens.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
		File picked = png(new File(detail.getFilesDir(), name));
		// Answers the activity-for-result request with RESULT_OK and a file Uri, as a gallery app
		// would.
		shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		confirmPreview();
		// Only builds the path where the thumbnail is expected; its existence is not checked here.
		return new File(Environment.getExternalStorageDirectory(), "XIAOET/Camera/thumb_" + name);
	}

	/** Sends the picture shown in the preview dialog. */
	protected static void confirmPreview() {
		waitFor("preview", () -> lastDialog() != null && lastDialog().isShowing()
				&& lastDialog().findViewById(R.id.btn_send).getVisibility() == View.VISIBLE);
		assertTrue(lastDialog().findViewById(R.id.btn_send).performClick());
	}

	/**
	 * Presses the record button, lets the looper's clock run (the prompt sound and the volume) and the
	 * wall clock (the screen times the press by it), then lets go: the recording is sent when it is long enough.
	 */
	protected static void holdRecordButton(View button, long looperMillis, long wallClockMillis) {
		touch(button, MotionEvent.ACTION_DOWN);
		// idleFor advances the looper's clock, while Thread.sleep lets real time pass for the
		// press timing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(looperMillis));
		try {
			Thread.sleep(wallClockMillis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		touch(button, MotionEvent.ACTION_UP);
	}

	protected static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Touches at (10, 10) inside the view; the event is recycled after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The record button's timing, given the "more" panel's voice item and the count of messages sent: a
	 * tap let go while the prompt sound plays records nothing; a recording of 25 s after one of 30 s shows
	 * no countdown (each gets its own minute); one held past the minute is sent.
	 */
	protected static void recordFullMinutes(Activity detail, int voiceItem, IntSupplier sent) {
		View button = detail.findViewById(R.id.footbar_recarder);
		recordingsFolder().mkdirs();
		// Counts taken before recording, to check that the first tap adds no file.
		int files = recordingsFolder().list().length, before = sent.getAsInt();
		// Looper time each press is held: a tap, 30 s, 25 s and 61 s.
		long[] held = { 0, 30000, 25000, 61000 };
		for (int i = 0; i < held.length; i++) {
			if (button.getVisibility() != View.VISIBLE)
				chooseMore(detail, voiceItem);
			// Every press but the first also holds 1100 ms of real time.
			holdRecordButton(button, held[i], i == 0 ? 0 : 1100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			int n = i;
			// The i-th press should raise the sent count by i, so the tap (i = 0) must send
			// nothing; for example i = 3 expects before + 3.
			waitFor("recording of " + held[i] + " ms sent", () -> sent.getAsInt() == before + n);
			if (i == 0)
				assertEquals(files, recordingsFolder().list().length);
			if (i == 2)
				assertEquals(View.INVISIBLE, detail.findViewById(R.id.tweet_pub_record_status_time_mes).getVisibility());
		}
	}

	/** Where the app keeps its voice recordings. */
	protected static File recordingsFolder() {
		return new File(Environment.getExternalStorageDirectory(), "DALROTIA");
	}

	/** The newest voice recording. */
	protected static File latestRecording() {
		File[] files = recordingsFolder().listFiles();
		// Sorted by path name, so the last entry is the greatest name; an empty folder throws
		// ArrayIndexOutOfBoundsException, and a missing one makes listFiles return null.
		Arrays.sort(files);
		return files[files.length - 1];
	}

	protected static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		// Writes a 120 by 90 RGB image whose pixels keep their default value.
		ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** A reply's file as the stand-in serves it under the image host. */
	protected static byte[] fetch(String content) throws Exception {
		// The URL is the image host followed by content; the request goes through the proxy
		// properties set in startServer.
		HttpURLConnection c = (HttpURLConnection) new URL(URLs.getInstance().URL_IMAGE_HOST + content).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			// Reads the whole body into memory; the connection's stream is closed by
			// try-with-resources.
			return in.readAllBytes();
		}
	}
}
