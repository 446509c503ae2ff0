/*
 * Turns the most recent city and keyword pair from setQuery into place suggestions on a background
 * thread, looping until the SearchActivity is destroyed or paused. Matches found through
 * trafficService are posted to the UI thread via SearchResultsRunnable; otherwise an AMap
 * Inputtips request runs asynchronously with the activity as its listener. setQuery and the loop
 * share city and keyword under this object's monitor.
 */
package com.norsato.zuoche.ui;

import com.norsato.util.StringUtils;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.norsato.zuoche.traffic.SearchResult;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import app.cache.core.CodecUtil;

import java.util.Date;
import java.util.List;

class InputTipsWorker implements Runnable {

	private String city;
	private String keyword;
	final SearchActivity searchActivity;

	private Date lastQueryTime;

	InputTipsWorker(SearchActivity a) {
		searchActivity = a;
		lastQueryTime = new Date();
	}

	@Override
	public void run() {
		while (!searchActivity.destroyed2 && !searchActivity.paused) {
			// wait until setQuery supplies both keyword and city
			if (CodecUtil.isNullOrEmpty(keyword) || CodecUtil.isNullOrEmpty(city)) {
				synchronized (this) {
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// at most one query every 250 ms
			Date date = new Date();
			// Within 250 ms of the last query the loop goes straight back to the top without
			// sleeping.
			if (date.getTime() - lastQueryTime.getTime() <= 250) {
				continue;
			}

			String[] query;
			synchronized (this) {
				query = new String[]{city, keyword};
			}
			SearchResult p = ((TrafficRepository) searchActivity.trafficService).matchPois(query);
			// A network request is made when there is no result, when its POI list is empty, or
			// when the result reports itself active.
			if (p == null || StringUtils.isEmpty(p.getPois()) || p.isActive()) {
				InputtipsQuery inputquery = new InputtipsQuery(query[1], query[0]);
				inputquery.setCityLimit(true);
				Inputtips inputTips = new Inputtips(searchActivity, inputquery);
				inputTips.setInputtipsListener(searchActivity);
				inputTips.requestInputtipsAsyn();
			} else {
				List results = p.getPois();
				searchActivity.runOnUiThread(new SearchResultsRunnable(this, results));
			}
			synchronized (this) {
				// The reference comparison clears the pair only if setQuery has not stored new
				// strings since the snapshot, so a newer query survives to the next pass.
				if (query[0] == city && query[1] == keyword) {
					city = keyword = "";
				}
			}
			lastQueryTime = new Date();
		}
	}

	synchronized void setQuery(String c, String k) {
		keyword = k;
		city = c;
		notifyAll();
	}
}
