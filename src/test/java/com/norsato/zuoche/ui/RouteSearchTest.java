package com.norsato.zuoche.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
public class RouteSearchTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	static Activity main() {
		((ZuocheApplication) RuntimeEnvironment.getApplication()).getPrefs().edit()
				.putBoolean("firststart", false).putBoolean("showprivacyagreement", false).commit();
		com.amap.api.location.AMapLocation fix = new com.amap.api.location.AMapLocation("gps");
		fix.setLatitude(23.1325);
		fix.setLongitude(113.3228);
		fix.setCity("广州市");
		com.amap.api.location.AMapLocationClient.setFix(fix);
		Activity main = Start.next(Start.launch());
		com.norsato.zuoche.system.account.CityVisibility cv = (com.norsato.zuoche.system.account.CityVisibility) ((com.norsato.zuoche.ui.base.BaseActivity) main).systemManager;
		for (long end = System.currentTimeMillis() + 10000; cv.getLastLocationCity().isEmpty() && System.currentTimeMillis() < end;) Start.idle();
		System.out.println("located " + cv.getLastLocationCity());
		return main;
	}

	/** Types a place in SearchActivity and picks the first of the list it shows; returns its answer. */
	static Activity pick(Activity main, int id, String typed) {
		main.findViewById(id).performClick();
		Activity search = Start.next(main);
		EditText edit = (EditText) search.findViewById(R.id.include_search_content);
		System.out.println("city=" + ((SearchActivity) search).cityName + " default=" + ((SearchActivity) search).defaultCity + " thread=" + ((SearchActivity) search).searchThread);
		edit.setText(typed);
		ListView list = (ListView) search.findViewById(R.id.lv_match);
		for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null || list.getAdapter().getCount() == 0;) {
			Start.idle();
			assertTrue("no tips for " + typed, System.currentTimeMillis() < end);
		}
		shadowOf(list).performItemClick(0);
		return search;
	}

	@Test
	public void typedStartAndDestinationGiveAPlanAndItsDetail() {
		Activity main = main();
		Activity search = pick(main, R.id.travel_view_search_start, "天河");
		assertTrue(search.isFinishing());
		Intent request;
		do request = shadowOf(main).getNextStartedActivityForResult().intent; while (request.getComponent() == null);
		System.out.println("request " + request);
		shadowOf(main).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		TextView start = (TextView) main.findViewById(R.id.travelview_start_tv);
		System.out.println("start " + start.getText());
		Activity dest = pick(main, R.id.travel_view_dest, "广州东");
		Activity plans = Start.next(dest);
		System.out.println("plans " + plans);
		ListView list = (ListView) plans.findViewById(R.id.planlist_view_list);
		for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null || list.getAdapter().getCount() == 0;) {
			Start.idle();
			assertTrue("no plans", System.currentTimeMillis() < end);
		}
		System.out.println("count " + list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Activity detail = Start.next(plans);
		System.out.println("detail " + detail);
		android.view.ViewGroup segs = (android.view.ViewGroup) detail.findViewById(R.id.boxPlanSegment);
		for (long end = System.currentTimeMillis() + 10000; segs.getChildCount() == 0 && System.currentTimeMillis() < end;) Start.idle();
		System.out.println("top " + ((TextView) detail.findViewById(R.id.plandetail_msg_top_info)).getText() + " data " + detail.findViewById(R.id.v_Data).getVisibility());
		System.out.println("detail " + ((TextView) detail.findViewById(R.id.include_plandetailhead_start)).getText() + " -> " + ((TextView) detail.findViewById(R.id.include_plandetailhead_end)).getText() + " segs " + ((android.view.ViewGroup) detail.findViewById(R.id.boxPlanSegment)).getChildCount());
		try { Start.class.getDeclaredMethod("shot", Activity.class, String.class).setAccessible(true); java.lang.reflect.Method m = Start.class.getDeclaredMethod("shot", Activity.class, String.class); m.setAccessible(true); m.invoke(null, plans, "r-plans"); m.invoke(null, detail, "r-detail"); } catch (Exception e) { e.printStackTrace(); }
		for (int i = 0; i < segs.getChildCount(); i++) System.out.println("seg " + texts(segs.getChildAt(i)));
		detail.findViewById(R.id.plandetail_view_share).performClick();
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.findViewById(R.id.plandetail_view_wx).performClick();
		Start.idle();
		System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		Intent wx = shadowOf(detail).getNextStartedActivity();
		System.out.println("wx " + wx);
	}

	static String texts(android.view.View v) {
		if (v instanceof TextView) return ((TextView) v).getText() + "|";
		String r = "";
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) r += texts(((android.view.ViewGroup) v).getChildAt(i));
		return r;
	}
}
