/*
 * Tests arrival reminders against a faked location source and the class-wide local server. fix
 * sets the position that AMapLocationClient reports, and mainWithAwokeService starts the reminder
 * service with the intent of the alarm the main screen schedules. addReminder walks the UI from
 * the reminder list through the line search, the line detail and the station setting, then back,
 * so the list gains a row. The tests move the fix far from or onto the station and watch the
 * notification manager, the vibrator and the dialog. One test sets reminders from a planned route,
 * and one checks that a setting screen with no station reports cancel.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.service.AwokeService;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.Transfer;
import com.norsato.zuoche.traffic.data.TrafficRepository;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVibrator;

/** Arrival reminders: set for a station of a line, raised by the awoke service when a fix comes near. */
@RunWith(RobolectricTestRunner.class)
public class AwokeTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static void fix(double lng, double lat) {
		AMapLocation fix = new AMapLocation("gps");
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		// setFix is static, so a fix stays in force across tests until it is replaced.
		AMapLocationClient.setFix(fix);
	}

	/** The main screen, then the awoke service as the alarm it schedules starts it. */
	static Activity mainWithAwokeService() {
		Activity main = LinesTest.main(113.2572, 23.1489); // 广州火车站
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		Intent start = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
			// Only a repeating alarm with this action and a 30000 ms interval counts; if several
			// match, the last one found wins.
			if ("com.norsato.zuoche.awokeService".equals(intent.getAction()) && alarm.interval == 30000) start = intent;
		}
		assertNotNull("awoke service polled every 30 s", start);
		assertEquals(AwokeService.class.getName(), start.getComponent().getClassName());
		// The service is started with the alarm's own intent, so it sees the same action and
		// component.
		Robolectric.buildService(AwokeService.class, start).create().startCommand(0, 1);
		Start.idle();
		return main;
	}

	/** Adds a reminder for the station at `index` of line B1 the way a user does, from the reminder list. */
	static AwokeActivity addReminder(int index) {
		AwokeActivity awokes = Robolectric.buildActivity(AwokeActivity.class).setup().get();
		awokes.findViewById(R.id.v_headRight).performClick();
		Activity search = Start.next(awokes);
		ListView list = LinesTest.search(search, "B1");
		Start.until(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		Activity detail = Start.next(search);
		ViewGroup box = (ViewGroup) detail.findViewById(R.id.course_detial_msg_station_box);
		Start.until(() -> box.getChildCount() > 0);
		// Each child of the station box is one station row, and index chooses which station gets
		// the reminder.
		box.getChildAt(index).findViewById(R.id.course_detail_option_view).performClick();
		Activity set = Start.next(detail);
		set.findViewById(R.id.v_headRight).performClick();
		Start.idle();
		// Each screen's result is handed back in turn so that the reminder list reloads with the
		// new entry.
		LinesTest.back(set, detail);
		LinesTest.back(detail, search);
		LinesTest.back(search, awokes);
		Start.idle();
		return awokes;
	}

	static List<Notification> notifications(Context context) {
		return Shadows.shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Runs the main looper ten times with 30 ms pauses, about 300 ms in all, so background checks
	 * finish before the test asserts that nothing happened.
	 */
	static void settle() {
		for (int i = 0; i < 10; i++) {
			Start.idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void aFixNearTheStationRaisesTheReminderAndTheNotice() {
		mainWithAwokeService();
		AwokeActivity awokes = addReminder(1); // 农讲所
		// Waits for at least three children; the reminder just added is the third.
		Start.until(() -> awokes.awokeContainer.getChildCount() > 2);
		ToggleButton toggle = (ToggleButton) awokes.awokeContainer.getChildAt(2).findViewById(R.id.tb_notice);
		assertTrue(toggle.isChecked());
		// A fix this far away must not raise the reminder.
		fix(113.2660, 23.1400); // 越秀公园, 1.5 km away
		settle();
		assertTrue(notifications(awokes).isEmpty());
		fix(113.2741, 23.1272);
		Start.until(() -> !notifications(awokes).isEmpty());
		String notice = "您即将到达广州农讲所，请提前做好准备";
		// The notice text is built from the station name with its city prefix.
		assertEquals(notice, notifications(awokes).get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		ShadowVibrator vibrator = Shadows.shadowOf((Vibrator) awokes.getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		// the open screen shows the notice; confirming it switches the reminder off and stops the alarm
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(notice, ((TextView) dialog.findViewById(R.id.dialog_tv_msg)).getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();
		Start.idle();
		// Confirming the dialog switches the toggle off and stops the vibration.
		assertFalse(toggle.isChecked());
		assertFalse(vibrator.isVibrating());
	}

	@Test
	public void aDeletedReminderNoLongerFires() {
		mainWithAwokeService();
		AwokeActivity awokes = addReminder(1);
		Start.until(() -> awokes.awokeContainer.getChildCount() > 2);
		awokes.awokeContainer.getChildAt(2).findViewById(R.id.awoke_item_view).performClick();
		Activity edit = Start.next(awokes);
		edit.findViewById(R.id.awoke_item_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		LinesTest.back(edit, awokes);
		// The empty view appears once the only reminder is gone.
		Start.until(() -> awokes.noDataView.getVisibility() == View.VISIBLE);
		fix(113.2741, 23.1272);
		settle();
		assertTrue(notifications(awokes).isEmpty());
	}

	@Test
	public void aPlansRemindersRingAtItsAlightingStation() {
		mainWithAwokeService();
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		// The repository is reached through the data store's Plannable service and cast to its
		// concrete type.
		TrafficRepository repo = (TrafficRepository) app.getDataStore().getService(Plannable.class);
		// 广州火车站 to 东山口: metro line 1
		Object plan = repo.searchPlan(new Transfer("113.2572,23.1489", "113.296,23.125", 0)).getSegments().get(0);
		// Serialised the way the detail screen reads its extra, using the event bus's mapping for
		// the segment's class.
		String json = JsonNode.toJson(plan, app.getDataStore().getEventBus().find(plan.getClass()));
		Activity detail = Robolectric.buildActivity(PlanDetailActivity.class, new Intent().putExtra("extra_value", json)).setup().get();
		detail.findViewById(R.id.plandetail_view_awoke).performClick();
		// Tapping remind queues reminders for the plan; listUncreatedAwokes stays empty until that
		// happens.
		Start.until(() -> !repo.listUncreatedAwokes().isEmpty());
		// A fix at the plan's destination coordinates.
		fix(113.2960, 23.1250);
		Start.until(() -> !notifications(detail).isEmpty());
		assertEquals("您即将到达东山口，请提前做好准备", notifications(detail).get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aReminderWhoseStationFailedToLoadIsNotReportedSet() {
		Activity set = Robolectric.buildActivity(StationInCourseAwokeActivity.class, new Intent()).setup().get(); // no line, no station
		set.findViewById(R.id.v_headRight).performClick(); // 完成
		assertTrue(set.isFinishing());
		// Done must close with RESULT_CANCELED rather than report a reminder as set.
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(set).getResultCode());
	}
}
