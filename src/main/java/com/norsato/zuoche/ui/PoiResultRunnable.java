/*
 * Shows a POI search result on the POI select screen. A non-empty item list fills the search
 * adapter, sets it on the result list and shows the found-result view. A null or empty list shows
 * the no-result view instead. The result is held from construction and applied when run.
 */
package com.norsato.zuoche.ui;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;

import java.util.List;

class PoiResultRunnable implements Runnable {
    PoiResultRunnable(PoiSelectActivity activity,PoiResult result){
        this.poiSelectActivity=activity;
        this.result=result;
    }
    final PoiSelectActivity poiSelectActivity;
    final PoiResult result;
  @SuppressWarnings("unchecked")
  @Override
  public void run() {
      List<PoiItem> poiItems=result.getPois();
      if(poiItems!=null&&poiItems.size()>0){
          poiSelectActivity.showViews(poiSelectActivity.foundResultView);
          poiSelectActivity.hideViews(poiSelectActivity.noResultView);
          poiSelectActivity.searchAdapter.setItems(poiItems);
          poiSelectActivity.resultList.setAdapter(poiSelectActivity.searchAdapter);
      }else{
          poiSelectActivity.showViews(poiSelectActivity.noResultView);
          poiSelectActivity.hideViews(poiSelectActivity.foundResultView);
      }
  }
}
