package com.dalrotia.jiaxt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrotia.jiaxt.app.AppConfig;
import com.dalrotia.jiaxt.app.api.ApiClient;
import com.dalrotia.jiaxt.app.ui.GetClientHost;
import com.dalrotia.jiaxt.app.ui.LoginActivity;
import com.dalrotia.jiaxt.app.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.SchoolServer;

/**
 * Runs the app from its start (the launcher LoginActivity) against the stand-in school server,
 * which the JVM's proxy setting points the app's default host at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected SchoolServer server;

	@Before
	public void startServer() throws Exception {
		server = SchoolServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// AppConfig keeps the first Context it was given; each test has a new application.
		Field f = AppConfig.class.getDeclaredField("appConfig");
		f.setAccessible(true);
		f.set(null, null);
		ApiClient.cleanCookie();
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Lets the main looper run until the condition holds (the app's work runs on threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
		assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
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
		waitFor("school dialog", () -> lastDialog() != null && lastDialog().isShowing());
		assertTrue(lastDialog().findViewById(R.id.sure).performClick());
		waitFor("school chosen", host::isFinishing);
		return login;
	}

	/** From a fresh start: choose the school, log in, and return the home screen once loaded. */
	protected MainActivity loginAs(String code, String user) {
		LoginActivity login = chooseSchool(code);
		type(login, R.id.login_username, user);
		type(login, R.id.login_password, "123456");
		click(login, R.id.login_btn_login);
		waitFor("login", login::isFinishing);
		MainActivity main = next(login, MainActivity.class);
		View progress = main.findViewById(R.id.head_progress);
		waitFor("home loaded", () -> progress == null || progress.getVisibility() != View.VISIBLE);
		return main;
	}
}
