/*
 * Checks the booking web pages opened from the Mine tab and the login detour a page can trigger.
 * fetch replays the web view's last request against the local server, with the extra headers the
 * app attached, so the test sees what the site returns for that user. The second test has a page
 * ask for a login, completes the login screen, hands its result back to the page and follows where
 * the page goes next.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.config.AppInfo;

import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The booking site's pages the Mine tab opens, and a page that needs a login. */
@RunWith(RobolectricTestRunner.class)
public class BookingPagesTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** What the site answers the web view's last request: the page, as the user it was signed for. */
	static String fetch(BookingWebActivity web) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web.webView).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so a 302 answer comes back as its Location header and shows
		// where the page would go.
		c.setInstanceFollowRedirects(false);
		// The app's extra headers identify the user; the site's answer depends on them.
		for (Map.Entry<String, String> h : shadowOf(web.webView).getLastAdditionalHttpHeaders().entrySet()) c.setRequestProperty(h.getKey(), h.getValue());
		return c.getResponseCode() == 302 ? c.getHeaderField("Location") : new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void ordersCouponsAndBusinessPagesOpenSignedForTheUser() throws Exception {
		Activity main = ProfileTest.mineTab();
		int[] entries = {R.id.mine_msg_car_order, R.id.mine_msg_daijinjuan, R.id.mine_msg_youhuijuan, R.id.mine_msg_buser_view};
		String[] pages = {"/zct/orders.jspx", "/zct/cashcoupons.jspx", "/zct/discountcoupons.jspx", "/zct/businessuser.jspx"};
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			BookingWebActivity web = (BookingWebActivity) Start.next(main);
			assertEquals(Start.server.url() + pages[i], shadowOf(web.webView).getLastLoadedUrl());
			// The site echoes the signed-in user's number in a paragraph.
			assertTrue(fetch(web).contains("<p>13800000000</p>"));
		}
	}

	@Test
	public void aPageNeedingALoginOpensTheLoginAndGoesOnAsTheUser() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingWebActivity.class)
				.putExtra("webUrl", Start.server.url() + "/zct/search.jspx");
		ActivityController<BookingWebActivity> page = Robolectric.buildActivity(BookingWebActivity.class, intent).setup();
		BookingWebActivity web = page.get();
		// A return link carrying a ref is handed to the web client the way the site sends it when
		// a login is needed.
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView,
				Start.server.url() + "/zct/return.jspx?ref=/zct/orders.jspx");
		LoginActivity login = (LoginActivity) Start.next(web);
		// The login is started for a result, so its finish comes back to the page.
		assertTrue(login.getIntent().getBooleanExtra(AppInfo.EXTRA_FOR_RESULT, false));
		RegisterTest.type(login, R.id.user_login_view_mobile, "13800000000");
		RegisterTest.type(login, R.id.user_login_view_password, "123456");
		login.findViewById(R.id.user_login_view_btn).performClick();
		Start.until(login::isFinishing);
		// Pausing first delivers the result while the page is in the background and applies it on
		// resume, as on a device.
		page.pause();
		shadowOf(web).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		page.resume();
		Start.idle();
		// After the login the page loads the login bridge with the original ref URL-encoded, and
		// fetching that redirects to the orders page.
		assertEquals(Start.server.url() + "/loginforweb?ref=%2Fzct%2Forders.jspx", shadowOf(web.webView).getLastLoadedUrl());
		assertEquals(Start.server.url() + "/zct/orders.jspx", fetch(web));
	}
}
