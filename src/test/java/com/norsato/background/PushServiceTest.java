/*
 * Signs a user in, starts PushService and has the server queue a message for that user. It then
 * waits until a notification with PushHandler.NOTIFICATION_ID appears, whose text is the message
 * title and whose content intent opens UserMessageActivity. Sending the filter_see_msg broadcast
 * must then leave the notification manager with no notifications.
 */
package com.norsato.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.UserMessageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The G1 push service: a message the server queues for the signed-in user becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void polledMessageIsNotifiedUntilSeen() throws Exception {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		((CityVisibility) app.getDataStore().getService(SystemProvider.class)).loginWithPassword("13800000000", "123456");
		// The service starts after the sign-in, so it polls for the account that the message below
		// is queued for.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			Start.server.notice("13800000000", "春运通知", "春运期间加开班车");
			Start.until(() -> shadowOf(nm).getNotification(PushHandler.NOTIFICATION_ID) != null);
			Notification n = shadowOf(nm).getNotification(PushHandler.NOTIFICATION_ID);
			// The content text is the title passed to notice, not the body.
			assertEquals("春运通知", shadowOf(n).getContentText().toString());
			assertEquals(UserMessageActivity.class.getName(),
					shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

			// This broadcast marks the message as seen, and the notification manager must then be
			// empty.
			app.sendBroadcast(new Intent("filter_see_msg"));
			Start.idle();
			assertEquals(0, shadowOf(nm).size());
		} finally {
			// The service is destroyed in finally, so it stops even when an assertion fails.
			push.destroy();
			// The server holds a poll 2 s at most; the poll thread ends after it.
			Thread.sleep(2100);
		}
	}
}
