/*
 * Drives the app's broadcast receiver under Robolectric and checks when it posts the new-items
 * notification. It posts only for a logged-in user, only while the process reports background
 * importance, only when some count is non-zero, and, on a connectivity change, only once Wi-Fi is
 * connected. Each test fakes the process list and sends a broadcast. It then waits for
 * MainReceiver's worker threads to end before reading the notifications held by the shadow
 * NotificationManager.
 */
package com.dalrotia.jiaxt.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalrotia.jiaxt.JobTestBase;
import com.dalrotia.jiaxt.app.service.MainReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;
import java.util.List;

public class BackgroundTest extends JobTestBase {
	/**
	 * The receiver rebroadcasts the system screen-on action as this action, and tests may also
	 * send it directly.
	 */
	private static final String APP_SCREEN_ON = "com.dalrotia.jiaxt.app.action.SCREEN_ON";
	private Application app;

	@Before
	public void app() {
		app = RuntimeEnvironment.getApplication();
	}

	/** Sends a broadcast as Android does and waits until the receivers' work has ended. */
	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Threads are matched by class-name prefix, so threads of MainReceiver's nested and
		// anonymous classes count too. Returning while one is still running would read the
		// notifications too early.
		waitFor("receiver", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.isAlive() && t.getClass().getName().startsWith(MainReceiver.class.getName())));
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The app's process as Android reports it once the user has left the app (or is in it). */
	private void inBackground(boolean background) {
		// A single process entry named after the package decides what the app sees; importance is
		// the only thing that differs between calls.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = app.getPackageName();
		p.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	@Test
	public void screenOnBecomesTheAppsActionAndNobodyLoggedInGetsNothing() {
		inBackground(true);
		broadcast(Intent.ACTION_SCREEN_ON);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> APP_SCREEN_ON.equals(i.getAction())));
		assertEquals(0, notifications().size());
	}

	@Test
	public void newItemsAreNotifiedInTheBackgroundAndTheHomeClearsThem() {
		loginAs("demo", "parent");
		inBackground(true);
		broadcast(Intent.ACTION_USER_PRESENT);
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("阳光艺术培训学校", shadowOf(n).getContentTitle());
		// The text must list four counts in this order; the pattern accepts any number for each,
		// since only their presence and order are checked.
		assertTrue(shadowOf(n).getContentText().toString().matches("新:公告\\d+条 消息\\d+条 评论\\d+条 回复\\d+条"));
		// tapping it brings the home to the front
		build(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		// Opening MainActivity with the notification's saved intent must cancel the notification.
		assertEquals(0, notifications().size());
	}

	@Test
	public void nothingInTheForegroundNorOnConnectivityWithoutWifi() {
		loginAs("demo", "parent");
		inBackground(false);
		broadcast(APP_SCREEN_ON);
		assertEquals(0, notifications().size());
		inBackground(true);
		// With no Wi-Fi network set on the shadow ConnectivityManager, this broadcast posts
		// nothing; once Wi-Fi is set to connected, the same broadcast posts one notification.
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertEquals(0, notifications().size());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		broadcast(ConnectivityManager.CONNECTIVITY_ACTION);
		assertEquals(1, notifications().size());
	}

	@Test
	public void nothingWhenAllCountsAreZero() {
		// This trainer account's counts are all zero, so no notification appears even in the
		// background.
		loginAs("gdemo", "trainer");
		inBackground(true);
		broadcast(Intent.ACTION_USER_PRESENT);
		assertEquals(0, notifications().size());
	}
}
