/*
 * Sets the new name on the Poi off the UI thread, marks it valid, refreshes it and flushes it. It
 * then hands that same Poi to the dialog's listener on the UI thread.
 */
package com.norsato.zuoche.dialog;

import android.os.AsyncTask;

import com.norsato.zuoche.traffic.Poi;

/**
 * 保存Poi
 */
class SavePoiTask extends AsyncTask<String, Integer, Boolean> {

    final PoiEditDialog dialog;

    Poi poi;
    String name;

    public SavePoiTask(final PoiEditDialog dialog, Poi poi, String name) {
        this.dialog = dialog;
        this.poi = poi;
        this.name = name;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        poi.setName(name);

        // 标识这个poi已经是有效的
        poi.markValid();
        poi.refresh();
        poi.flush(); // 保存信息

        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {

        // The listener is read when the task finishes, so it may differ from the one present when
        // the button was clicked.
        final PoiEditListener listener = dialog.listener;
        if (listener != null)
            listener.onPoiSaved(poi);

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

}
