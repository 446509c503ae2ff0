package com.norsato.zuoche.ui;

import android.os.Handler;
import android.os.Message;

import com.norsato.zuoche.traffic.model.District;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Metro screen messages: 1 the metro cities are loaded (shows the current city's map, or the
 * first city's when it has no metro), 2 they could not be loaded, 3 the user chose a city.
 */
class SubwayHandler extends Handler {
	final SubwaySearchActivity activity;

	SubwayHandler(SubwaySearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.isDestroyed()) {
			return;
		}
		switch (msg.what) {
		case 1:
			showCity(metroCity(activity.accountService.getCurrentSelectCity()));
			break;
		case 2:
			activity.showToast(activity.networkHint);
			break;
		case 3:
			showCity(activity.selectedCity);
			break;
		}
	}

	/** The given city if it has a metro, else the first metro city. */
	private String metroCity(String city) {
		List cities = activity.accountService.getMetroCities();
		for (Object o : cities) {
			if (o != null && ((District) o).getName().equals(city)) {
				return city;
			}
		}
		return ((District) cities.get(0)).getName();
	}

	private void showCity(String city) {
		activity.selectCityText.setText(city);
		try {
			activity.webView.loadUrl("http://transit.example/touch/map.jspx?src="
					+ "http://transit.example/genernalimage.jspx?name="
					+ URLEncoder.encode(city, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
