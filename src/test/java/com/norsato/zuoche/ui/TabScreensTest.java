/*
 * Opens the mine and booking tab activities on their own, without the host, and checks what they
 * show. The mine page is built a second time after login so that it shows the signed-in user.
 * choose fills in the station chooser and hands its result back by hand through receiveResult. The
 * booking search then opens BookingWebActivity, whose loaded URL carries both stations and
 * tomorrow's date.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tab-activity versions of the mine and booking pages, opened by the host on their own. */
@RunWith(RobolectricTestRunner.class)
public class TabScreensTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	@Test
	public void minePageShowsTheSignedInUsersNickname() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertEquals("登录/注册", mine.nameText.getText().toString());
		LoginTest.login("13800000000", "123456");
		// The first instance showed the sign-in prompt; a new one is built after login to show the
		// user.
		mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		// Lets pending work finish so the nickname is filled in before it is read.
		Start.idle();
		assertEquals("小明", mine.nameText.getText().toString());
	}

	/** Picks a station in the live chooser the booking page opens, and hands the result back. */
	static void choose(BookingActivity booking, int view, String name) {
		booking.findViewById(view).performClick();
		Activity chooser = Start.next(booking);
		((TextView) chooser.findViewById(R.id.include_search_content)).setText(name);
		// The header's right button submits the typed name, and, as asserted, the chooser then
		// finishes.
		chooser.findViewById(R.id.tv_SearchheadRight).performClick();
		assertTrue(chooser.isFinishing());
		// Hands the chooser's own launch intent, result code and result data to the booking page's
		// onActivityResult; receiveResult matches the request by that intent.
		shadowOf(booking).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
	}

	@Test
	public void bookingPageSearchesFromTheChosenStations() {
		BookingActivity booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
		assertEquals("购票", ((TextView) booking.findViewById(R.id.tvHeaderTitle)).getText().toString());
		choose(booking, R.id.booking_view_start, "广州");
		choose(booking, R.id.booking_view_dest, "深圳");
		booking.findViewById(R.id.booking_view_search).performClick();
		Activity web = Start.next(booking);
		assertEquals(BookingWebActivity.class, web.getClass());
		// Tomorrow comes from the current clock, and Calendar.add rolls over month ends: a run on
		// the 31st gives the 1st of the next month.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		String page = shadowOf(((BookingWebActivity) web).webView).getLastLoadedUrl();
		// Departure defaults to tomorrow, at the time of day the page was opened.
		String query = Start.server.url() + "/zct/search.jspx?kUp=广州&up=广州&kDown=深圳&down=深圳&date="
				+ new SimpleDateFormat("yyyyMMdd").format(tomorrow.getTime()) + "T";
		// The expected prefix ends at the T after the date, so the time of day that follows is not
		// compared.
		assertTrue(page, page.startsWith(query));
	}
}
