/*
 * Tests the booking tab and the booking web pages. The cases are the station and date search, the
 * date picker surviving recreation, an order booked on the site returning as the quick ticket, and
 * Alipay and WeChat payment results reported back to the page. main skips the first-start and
 * privacy screens through preferences and follows the launcher to the main screen. pick and back
 * follow one screen started for a result and hand its result back by hand. The payment tests feed
 * pay links to the page's web client and wait for the javascript callback it loads.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static FragmentActivity main() {
		((ZuocheApplication) RuntimeEnvironment.getApplication()).getPrefs().edit()
				.putBoolean("firststart", false).putBoolean("showprivacyagreement", false).commit();
		// The launcher forwards to the main screen, and Start.next returns the activity it
		// started.
		return (FragmentActivity) Start.next(Start.launch());
	}

	static FragmentActivity bookingTab(FragmentActivity main) {
		main.findViewById(R.id.main_order).performClick();
		Start.idle();
		return main;
	}

	/** Follows the screen the main activity started for a result, and hands its result back. */
	static Activity pick(FragmentActivity main, int id) {
		main.findViewById(id).performClick();
		return Start.next(main);
	}

	static void back(FragmentActivity main, Activity picked) {
		assertTrue(picked.isFinishing());
		// Requires the picked screen to have finished, then delivers its code and data to the main
		// screen.
		shadowOf(main).receiveResult(picked.getIntent(), shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
		Start.idle();
	}

	/**
	 * Depth-first search for the first clickable view whose tag equals the given one; it returns
	 * null if there is none, so the caller's click would then throw.
	 */
	static View withTag(View v, Object tag) {
		if (tag.equals(v.getTag()) && v.isClickable()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withTag(((ViewGroup) v).getChildAt(i), tag);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void searchOpensTheBookingPageWithStationsAndDate() {
		FragmentActivity main = bookingTab(main());
		// The quick ticket stays hidden while no order exists.
		assertFalse("no orders, no quick ticket", main.findViewById(R.id.txt_st_down).isShown());
		Activity from = pick(main, R.id.booking_view_start);
		((TextView) from.findViewById(R.id.include_search_content)).setText("广州");
		from.findViewById(R.id.tv_SearchheadRight).performClick();
		back(main, from);
		Activity to = pick(main, R.id.booking_view_dest);
		((TextView) to.findViewById(R.id.include_search_content)).setText("深圳");
		to.findViewById(R.id.tv_SearchheadRight).performClick();
		back(main, to);
		Activity date = pick(main, R.id.booking_depart_view);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		// Formatted as the tag that each date cell carries.
		String key = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// Advances the main looper by 500 ms so the calendar's cells exist before one is looked
		// up.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		withTag(date.getWindow().getDecorView(), key).performClick();
		back(main, date);
		main.findViewById(R.id.booking_view_search).performClick();
		Activity web = Start.next(main);
		assertEquals(BookingWebActivity.class, web.getClass());
		String page = shadowOf(((BookingWebActivity) web).webView).getLastLoadedUrl();
		// The date is sent as yyyyMMdd plus a fixed T000000000 part; a pick of 2030-01-05 gives
		// date=20300105T000000000.
		assertEquals(Start.server.url() + "/zct/search.jspx?kUp=广州&up=广州&kDown=深圳&down=深圳&date="
				+ new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "T000000000", page);
	}

	@Test
	public void theDatePickTurnedOverStillPicksADay() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		String key = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		ActivityController<DatePickActivity> controller = Robolectric.buildActivity(DatePickActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DatePickActivity.class).putExtra("fromclass", BookingActivity.class.getName()))
				.setup();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		controller.recreate(); // the phone turned: the screen is made anew from its saved state
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		DatePickActivity date = controller.get();
		// The recreated screen must still tag its cells and return the chosen day as departDate.
		withTag(date.getWindow().getDecorView(), key).performClick();
		assertTrue(date.isFinishing());
		assertEquals(key, new SimpleDateFormat("yyyy-MM-dd").format(shadowOf(date).getResultIntent().getSerializableExtra("departDate")));
	}

	@Test
	public void ordersBookedOnTheSiteComeBackAsTheQuickTicket() throws Exception {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		FragmentActivity main = main();
		((CityVisibility) app.getDataStore().getService(SystemProvider.class)).loginWithPassword("13800000000", "123456");
		// The booking page's form, sent with the headers the app gives its web pages.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Start.server.url() + "/zct/book").openConnection();
		// The data store's params are the headers the app gives its pages, so the booking is made
		// as the logged-in user.
		for (Object h : app.getDataStore().getParams().entrySet()) {
			c.setRequestProperty((String) ((java.util.Map.Entry) h).getKey(), (String) ((java.util.Map.Entry) h).getValue());
		}
		c.setDoOutput(true);
		c.getOutputStream().write("fromStation=广州&toStation=深圳&departDate=2030-01-02&count=1".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		// The booking tab's fragment is found by its tag once the tab has been switched to.
		View tab = bookingTab(main).getSupportFragmentManager().findFragmentByTag("BookingFragment").getView();
		TextView down = (TextView) tab.findViewById(R.id.txt_st_down);
		// Polls up to 500 times, 20 ms apart (about 10 s), until the quick ticket shows the
		// destination.
		for (int i = 0; i < 500 && !"深圳".equals(down.getText().toString()); i++) {
			Start.idle();
			sleep();
		}
		assertEquals("深圳", down.getText().toString());
		assertTrue(tab.findViewById(R.id.lv_quick_tk).isShown());
	}

	static BookingWebActivity page(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingWebActivity.class)
				.putExtra("webUrl", Start.server.url() + path);
		return Robolectric.buildActivity(BookingWebActivity.class, intent).setup().get();
	}

	/** The page's pay link, as the booking site hands it to the app. */
	static void pay(BookingWebActivity web, String channel, String data) {
		// The callback name is paid, so results come back as javascript:paid("status").
		shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView,
				Start.server.url() + "/zct/pay.jspx?cn=" + channel + "&d=" + data + "&callback=paid");
	}

	@Test
	public void alipayAnswersAreReportedToThePage() {
		BookingWebActivity web = page("/zct/orderdetail.jspx?id=1");
		pay(web, "weixin", "{}"); // no WeChat on this device: the same order is then paid with Alipay
		assertEquals("当前微信版本不支持微信支付，请更新微信后再试！", ShadowToast.getTextOfLatestToast());
		pay(web, "alipay", "order%3D1");
		// PayTask answers cancel unless setPaid(true) is in force.
		answered(web, "cancel");
		com.alipay.sdk.app.PayTask.setPaid(true);
		try {
			shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, Start.server.url() + "/zct/orderdetail.jspx?id=1");
			pay(web, "alipay", "order%3D1");
			answered(web, "succ");
		} finally {
			// Reset in finally so the static flag cannot leak into other tests.
			com.alipay.sdk.app.PayTask.setPaid(false);
		}
	}

	static void answered(BookingWebActivity web, String status) {
		// Polls up to 500 times, 20 ms apart, until the page has loaded the callback with this
		// status.
		for (int i = 0; i < 500 && !("javascript:paid(\"" + status + "\")").equals(shadowOf(web.webView).getLastLoadedUrl()); i++) {
			Start.idle();
			sleep();
		}
		assertEquals("javascript:paid(\"" + status + "\")", shadowOf(web.webView).getLastLoadedUrl());
	}

	/** A device with WeChat: the package under the certificate the opensdk checks (read from the SDK's class). */
	static void installWeChat() throws Exception {
		// Read as ISO-8859-1 so each byte maps to exactly one char and string offsets stay byte
		// offsets.
		String sdk = new String(BookingTest.class.getResourceAsStream(
				"/com/tencent/mm/opensdk/openapi/WXApiImplComm.class").readAllBytes(), "ISO-8859-1");
		int at = sdk.indexOf("308202eb");
		android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(
				sdk.substring(at, at + (sdk.charAt(at - 2) << 8 | sdk.charAt(at - 1))))};
		wx.applicationInfo = new android.content.pm.ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		wx.applicationInfo.metaData = new android.os.Bundle();
		// The same SDK version value is sent back with WeChat's answer below.
		wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000000);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
	}

	@Test
	public void weChatPayResultsReachTheBookingPage() throws Exception {
		installWeChat();
		BookingWebActivity web = page("/zct/orderdetail.jspx?id=1");
		// Each error code is paired with the status the page should receive at the same index.
		int[] codes = {BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM};
		String[] statuses = {"succ", "cancel", "fail"};
		for (int i = 0; i < 3; i++) {
			String status = statuses[i];
			shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, Start.server.url() + "/zct/orderdetail.jspx?id=1");
			// The pay data is URL-encoded JSON carrying the fields of a WeChat pay request.
			pay(web, "weixin", java.net.URLEncoder.encode("{appid:a,partnerid:p,prepayid:w1,noncestr:n,timestamp:1,package:Sign,sign:s}", "UTF-8"));
			// WeChat's answer comes back through WXPayEntryActivity, as the opensdk reads it.
			PayResp resp = new PayResp();
			resp.errCode = codes[i];
			android.os.Bundle b = new android.os.Bundle();
			resp.toBundle(b);
			// These extras imitate what the WeChat app sends with its answer, so the entry
			// activity accepts it.
			Intent back = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
					.putExtra("_mmessage_sdkVersion", 0x27000000).putExtra("_mmessage_appPackage", "com.tencent.mm")
					.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0x27000000, "com.tencent.mm"));
			// Building the entry activity delivers the answer, and its status is expected to reach
			// the open booking page.
			Robolectric.buildActivity(com.norsato.wxapi.WXPayEntryActivity.class, back).setup();
			Start.idle();
			assertEquals("javascript:paid(\"" + status + "\")", shadowOf(web.webView).getLastLoadedUrl());
		}
	}

	/**
	 * Sleeps 20 ms and turns an interruption into a test failure.
	 */
	static void sleep() {
		try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
	}
}
