/*
 * Drives station search from the search box text after each change. Empty text clears the current
 * result list; other text starts a load and passes the keyword on for the current mode.
 */
package com.norsato.zuoche.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.cache.core.CodecUtil;

class StationSearchWatcher implements TextWatcher {
    final StationChooseActivity stationChooseActivity;

    StationSearchWatcher(StationChooseActivity stationChooseActivity) {
        this.stationChooseActivity = stationChooseActivity;
    }

    @Override
    public void afterTextChanged(Editable value) {
        String text = value.toString();
        if (CodecUtil.isNullOrEmpty(text)) {
            // isStart picks the pair used: the history adapter with stationLoader, otherwise the
            // station name adapter with stationQueryWorker.
            if (this.stationChooseActivity.isStart) {
                CityStationAdapter adapter = this.stationChooseActivity.historyAdapter;
                adapter.list.clear();
                adapter.notifyDataSetChanged();
            } else {
                StationNameAdapter adapter = this.stationChooseActivity.stationNameAdapter;
                adapter.list.clear();
                adapter.notifyDataSetChanged();
            }
        } else {
            // startDataLoad runs before the keyword is handed to the loader.
            this.stationChooseActivity.startDataLoad();
            if (this.stationChooseActivity.isStart) {
                this.stationChooseActivity.stationLoader.setKeyword(text);
            } else {
                this.stationChooseActivity.stationQueryWorker.setKeyword(text);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence value, int before, int changed, int index) {
    }

    @Override
    public void onTextChanged(CharSequence value, int start, int count, int after) {
    }
}
