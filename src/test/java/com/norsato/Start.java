package com.norsato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norsato.zuoche.ui.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

/**
 * The program's start under Robolectric: the server stand-in, then the manifest's launcher through
 * the real Application up to the main screen and its tabs; screenshots go to target/screens/.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static StubServer server;

	@BeforeClass
	public static void serve() throws Exception {
		server = new StubServer();
		server.start();
		System.setProperty("apiUrl", server.url() + "/app/a.m");
		System.setProperty("serverUrl", server.url() + "/sns/p.m");
		System.setProperty("syncUrl", server.url() + "/app/cs.m");
		System.setProperty("siteUrl", server.url());
		System.setProperty("URL1", server.url() + "/m/c.m");
		System.setProperty("URL2", server.url() + "/m/c.m");
		System.setProperty("URL3", server.url() + "/m/l.m");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * The manifest's launcher through the real Application. Robolectric runs no bound service by
	 * itself: the location service the screens bind is created and handed to them here.
	 */
	public static Activity launch() {
		freshLocalBroadcasts();
		bindLocation();
		return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
	}

	/**
	 * A new start is a new process: the support library's local broadcast manager is a static
	 * singleton that would otherwise keep the receivers of earlier tests' screens and services.
	 */
	static void freshLocalBroadcasts() {
		try {
			java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Hands the location service's binder to the screens that bind it (as launch does). */
	public static void bindLocation() {
		android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
		com.norsato.service.LocationService location = Robolectric.buildService(com.norsato.service.LocationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new android.content.ComponentName(app, com.norsato.service.LocationService.class), location.onBind(null));
	}

	/** Runs the main looper, with background tasks, until the activity starts another screen. */
	public static Activity next(Activity from) {
		Intent intent = null;
		for (long end = System.currentTimeMillis() + 20000; intent == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(from).getNextStartedActivity();
			if (intent != null && intent.getComponent() == null) {
				System.out.println("not a screen of the app: " + intent);
				intent = null;
			}
			if (intent == null) pause();
		}
		if (intent == null) throw new AssertionError("no screen after " + from);
		return Robolectric.buildActivity(classOf(intent), intent).setup().get();
	}

	public static Class<? extends Activity> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper, with background tasks, until the condition holds (at most 10 s). */
	public static void until(java.util.function.BooleanSupplier condition) {
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); pause()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("not reached in 10 s");
			idle();
		}
	}

	static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static void shot(Activity activity, String name) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void start() throws Exception {
		Activity welcome = launch();
		shot(welcome, "1-welcome");
		Activity introduce = next(welcome);
		shot(introduce, "2-introduce");
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) introduce.findViewById(R.id.pg_app);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		if (!clickShown(introduce.getWindow().getDecorView(), R.id.introduce_item_btn)) throw new AssertionError("no start button");
		Activity privacy = next(introduce);
		shot(privacy, "3-privacy");
		privacy.findViewById(R.id.user_privacy_bt).performClick();
		Activity main = next(privacy);
		shot(main, "4-main-travel");
		main.findViewById(R.id.main_order).performClick();
		shot(main, "5-main-booking");
		main.findViewById(R.id.main_mine).performClick();
		shot(main, "6-main-mine");
	}

	/** Clicks the shown view with the id (the intro's start button is on its last page). */
	public static boolean clickShown(View view, int id) {
		if (view.getVisibility() != View.VISIBLE) return false;
		if (view.getId() == id) return view.performClick();
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickShown(group.getChildAt(i), id)) return true;
			}
		}
		return false;
	}
}
