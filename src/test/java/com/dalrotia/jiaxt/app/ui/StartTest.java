/*
 * Covers the first screens: entering or scanning a school code in GetClientHost, switching between
 * saved schools, and logging in with remember-me and auto-login. A confirmed code is stored as a
 * ClientHostDb row and as the AppContext properties for the current school's name, URL and code,
 * which the login screen then shows. Helpers from JobTestBase start the app, choose a school and
 * log in. confirm drives the school dialog, and qrFrame builds camera frames for the scanner.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.R;
import com.dalrotia.jiaxt.app.AppContext;
import com.dalrotia.jiaxt.app.api.URLs;
import com.dalrotia.jiaxt.app.bean.ClientHost;
import com.dalrotia.jiaxt.db.ClientHostDb;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start: choose, switch and scan a school, log in. */
public class StartTest extends JobTestBase {
	/**
	 * The school names the server returns for the codes demo and gdemo.
	 */
	private static final String DEMO = "阳光艺术培训学校", GDEMO = "华东物流集团培训中心";

	/** Job 1: an empty and an unknown code are refused; a known one is shown, confirmed and stored. */
	@Test
	public void choosesASchoolByItsCode() {
		// The login screen starts GetClientHost at once. It is paused and stopped as if covered,
		// then restarted later so that it shows the school that was chosen.
		ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = start.get();
		GetClientHost host = next(login, GetClientHost.class);
		start.pause().stop();
		click(host, R.id.feedback_publish);
		assertToast(host.getString(R.string.client_host_value_kong));
		type(host, R.id.feedback_content, "nosuch");
		click(host, R.id.feedback_publish);
		String unknown = host.getString(R.string.client_host_input_r);
		// Refusing an unknown code takes a server round trip, so the toast is waited for; no
		// dialog appears.
		waitFor("unknown code refused", () -> unknown.equals(lastToast()));
		assertNull(lastDialog());

		type(host, R.id.feedback_content, "demo");
		confirm(host);
		start.restart().resume();
		assertEquals(DEMO, text(login, R.id.login_company));
		// The stored row and the AppContext properties both point at the server's school host.
		ClientHost row = new ClientHostDb(login).getClientHostByClientCode("demo");
		assertEquals("1", row.getFlag());
		assertEquals(server.schoolHost(), row.getUrl());
		AppContext ac = (AppContext) login.getApplication();
		assertEquals(DEMO, ac.getProperty("current_client_host"));
		assertEquals(server.schoolHost(), ac.getProperty("current_client_host_url"));
		assertEquals("demo", ac.getProperty("current_client_host_code"));
	}

	/** Job 2: the company field lists the saved schools; picking one logs out and makes it current. */
	@Test
	public void switchesToAnotherSavedSchool() {
		// Two schools end up saved, gdemo first and then demo through add_company, and the user
		// logs in at demo.
		LoginActivity login = chooseSchool("gdemo");
		click(login, R.id.add_company);
		GetClientHost host = next(login, GetClientHost.class);
		type(host, R.id.feedback_content, "demo");
		confirm(host);
		logIn(login, "parent", "123456");
		AppContext ac = (AppContext) login.getApplication();
		assertTrue(ac.isLogin());

		LoginActivity again = startApp();
		assertTrue(again.findViewById(R.id.login_company).performClick());
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Saved schools are listed in the order they were added, with the current one, demo at
		// index 1, checked.
		assertEquals(GDEMO + "," + DEMO, TextUtils.join(",", shadowOf(list).getItems()));
		assertEquals(1, list.getListView().getCheckedItemPosition());
		shadowOf(list).clickOnItem(0);
		assertFalse(ac.isLogin());
		assertEquals(GDEMO, text(again, R.id.login_company));
		assertEquals("gdemo", ac.getProperty("current_client_host_code"));
		assertEquals(server.schoolHost(), ac.getHOST());
	}

	/** Job 3: the scanner decodes a camera frame; the code= part of its text goes to the school lookup. */
	@Test
	public void scansASchoolQrCode() throws Exception {
		LoginActivity login = startApp();
		GetClientHost host = next(login, GetClientHost.class);
		click(host, R.id.qrcode_scan);
		Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
		// The capture screen is built from the intent GetClientHost started, so its result can be
		// handed back for the same request.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(preview.getHolder()); // the system made the preview surface
		// The camera is read by reflection so that preview frames can be fed through its shadow.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame has width*height*3/2 bytes; for example, a 320x240 preview takes 115200. All
		// zeros hold no code.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // a dark frame first
		byte[] frame = qrFrame("http://127.0.0.1/join?code=demo&from=qr", size.width, size.height);
		// The frame is fed again on every poll until the capture screen finishes with a result.
		waitFor("code decoded", () -> {
			shadowOf(camera).invokePreviewCallback(frame);
			return capture.isFinishing();
		});
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// The capture's result is handed to GetClientHost by hand, and the code= value lands in
		// the text field.
		shadowOf(host).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("demo", text(host, R.id.feedback_content));
		confirm(host);
		assertEquals("demo", ((AppContext) host.getApplication()).getProperty("current_client_host_code"));
	}

