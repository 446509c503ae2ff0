/*
 * Shows input tips on the POI select screen. When any tips exist, it switches to the found-result
 * view and lists the tips through the history adapter. Otherwise it shows the no-result view.
 */
package com.norsato.zuoche.ui;

import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

class PoiTipRunnable implements Runnable {
 PoiTipRunnable(PoiSelectActivity activity,List list){
     this.poiSelectActivity=activity;
     this.tips=list;
 }
 final PoiSelectActivity poiSelectActivity;
 final List tips;
@SuppressWarnings("unchecked")
@Override
public void run() {
    // The found-result view is chosen from the raw tip count, so it still appears when no tip has
    // a point and the filtered list is empty.
    if (tips != null && tips.size() > 0) {
        poiSelectActivity.showViews(poiSelectActivity.foundResultView);
        poiSelectActivity.hideViews(poiSelectActivity.noResultView);
        // only tips that carry a location can be selected
        List<Tip> results=new ArrayList<Tip>();
        for(Tip tip:(List<Tip>)tips){
            if(tip.getPoint()!=null){
                results.add(tip);
            }
        }
        poiSelectActivity.showViews(poiSelectActivity.historyText);
        poiSelectActivity.historyAdapter.setList(results);							
        poiSelectActivity.resultList.setAdapter(poiSelectActivity.historyAdapter);
        poiSelectActivity.historyAdapter.notifyDataSetChanged();
    } else {
        poiSelectActivity.showViews(poiSelectActivity.noResultView);
        poiSelectActivity.hideViews(poiSelectActivity.foundResultView);
    }
}
}
