package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.norsato.R;
import com.norsato.Start;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.account.CityVisibility;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bus lines, stations, nearby stations and the city choice, from the main screen's travel tab. */
@RunWith(RobolectricTestRunner.class)
public class LinesTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** The main screen with the device at (lng, lat), once the app has looked up its city. */
	static Activity main(double lng, double lat) {
		ZuocheApplication app = (ZuocheApplication) RuntimeEnvironment.getApplication();
		app.getPrefs().edit().putBoolean("firststart", false).putBoolean("showprivacyagreement", false).commit();
		AMapLocation fix = new AMapLocation("gps");
		fix.setLongitude(lng);
		fix.setLatitude(lat);
		AMapLocationClient.setFix(fix);
		Activity main = Start.next(Start.launch());
		CityVisibility cities = (CityVisibility) app.getDataStore().getService(com.norsato.zuoche.system.SystemProvider.class);
		Start.until(() -> !cities.getLastLocationCity().isEmpty());
		return main;
	}

	static Activity open(Activity main, int option) {
		main.findViewById(option).performClick();
		return Start.next(main);
	}

	static ListView search(Activity screen, String words) {
		((TextView) screen.findViewById(R.id.include_search_content)).setText(words);
		screen.findViewById(R.id.tv_SearchheadRight).performClick();
		return (ListView) screen.findViewById(R.id.search_start_view_history_list);
	}

	static List<String> texts(ViewGroup rows, int id) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) r.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
		return r;
	}

	@Test
	public void lineSearchByPartOfItsNameShowsTheLinesStations() {
		Activity search = open(main(113.2740, 23.1270), R.id.travel_view_bus);
		ListView list = search(search, "B");
		Start.until(() -> list.getAdapter().getCount() == 2);
		list.performItemClick(null, 0, 0);
		Activity detail = Start.next(search);
		ViewGroup box = (ViewGroup) detail.findViewById(R.id.course_detial_msg_station_box);
		Start.until(() -> box.getChildCount() > 0);
		System.out.println(texts(box, R.id.course_detail_msg_station_name));
	}
}
