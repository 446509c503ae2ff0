/*
 * Checks how notices sent by the server reach the user through PushService: as a notification with
 * id 10002, and as rows in the message centre list. Each test logs in through MessagesTest.login,
 * sets the running-task list the app sees, starts the push service, has the server send a notice
 * and polls with MessagesTest.waitFor. The finally blocks stop the service and wait out its poll
 * thread before the next test.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.service.PushService;
import com.norsato.zuoche.ZuocheApplication;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The message centre on its own server stand-in: no chat reply waits in the user's inbox. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void messagePushedWhileNoScreenIsOpenIsNotified() throws Exception {
		ZuocheApplication app = MessagesTest.login();
		// no task of the app runs: only the push service is left
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		// create followed by startCommand(0, 1) runs the service the way a system start would,
		// which starts its polling.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			Start.server.notice("13800000000", "春运通知", "春运期间加开班车");
			// waitFor returns without failing when its rounds run out, so the assertion below is
			// what reports a timeout.
			MessagesTest.waitFor(() -> shadowOf(nm).getNotification(10002) != null);
			assertNotNull(shadowOf(nm).getNotification(10002));
		} finally {
			MessagesTest.stop(push);
		}
	}

	@Test
	public void messageQueuedByTheServerIsNotifiedAndListed() throws Exception {
		ZuocheApplication app = MessagesTest.login();
		MessagesTest.onTop(MainActivity.class);
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			Start.server.notice("13800000000", "春运通知", "春运期间加开班车");
			MessagesTest.waitFor(() -> shadowOf(nm).getNotification(10002) != null);
			Notification n = shadowOf(nm).getNotification(10002);
			assertNotNull(n);
			// The notification's content intent holds the intent a tap would send; the centre is
			// built from it further down.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			// The centre is opened only after the message service has stored the notice, so its
			// list is expected to hold exactly one row.
			MessagesTest.waitFor(() -> ((com.norsato.zuoche.message.service.MessageServiceImpl) app.getDataStore()
					.getService(com.norsato.zuoche.message.MessageMarker.class)).listSystemMessages().size() > 0);
			UserMessageActivity centre = (UserMessageActivity) Robolectric.buildActivity(Start.classOf(open), open).setup().get();
			ListView list = (ListView) centre.findViewById(R.id.user_msg_listview);
			assertEquals(1, list.getAdapter().getCount());
			// With the centre reported on top, the second notice is expected to reach the already
			// open list, taking its count from 1 to 2 without reopening it.
			MessagesTest.onTop(UserMessageActivity.class); // a message pushed while the centre is open
			Start.server.notice("13800000000", "停运通知", "今晚末班车提前");
			MessagesTest.waitFor(() -> list.getAdapter().getCount() == 2);
			assertEquals(2, list.getAdapter().getCount());
		} finally {
			MessagesTest.stop(push);
		}
	}
}
