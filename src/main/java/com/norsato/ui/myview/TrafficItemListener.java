/*
 * Receives the PlanCategory tapped in ActionSheetDialog, after the sheet closes.
 */
package com.norsato.ui.myview;

import com.norsato.zuoche.traffic.PlanCategory;

public interface TrafficItemListener {

    void onTrafficItemSelected(PlanCategory item);
}
