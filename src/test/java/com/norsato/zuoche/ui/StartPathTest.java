/*
 * Checks which screen follows launch for each setting of the two stored flags, firststart and
 * showprivacyagreement, and that the main screen swaps its fragments as its tabs are clicked.
 * startWith writes both flags before every launch, so no test depends on what an earlier one
 * stored. Start.next then follows the launch screen to the activity it starts.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	private static Activity startWith(boolean firstStart, boolean showPrivacy) {
		SharedPreferences prefs = ((ZuocheApplication) RuntimeEnvironment.getApplication()).getPrefs();
		// commit writes synchronously, so both flags are stored before the launch reads them.
		prefs.edit().putBoolean("firststart", firstStart).putBoolean("showprivacyagreement", showPrivacy).commit();
		return Start.next(Start.launch());
	}

	@Test
	public void firstStartShowsTheIntroduction() {
		// With firststart true, the introduction comes first even though the privacy flag is also
		// set.
		assertEquals(IntroduceActivity.class, startWith(true, true).getClass());
	}

	@Test
	public void privacyTermsComeUntilAccepted() {
		Activity privacy = startWith(false, true);
		assertEquals(UserPrivacyActivity.class, privacy.getClass());
		// Accepting the terms leads straight on to the main screen.
		privacy.findViewById(R.id.user_privacy_bt).performClick();
		assertEquals(MainActivity.class, Start.next(privacy).getClass());
	}

	@Test
	public void mainScreenSwitchesBetweenItsTabs() {
		FragmentActivity main = (FragmentActivity) startWith(false, false);
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TravelFragment"));
		// On opening, only the travel tab's fragment has been added.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("BookingFragment"));
		main.findViewById(R.id.main_order).performClick();
		// Lets the tab switch finish before the fragment is looked up by its tag.
		Start.idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("BookingFragment"));
		main.findViewById(R.id.main_mine).performClick();
		Start.idle();
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MineFragment"));
	}
}
