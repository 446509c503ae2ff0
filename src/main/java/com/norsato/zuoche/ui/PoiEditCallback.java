/*
 * Reacts to the place edit dialog closing. A save redraws the place list if the saved place is in
 * it. Both save and cancel dismiss the dialog, but only while the activity is alive.
 */
package com.norsato.zuoche.ui;

import com.norsato.zuoche.dialog.PoiEditDialog;
import com.norsato.zuoche.dialog.PoiEditListener;
import com.norsato.zuoche.traffic.Poi;

class PoiEditCallback implements PoiEditListener {
	final PoiEditDialog dialog;
	final MineFavourActivity activity;
	PoiEditCallback(MineFavourActivity activity, PoiEditDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}
	@Override
	public void onPoiSaved(Poi poi) {
		if(activity.poiAdapter.getData().contains(poi)){
			activity.poiAdapter.notifyDataSetChanged();
		}
		if(!activity.isDestroyed()) dialog.dismissAllowingStateLoss();
	}

	@Override
	public void onCancel() {
		if(!activity.isDestroyed()) dialog.dismissAllowingStateLoss();
	}
}
