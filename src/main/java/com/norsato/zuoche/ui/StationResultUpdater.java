/*
 * Runs on the UI thread to give StationQueryWorker's station list to the activity's station name
 * adapter and refresh it.
 */
package com.norsato.zuoche.ui;

import java.util.List;

class StationResultUpdater implements Runnable {
    
    final StationQueryWorker worker;
    final List result;

    StationResultUpdater(StationQueryWorker r, List l) {
        worker = r;
        result = l;
    }

    public void run() {
        StationNameAdapter adapter = worker.activity.stationNameAdapter;
        adapter.list = result;
        adapter.notifyDataSetChanged();
    }
}
