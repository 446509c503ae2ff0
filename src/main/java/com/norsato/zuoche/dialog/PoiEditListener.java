/*
 * Receives the saved Poi, or a cancel, from PoiEditDialog.
 */
package com.norsato.zuoche.dialog;

import com.norsato.zuoche.traffic.Poi;

public interface PoiEditListener {
    public void onPoiSaved(Poi poi);

    public void onCancel();
}
