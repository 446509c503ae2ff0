/*
 * Covers the travel page, its destination picker and the scan screen that turns a QR code into a
 * trip. The picker test follows the start picker's path: type a query, wait for found places,
 * click the first and read the plan-list intent, with the fixed place as the start this time.
 * Another test hands start and destination to the travel page as broadcasts. The scan test feeds
 * NV21 preview frames with a drawn QR code and checks that the decoded link opens the travel page
 * and that pausing gives the camera back.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.traffic.place.TrafficPlace;
import com.zxing.camera.CameraManager;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The travel page, the destination picker it opens and the QR scan screen. */
@RunWith(RobolectricTestRunner.class)
public class TravelScanTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** Opened as the travel screen opens it: the city and the start already chosen. */
	static SearchDestActivity dest() {
		// Called before the build, so whatever it binds is in place when setup runs.
		Start.bindLocation();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDestActivity.class)
				.putExtra("city", "广州").putExtra("startvo", new TrafficPlace("113.3228,23.1325", "天河购物中心"));
		return Robolectric.buildActivity(SearchDestActivity.class, intent).setup().get();
	}

	@Test
	public void screensShowTheirContent() {
		Start.bindLocation();
		Activity travel = Robolectric.buildActivity(TravelActivity.class).setup().get();
		assertEquals("出行", ((TextView) travel.findViewById(R.id.tvHeaderTitle)).getText().toString());
		travel.findViewById(R.id.travel_view_dest).performClick();
		// Clicking the destination field only queues the picker's intent; dest() then builds the
		// picker on its own.
		assertEquals(SearchDestActivity.class.getName(), shadowOf(travel).getNextStartedActivity().getComponent().getClassName());
		SearchDestActivity dest = dest();
		assertEquals("当前在广州搜索，可输入城市名搜其他城市地点", dest.noticeContent.getText().toString());
		assertEquals("家", ((TextView) dest.findViewById(R.id.coment_list_item_place)).getText().toString());
		Activity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
		assertEquals("扫一扫", ((TextView) scan.findViewById(R.id.tvHeaderTitle)).getText().toString());
	}

	@Test
	public void choosesADestinationFromTheFoundPlacesAndPlansFromTheStart() {
		SearchDestActivity dest = dest();
		RegisterTest.type(dest, R.id.include_search_content, "东站");
		ListView list = dest.historyListView;
		// Waits for poiAdapter with results, as a nonzero count alone could match other list
		// content.
		Start.until(() -> list.getAdapter() == dest.poiAdapter && list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		Intent plan = shadowOf(dest).getNextStartedActivity();
		assertEquals(PlanListActivity.class.getName(), plan.getComponent().getClassName());
		// Here START is the place passed in as startvo and DEST is the found one, the reverse of
		// the start picker.
		assertEquals("天河购物中心", ((TrafficPlace) plan.getSerializableExtra("START")).getName());
		assertEquals("广州东站", ((TrafficPlace) plan.getSerializableExtra("DEST")).getName());
	}

	@Test
	public void placesChosenOnThePickersAreSearched() {
		Start.bindLocation();
		TravelActivity travel = Robolectric.buildActivity(TravelActivity.class).setup().get();
		// The pickers send what they chose by broadcast as they open the plan list.
		travel.sendBroadcast(new Intent("start_action").putExtra("object", new TrafficPlace("113.3228,23.1325", "天河购物中心")));
		travel.sendBroadcast(new Intent("dest_action").putExtra("object", new TrafficPlace("113.3247,23.1505", "广州东站")));
		// Lets both broadcasts be handled before the search is clicked.
		Start.idle();
		travel.findViewById(R.id.travel_view_search).performClick();

		Intent plan = shadowOf(travel).getNextStartedActivity();
		assertEquals(PlanListActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals("天河购物中心", ((TrafficPlace) plan.getSerializableExtra("START")).getName());
		assertEquals("广州东站", ((TrafficPlace) plan.getSerializableExtra("DEST")).getName());
	}

	@Test
	public void scanningATravelLinkOpensTheTrip() throws Exception {
		Start.bindLocation();
		ActivityController<ScanActivity> screen = Robolectric.buildActivity(ScanActivity.class).setup();
		ScanActivity scan = screen.get();
		SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
		// Called directly so the scan screen sets up its camera on this preview surface before any
		// frame is fed.
		scan.surfaceCreated(preview.getHolder());
		// Reads the camera from CameraManager's private field named camera by reflection.
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// First a blank frame, then the QR code of a trip link: grey-scale (NV21) frames of the preview size.
		byte[] blank = new byte[size.width * size.height * 3 / 2];
		// All-zero bytes: a frame with no code in it.
		see(camera, blank);
		// The code is drawn at exactly the preview size, so each matrix cell maps to one pixel.
		BitMatrix code = new QRCodeWriter().encode("http://xq.go.example/t20931.xq", BarcodeFormat.QR_CODE, size.width, size.height);
		byte[] frame = new byte[blank.length];
		// 128 leaves the chroma half after the luma plane neutral; only the first width*height
		// bytes are overwritten below, e.g. a 640 by 480 preview gives 460800 bytes, of which the
		// first 307200 are luma.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become luma 0 and light ones 255; pixel (x, y) sits at y*width+x in
				// the luma plane.
				frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		// Only a new request after the blank frame takes the code.
		Start.until(() -> {
			// The frame is sent again on each poll until a decode starts the next activity; peek
			// leaves that intent queued for Start.next.
			see(camera, frame);
			return shadowOf(scan).peekNextStartedActivity() != null;
		});

		Activity trip = Start.next(scan);
		assertEquals(TravelActivity.class, trip.getClass());
		// The extra is the trip id cut out of the link, without the host and the .xq ending.
		assertEquals("t20931", trip.getIntent().getStringExtra("object"));
		assertTrue(trip.getIntent().getBooleanExtra("fromscan", false));
		// Pausing the screen is what gives the camera back.
		screen.pause();
		assertTrue("the camera is given back", shadowOf(camera).isReleased());
	}

	/** The camera hands a frame to the preview callback, which is spent as a one-shot one is (the shadow keeps it). */
	static void see(Camera camera, byte[] frame) {
		// With the callback then set to null, later frames reach nothing until the screen
		// registers a callback again, so frames cannot pile up.
		shadowOf(camera).invokePreviewCallback(frame);
		camera.setOneShotPreviewCallback(null);
	}
}
