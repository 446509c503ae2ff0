/*
 * UI-thread step for StationQueryRunnable: replaces the list of the activity's city history
 * adapter with the query result and notifies it.
 */
package com.norsato.zuoche.ui;

import java.util.List;

class SearchResultUpdater implements Runnable {
    
    final StationQueryRunnable runnable;
    final List result;

    SearchResultUpdater(StationQueryRunnable r, List l) {
        runnable = r;
        result = l;
    }

    public void run() {
        CityStationAdapter adapter = runnable.activity.historyAdapter;
        adapter.list = result;
        adapter.notifyDataSetChanged();
    }
}
