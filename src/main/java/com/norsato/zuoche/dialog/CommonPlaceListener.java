/*
 * Callbacks from CommonPlaceDialog for row choices and close requests.
 */
package com.norsato.zuoche.dialog;

import com.norsato.zuoche.traffic.Poi;

public interface CommonPlaceListener {
    public void onCommonPlaceSelected();

    public void onPoiSelected(Poi poi);

    public void onCloseRequested();
}
