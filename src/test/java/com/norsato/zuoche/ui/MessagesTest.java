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
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.service.PushService;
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

	static ZuocheApplication login() {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		((CityVisibility) app.getDataStore().getService(SystemProvider.class)).loginWithPassword("13800000000", "123456");
		return app;
	}

	/** The device's task list: another screen of the app on top. */
	static void onTop(Class<?> screen) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new android.content.ComponentName(RuntimeEnvironment.getApplication(), screen);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	static void waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Start.idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
	}

	@Test
	public void messageQueuedByTheServerIsNotifiedAndListed() {
		ZuocheApplication app = login();
		onTop(MainActivity.class);
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		try {
			Start.server.notice("13800000000", "春运通知", "春运期间加开班车");
			waitFor(() -> shadowOf(nm).getNotification(10002) != null);
			Notification n = shadowOf(nm).getNotification(10002);
			assertNotNull(n);
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			waitFor(() -> ((com.norsato.zuoche.message.service.MessageServiceImpl) app.getDataStore()
					.getService(com.norsato.zuoche.message.MessageMarker.class)).listSystemMessages().size() > 0);
			UserMessageActivity centre = (UserMessageActivity) Robolectric.buildActivity(Start.classOf(open), open).setup().get();
			ListView list = (ListView) centre.findViewById(R.id.user_msg_listview);
			assertEquals(1, list.getAdapter().getCount());
		} finally {
			push.destroy();
		}
	}
}
