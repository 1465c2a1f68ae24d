/*
 * Drives the app's first-run path in Robolectric: it builds LoginActivity, opens the GetClientHost
 * it started and submits the school code. If a confirmation dialog appears, it confirms it, brings
 * the login screen back, logs in and, on success, opens MainActivity and waits for its data.
 * Whichever screen it ends on is printed with its class name, the last toast if any, and all its
 * visible texts. The system properties school, user and password choose the inputs, with defaults.
 */
package com.dalrotia.jiaxt;

import android.app.Activity;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrotia.jiaxt.app.ui.GetClientHost;
import com.dalrotia.jiaxt.app.ui.LoginActivity;
import com.dalrotia.jiaxt.app.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start command (README, "Start"), not part of the test run: starts the app at its launcher
 * against the stand-in server, chooses the school, logs in and prints the texts of the screen reached.
 * mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dschool=demo -Duser=parent -Dpassword=123456
 */
public class AppStart extends JobTestBase {
	@Test
	public void start() {
		// setup creates, starts and resumes the launcher, which starts GetClientHost on top of
		// itself.
		ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity login = start.get();
		Activity shown = next(login, GetClientHost.class);
		// The login screen is paused and stopped while GetClientHost covers it; restart().resume()
		// below brings it back.
		start.pause().stop();
		type(shown, R.id.feedback_content, System.getProperty("school", "demo"));
		click(shown, R.id.feedback_publish);
		// A dialog means the code was accepted and a toast means it was not; on a toast the login
		// is skipped and GetClientHost is printed.
		waitFor("the school", () -> lastDialog() != null || lastToast() != null);
		if (lastDialog() != null) {
			lastDialog().findViewById(R.id.sure).performClick();
			start.restart().resume();
			type(login, R.id.login_username, System.getProperty("user", "parent"));
			type(login, R.id.login_password, System.getProperty("password", "123456"));
			click(login, R.id.login_btn_login);
			waitFor("the login", () -> login.isFinishing() || lastToast() != null);
			// If the login fails, the login screen is printed together with the toast.
			shown = login;
			if (login.isFinishing()) {
				shown = next(login, MainActivity.class);
				View progress = shown.findViewById(R.id.head_progress);
				// A home without a progress view counts as loaded at once.
				waitFor("the home", () -> progress == null || progress.getVisibility() != View.VISIBLE);
			}
		}
		System.out.println("== " + shown.getClass().getSimpleName() + (lastToast() == null ? "" : "  (toast: " + lastToast() + ")"));
		print(shown.getWindow().getDecorView());
	}

	/** Prints the visible texts as the screen shows them (a password as dots). */
	private static void print(View v) {
		// Walks the view tree depth first and prints only shown, non-empty texts.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			TextView tv = (TextView) v;
			TransformationMethod shown = tv.getTransformationMethod();
			// The transformation method gives the text as displayed, for example dots in place of
			// a password.
			System.out.println(shown == null ? tv.getText() : shown.getTransformation(tv.getText(), tv).toString());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
