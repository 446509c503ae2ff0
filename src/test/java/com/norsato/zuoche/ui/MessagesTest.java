/*
 * Holds helpers shared with the other message tests and checks the online-service chat and the
 * feedback form. login signs 13800000000 in directly through the account service. onTop sets the
 * device's running-task list, and waitFor polls a condition while running Start.idle. stop
 * destroys a push service and then sleeps. MessageCentreTest reuses these helpers.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.service.PushService;
import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * Logs in with no screen, straight through the account service, so a test starts signed in;
	 * the result of loginWithPassword is not checked here.
	 */
	static ZuocheApplication login() {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		((CityVisibility) app.getDataStore().getService(SystemProvider.class)).loginWithPassword("13800000000", "123456");
		return app;
	}

	/** The device's task list: another screen of the app on top. */
	static void onTop(Class<?> screen) {
		// Only topActivity is filled in, and the task list is replaced by this single entry.
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), screen);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	static void waitFor(java.util.function.BooleanSupplier done) {
		// Runs at most 500 rounds of idle plus a 20 ms sleep, so at least 10 s pass when the
		// condition stays false. It returns without failing, so each caller asserts the condition
		// afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Start.idle();
			// An interrupt becomes an AssertionError, so the test fails instead of going on with
			// the condition unmet.
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	@Test
	public void chatMessageSentAndTheReplyShown() throws Exception {
		login();
		onTop(ServiceOnline.class);
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		try {
			android.app.Activity service = Robolectric.buildActivity(UserServiceActivity.class).setup().get();
			service.findViewById(R.id.user_service_online).performClick();
			// Start.next gives the screen the click started, here the chat screen.
			ServiceOnline chat = (ServiceOnline) Start.next(service);
			((TextView) chat.findViewById(R.id.edit_content)).setText("几点发车？");
			chat.findViewById(R.id.view_sendbtn).performClick();
			// The expected reply repeats the sent question after a fixed prefix; shows looks for
			// it among the chat adapter's records.
			String reply = "已收到您的咨询：几点发车？";
			waitFor(() -> shows(chat, reply));
			assertTrue(shows(chat, reply));
		} finally {
			stop(push);
		}
	}

	static boolean shows(ServiceOnline chat, String content) {
		// Each adapter item is cast to ChatRecord, so an item of another type throws
		// ClassCastException.
		for (Object record : chat.chatAdapter.getData()) {
			if (content.equals(((ChatRecord) record).getContent())) return true;
		}
		return false;
	}

	/** Stops the push service and lets its poll thread end (the server holds a poll 2 s at most). */
	static void stop(ServiceController<PushService> push) throws InterruptedException {
		push.destroy();
		Thread.sleep(2100);
	}

	@Test
	public void feedbackIsStoredAndEmptyFeedbackRefused() {
		login();
		android.app.Activity form = Robolectric.buildActivity(UserFeedBackActivity.class).setup().get();
		TextView content = (TextView) form.findViewById(R.id.user_feedback_content);
		((TextView) form.findViewById(R.id.user_feedback_mobile)).setText("rider@mail.example");
		form.findViewById(R.id.v_headRight).performClick();
		// This condition is never true, so all 500 rounds run. That leaves time for a refused
		// submit to reach the server if it had been sent.
		waitFor(() -> false);
		assertEquals(0, Start.server.received("feedback").size());
		content.setText("站名写错了");
		form.findViewById(R.id.v_headRight).performClick();
		waitFor(form::isFinishing);
		assertEquals(1, Start.server.received("feedback").size());
		// The stored request's content is expected to end with the typed text after a
		// FeedbackContent: label.
		assertEquals(true, String.valueOf(Start.server.received("feedback").get(0).get("content")).endsWith("FeedbackContent:站名写错了"));
	}
}
