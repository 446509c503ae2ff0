/*
 * Drives the arrival reminder service with location fixes set directly on the Baidu
 * LocationClient. Each test stores a started reminder for the second station of line gz_b1 and
 * starts AwokeService for it with option 1. It then feeds one fix 0.02 degrees of longitude east
 * of the station and one fix at the station. While the service runs, the station fix must open
 * AwokeNoticeActivity with the arrival message and set the reminder's status to 3. Once the
 * service is destroyed, the same fix must start nothing and leave the status at 1.
 */
package com.norsato.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.geo.GeoPoint;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficRepository;
import com.norsato.traffic.service.TrafficRepositoryImpl;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.ui.AwokeNoticeActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The G1 arrival reminder: a fix from the Baidu location client near the reminder's station. */
@RunWith(RobolectricTestRunner.class)
public class AwokeServiceTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void fixNearTheStationRaisesTheNoticeAndCompletesTheReminder() {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		DataSource ds = app.getDataSource();
		TrafficRepositoryImpl traffic = (TrafficRepositoryImpl) ds.getService(TrafficRepository.class);
		Station station = (Station) traffic.listStations("gz_b1").get(1);
		GeoPoint at = station.resolvePosition();
		Awoke awoke = new Awoke(traffic, "gz_b1_stop");
		awoke.setCode(station.getKey().getId());
		awoke.setName(station.getName());
		awoke.setLocation(at);
		awoke.start();
		// The reminder is stored before the service starts, because the service gets only its id
		// through unite_ids.
		awoke.flush();

		Intent start = new Intent(app, AwokeService.class).putExtra("option", 1)
				.putStringArrayListExtra("unite_ids", new ArrayList<String>(Arrays.asList(awoke.getKey().getId())));
		ServiceController<AwokeService> service = Robolectric.buildService(AwokeService.class, start).create()
				.startCommand(0, 1);
		try {
			// 2 km off the station: nothing yet.
			give(GeoPoint.create(at.longitude + 0.02, at.latitude));
			Start.idle();
			// Start.idle runs the main looper once, and the far fix must not have started any
			// screen.
			assertNull(shadowOf(app).getNextStartedActivity());

			give(at);
			// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
			// still returns it. The wait gives up after 10 seconds.
			Start.until(() -> shadowOf(app).peekNextStartedActivity() != null);
			Intent notice = shadowOf(app).getNextStartedActivity();
			assertEquals(AwokeNoticeActivity.class.getName(), notice.getComponent().getClassName());
			assertEquals("您即将到达农讲所，请提前做好准备", notice.getStringExtra("message"));
			assertEquals(3, ((Awoke) ds.getEntity(awoke.getKey().getId())).getStatus());

			// The G1 notice screen shows it.
			ActivityController<AwokeNoticeActivity> shown = Robolectric.buildActivity(AwokeNoticeActivity.class, notice).setup();
			assertEquals(notice.getStringExtra("message"),
					((TextView) shown.get().findViewById(R.id.tvMessage)).getText().toString());
			// The notice screen is taken through pause, stop and destroy so that it does not
			// outlive the test.
			shown.pause().stop().destroy();
		} finally {
			// Destroying the service in finally stops it from reacting to later fixes, even when
			// an assertion fails.
			service.destroy();
		}
	}

	@Test
	public void aDestroyedServiceLeavesItsReminderAsItWas() {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		DataSource ds = app.getDataSource();
		TrafficRepositoryImpl traffic = (TrafficRepositoryImpl) ds.getService(TrafficRepository.class);
		Station station = (Station) traffic.listStations("gz_b1").get(1);
		GeoPoint at = station.resolvePosition();
		Awoke awoke = new Awoke(traffic, "gz_b1_stop");
		awoke.setCode(station.getKey().getId());
		awoke.setName(station.getName());
		awoke.setLocation(at);
		awoke.start();
		awoke.flush();

		Intent start = new Intent(app, AwokeService.class).putExtra("option", 1)
				.putStringArrayListExtra("unite_ids", new ArrayList<String>(Arrays.asList(awoke.getKey().getId())));
		ServiceController<AwokeService> service = Robolectric.buildService(AwokeService.class, start).create()
				.startCommand(0, 1);
		GeoPoint off = GeoPoint.create(at.longitude + 0.02, at.latitude);
		give(off);
		Start.idle();
		// The far fix is handled before destruction, so the service has seen a fix while it was
		// running.
		service.destroy();
		try {
			// The service is gone: a fix at the station no longer completes the reminder unseen.
			give(at);
			Start.idle();
			assertNull(shadowOf(app).getNextStartedActivity());
			assertEquals(1, ((Awoke) ds.getEntity(awoke.getKey().getId())).getStatus());
		} finally {
			// The fix is static on LocationClient, so it is moved away from the station again for
			// whatever runs next.
			give(off);
		}
	}

	/** The device's fix (WGS-84). */
	private static void give(GeoPoint wgs) {
		// Builds a BDLocation carrying the point's longitude and latitude with an accuracy radius
		// of 30, and installs it through the static LocationClient.setFix.
		BDLocation fix = new BDLocation();
		fix.setLongitude(wgs.longitude);
		fix.setLatitude(wgs.latitude);
		fix.setRadius(30);
		LocationClient.setFix(fix);
	}
}