	/** Job 4: empty fields and a wrong password are refused; remember-me and auto-login log in on the next start. */
	@Test
	public void logsInAndLogsInByItselfNextTime() {
		LoginActivity login = chooseSchool("demo");
		// Checks run in order: an empty account, an empty password, then the server's refusal,
		// whose toast is msg_login_fail followed by the server's reason.
		click(login, R.id.login_btn_login);
		assertToast(login.getString(R.string.msg_login_check_account_null));
		type(login, R.id.login_username, "parent");
		click(login, R.id.login_btn_login);
		assertToast(login.getString(R.string.msg_login_pwd_null));
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_btn_login);
		String refused = login.getString(R.string.msg_login_fail) + "密码错误";
		waitFor("wrong password refused", () -> refused.equals(lastToast()));
		assertFalse(login.isFinishing());

		// Checking auto-login also checks remember-me.
		login.findViewById(R.id.login_checkbox_autoLogin).performClick();
		assertTrue(((CheckBox) login.findViewById(R.id.login_checkbox_rememberMe)).isChecked());
		MainActivity main = logIn(login, "parent", "123456");
		assertNotNull(main.findViewById(R.id.main_video)); // the parent's home
		assertTrue(URLs.getInstance().LOGIN_VALIDATE_HTTP.startsWith(URLs.HTTPS)); // credentials over TLS
		assertEquals("parent", ((AppContext) main.getApplication()).getLoginInfo().getcUserType());

		// On the next start the saved fields are filled in; with auto-login on, the screen
		// finishes itself and opens the home.
		LoginActivity again = startApp();
		assertEquals("parent", text(again, R.id.login_username));
		assertEquals("123456", text(again, R.id.login_password));
		assertTrue(((CheckBox) again.findViewById(R.id.login_checkbox_autoLogin)).isChecked());
		assertTrue(again.isFinishing());
		next(again, MainActivity.class);
	}

	/** Remember-me alone brings the fields back but waits for the user. */
	@Test
	public void rememberMeWithoutAutoLoginWaits() {
		LoginActivity login = chooseSchool("demo");
		login.findViewById(R.id.login_checkbox_rememberMe).performClick();
		logIn(login, "teacher", "123456");
		LoginActivity again = startApp();
		assertEquals("123456", text(again, R.id.login_password));
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/** The login screen's scanner: a code goes to the same lookup and is confirmed in a dialog; a stopped server gives an error. */
	@Test
	public void loginScreenScanAsksToConfirmTheSchool() {
		LoginActivity login = chooseSchool("demo");
		click(login, R.id.qrcode_scan);
		Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The scan result is passed directly as the content extra. Its code= value is looked up,
		// and the school's name is shown in a confirm dialog.
		shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", "x?code=gdemo&y=1"));
		waitFor("confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(GDEMO, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GDEMO, text(login, R.id.login_company));
		assertEquals("gdemo", ((AppContext) login.getApplication()).getProperty("current_client_host_code"));

		// With the server stopped, the lookup fails with the client_host_get_err toast.
		server.stop();
		shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", "x?code=demo&y=1"));
		String err = login.getString(R.string.client_host_get_err);
		waitFor("lookup error", () -> err.equals(lastToast()));
	}

	/** GetClientHost: a scan without a code is opened as a link and the screen closes. */
	@Test
	public void scanWithoutCodeOpensTheLink() {
		GetClientHost host = next(startApp(), GetClientHost.class);
		click(host, R.id.qrcode_scan);
		// The publish button is disabled while the scan is out and enabled again when a result
		// comes back. Content without code= is opened as an ACTION_VIEW link, and the screen
		// closes.
		assertFalse(host.findViewById(R.id.feedback_publish).isEnabled());
		Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
		shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", "http://example.org/a"));
		assertTrue(host.findViewById(R.id.feedback_publish).isEnabled());
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/a", view.getDataString());
		assertTrue(host.isFinishing());
	}

	/** Looks the typed code up and confirms the school in GetClientHost's dialog. */
	private static void confirm(GetClientHost host) {
		// Publishing looks the code up; the dialog appears only after the server replies, and its
		// sure button stores the school and closes GetClientHost.
		click(host, R.id.feedback_publish);
		waitFor("school dialog", () -> lastDialog() != null && lastDialog().isShowing());
		assertTrue(lastDialog().findViewById(R.id.sure).performClick());
		assertTrue(host.isFinishing());
	}

	/** A camera preview frame (NV21: luminance, then neutral chroma) showing the QR code of the text. */
	private static byte[] qrFrame(String text, int w, int h) throws Exception {
		// The encoder is given the full frame size, so the matrix spans w by h. Dark modules
		// become luminance 0 and light ones 255, while the w*h/2 chroma bytes stay at 128; a 4x2
		// frame, for example, is 8 luminance bytes and then 4 chroma bytes.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				nv21[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
		return nv21;
	}
}
