/*
 * Background loop that matches stations for the latest keyword set from the UI, prefixed by the
 * activity's city name. It posts each result to the UI thread through SearchResultUpdater2. While
 * the keyword is empty it waits on its own monitor, and setKeyword wakes it. The loop ends once
 * the activity is destroyed or paused, which is checked only at the top of each pass.
 */
package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.data.TrafficRepository;

import java.util.Date;
import java.util.List;

class SearchStationQueryThread implements Runnable {

	final SearchStationActivity activity;

	private String keyword;
	private Date lastQueryTime;

	SearchStationQueryThread(SearchStationActivity activity,
			ShowSoftInputTask showInputTask) {
		this.activity = activity;
		this.lastQueryTime = new Date();
	}

	public synchronized void setKeyword(String keyword) {
		this.keyword = keyword;
		this.notifyAll();
	}

	@Override
	public void run() {
		while (!this.activity.destroyed && !this.activity.paused) {
			if (CodecUtil.isNullOrEmpty(this.keyword)) {
				synchronized (this) {
					try {
						this.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				continue;
			}
			final Date now = new Date();
			// A query runs at most once per 250 ms: if the last query was at t=1000, a keyword set
			// at t=1100 is queried at about t=1251.
			if ((now.getTime() - this.lastQueryTime.getTime()) <= 250) {
				continue;
			}
			Plannable service = this.activity.trafficService;
			String current;
			synchronized (this) {
				current = this.keyword;
			}
			// City X and keyword abc give the query "X abc".
			String keyword=this.activity.cityName+" "+current;
			final List result = ((TrafficRepository) service)
					.matchStations(keyword);
			this.activity.runOnUiThread(new SearchResultUpdater2(this, result));
			// The keyword is cleared, unless newer input arrived meanwhile, so the next pass waits
			// for new input instead of repeating the query.
			synchronized (this) {
				if (this.keyword == current) {
					this.keyword = "";
				}
			}
			this.lastQueryTime = new Date();
		}
	}
}
