/*
 * Exercises the settings screen end to end: the theme choice, stored as the user_color config and
 * applied to screens opened later; the update check against the versions set on Start.server; the
 * push-notice switch; cache clearing; and counter syncing. The helpers open the screen, read its
 * header colour and find the dialogs and intents it produces, and field reaches private
 * AppDataManager state by reflection.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.service.PushService;
import com.norsato.ui.app.AppUtils;
import com.norsato.tern.ext.BaseNode;
import com.norsato.tern.ext.CounterLinks;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import counter.CounterStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/**
	 * Builds a new MineSettingActivity on each call, and the theme test relies on a fresh instance
	 * to pick up the saved colour.
	 */
	static Activity settings() {
		return Robolectric.buildActivity(MineSettingActivity.class).setup().get();
	}

	static int headerColor(Activity a) {
		// Assumes the header background is a ColorDrawable; any other drawable makes this cast
		// throw.
		return ((ColorDrawable) a.findViewById(R.id.tvHeaderview).getBackground()).getColor();
	}

	@Test
	public void chosenThemeColoursTheHeaderOfScreensOpenedLater() {
		Activity settings = settings();
		// #55c677 is the header colour before any theme has been chosen.
		assertEquals(Color.parseColor("#55c677"), headerColor(settings));
		settings.findViewById(R.id.mine_setting_changecolor).performClick();
		Activity theme = Start.next(settings);
		((ViewPager) theme.findViewById(R.id.vp_color_selectpage)).setCurrentItem(1);
		// The header's right button confirms the choice and finishes the theme screen.
		theme.findViewById(R.id.v_headRight).performClick();
		assertTrue(theme.isFinishing());
		assertEquals("the choice is stored for the next start", "#dd3f5e",
				((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataStore().getSysConfig("user_color").value);
		// Only a newly built settings screen is checked for the saved colour; the first instance
		// is not checked again.
		assertEquals(Color.parseColor("#dd3f5e"), headerColor(settings()));
	}

	@Test
	public void updateDialogOnlyForANewerVersionAndItsPackageGoesToTheInstaller() throws Exception {
		Start.server.newVersion = "换乘更准";
		Start.server.latestVersion = "1.0"; // the app's own version
		Activity settings = settings();
		// Because the server's latest version equals the app's own, the check ends in a toast and
		// no update dialog.
		settings.findViewById(R.id.mine_setting_update).performClick();
		// The check answers later, so the test polls until some toast appears.
		Start.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(updateDialog());

		Start.server.latestVersion = "2.0";
		settings.findViewById(R.id.mine_setting_update).performClick();
		Start.until(() -> updateDialog() != null);
		Dialog dialog = updateDialog();
		// The title is a fixed text, a tab and the server's version string, and the message is the
		// newVersion text.
		assertEquals("已有新版本\t2.0", ((TextView) dialog.findViewById(R.id.dialog_tv_title)).getText().toString());
		assertEquals("换乘更准", ((TextView) dialog.findViewById(R.id.dialog_tv_msg)).getText().toString());
		dialog.findViewById(R.id.btn_confirm).performClick();

		// Installs from unknown sources are not yet allowed: the app asks, then installs on return.
		Intent ask = next(settings);
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
		// Answering RESULT_OK plays the user allowing unknown sources, which lets the app go on to
		// the install intent.
		shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
		Intent install = next(settings);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file must match, as UTF-8 text, the package file read from disk at the
		// given path.
		assertEquals(new String(Files.readAllBytes(new File("stubs/server/data/files/zuoche.apk").toPath()), "UTF-8"),
				new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	static Dialog updateDialog() {
		// Returns the first shown dialog that is still showing and has a dialog_tv_title view, or
		// null; other dialogs shown earlier are skipped.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.dialog_tv_title) != null) return d;
		}
		return null;
	}

	/** The next intent the screen starts, past the permission requests of its start. */
	static Intent next(Activity a) {
		// A one-element array lets the lambda hand the intent out, since locals captured by a
		// lambda must be effectively final.
		Intent[] started = new Intent[1];
		// Each poll takes the next started intent off the queue; permission-request intents are
		// consumed and skipped, so the caller never sees them.
		Start.until(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null
				&& !started[0].getAction().endsWith("REQUEST_PERMISSIONS"));
		return started[0];
	}

	@Test
	public void noticesSwitchedOffAreListedButNotNotified() throws Exception {
		ZuocheApplication app = MessagesTest.login();
		MessagesTest.onTop(MainActivity.class);
		Activity settings = settings();
		settings.findViewById(R.id.tb_notice).performClick(); // off
		// The push service is created and started by hand with startId 1, and the finally block
		// stops it even when an assertion fails.
		ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		MessageServiceImpl messages = (MessageServiceImpl) app.getDataStore().getService(MessageMarker.class);
		try {
			Start.server.notice("13800000000", "春运通知", "春运期间加开班车");
			MessagesTest.waitFor(() -> messages.listSystemMessages().size() > 0);
			// Exactly one system message: the notice is still stored while notices are switched
			// off.
			assertEquals(1, messages.listSystemMessages().size());
			// 10002 is the notification id checked in both phases; with notices off, nothing is
			// posted under it.
			assertNull(shadowOf(nm).getNotification(10002));
			settings.findViewById(R.id.tb_notice).performClick(); // on again
			Start.server.notice("13800000000", "停运通知", "今晚末班车提前");
			// Polls until the second notice, sent with notices back on, is posted under the same
			// id.
			MessagesTest.waitFor(() -> shadowOf(nm).getNotification(10002) != null);
			assertNotNull(shadowOf(nm).getNotification(10002));
		} finally {
			MessagesTest.stop(push);
		}
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		Activity settings = settings();
		// One file goes under filesDir and one under AppUtils' cache path, so the clearing must
		// reach both places.
		File stored = new File(settings.getFilesDir(), "webcache/page.html");
		stored.getParentFile().mkdirs();
		write(stored);
		File cached = new File(AppUtils.getCachePath(), "img1.jpg");
		write(cached);
		TextView label = (TextView) settings.findViewById(R.id.mine_setting_cleanup_tv);
		Start.until(() -> label.getText().toString().startsWith("清除缓存（")); // the size worked out on opening
		settings.findViewById(R.id.mine_setting_cleanup).performClick();
		// The clearing finishes later, so the test polls for its success toast before checking the
		// files.
		Start.until(() -> "清理成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stored.exists());
		assertFalse(cached.exists());
		// The whole files directory must measure 0, not just lack the two written files.
		assertEquals(0, AppUtils.getFolderSize(settings.getFilesDir().getPath(), null));
		// The label is worked out again after clearing and reads zero megabytes.
		assertEquals("清除缓存(0.0MB)", label.getText().toString());
	}

	@Test
	public void countersAreSyncedToTheServerAndOnlyWhatWasSentIsTakenOff() throws Exception {
		AppDataManager data = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataStore();
		CounterStore store = (CounterStore) field(data, "dataSync"); // the app's own store and database
		// CounterLinks.add registers a counter with a starting count: plan_search starts at 5 and
		// line_search at 0.
		BaseNode searches = CounterLinks.add(store, "plan_search", 5);
		CounterLinks.add(store, "line_search", 0);
		// As the next assertions show, sync sends each count to the server and resets it to 0 on
		// the phone: the server gets 5 and searches.value falls to 0.
		store.sync();
		assertEquals(5, Start.server.counter("plan_search"));
		assertEquals("nothing is sent for an untouched counter", 0, Start.server.counter("line_search"));
		assertEquals(0, searches.value);
		searches.value = 2;
		// The second sync adds 2 to the server's 5, giving 7.
		store.sync();
		assertEquals(7, Start.server.counter("plan_search"));

		searches.value = 3; // counted after the last sync: kept on the phone until the next
		// flush writes the counters to the database without sending anything.
		store.flush();
		Cursor c = ((SQLiteDatabase) field(data, "systemDb")).rawQuery(
				"SELECT [value], hold FROM counter_android WHERE id=?", new String[] { "plan_search" });
		c.moveToFirst();
		assertEquals(3, c.getInt(0));
		assertEquals("the server's total is kept", 7, c.getInt(1));
		c.close();
	}

	/**
	 * Uses getDeclaredField, so only fields declared on AppDataManager itself are found, not
	 * inherited ones.
	 */
	static Object field(AppDataManager data, String name) throws Exception {
		java.lang.reflect.Field f = AppDataManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(data);
	}

	static void write(File f) throws Exception {
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes 4096 zero bytes, so each file adds to the cache size before clearing.
			out.write(new byte[4096]);
		}
	}
}
