/*
 * Covers the start chain from IndexPageActivity. On a first start the introduction pager and the
 * privacy screen come before the main screen, and a later start goes straight to main. With
 * Build.TAGS set to test-keys, no screen is started at all.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewPager;

import com.norsato.R;
import com.norsato.Start;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The other start chain: IndexPageActivity → AppIntroduceActivity → AppPrivacyActivity → main. */
@RunWith(RobolectricTestRunner.class)
public class IndexPageTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void firstStartGoesThroughIntroductionAndPrivacyToMain() {
		Start.bindLocation();
		Activity index = Robolectric.buildActivity(IndexPageActivity.class).setup().get();
		Activity intro = Start.next(index);
		assertEquals(AppIntroduceActivity.class, intro.getClass());
		ViewPager pager = (ViewPager) intro.findViewById(R.id.pg_app);
		// The pager is moved to its last page before clickShown looks for the enter button, and
		// the test fails if no shown button is found.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		if (!Start.clickShown(intro.getWindow().getDecorView(), R.id.introduce_item_btn)) throw new AssertionError("no enter button");
		Activity privacy = Start.next(intro);
		assertEquals(AppPrivacyActivity.class, privacy.getClass());
		privacy.findViewById(R.id.user_privacy_bt).performClick();
		assertEquals(MainActivity.class, Start.next(privacy).getClass());
		// accepted: the next start goes straight to the main screen
		assertEquals(MainActivity.class, Start.next(Robolectric.buildActivity(IndexPageActivity.class).setup().get()).getClass());
	}

	@Test
	public void rootedDeviceIsRefused() {
		// Build.TAGS is a static field seen by the whole run, so its value is saved and restored
		// in finally even when the assertion fails.
		String tags = Build.TAGS;
		ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
		try {
			Activity index = Robolectric.buildActivity(IndexPageActivity.class).setup().get();
			Start.idle();
			// Idling first lets any delayed start run, so null means the index screen started
			// nothing.
			assertNull(shadowOf(index).getNextStartedActivity());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "TAGS", tags);
		}
	}
}
