/*
 * Fills in a saved plan's start name from reverse geocoding. On a result with code 1000 it takes
 * the title of the first POI near the point, stores it as the plan's start name, then marks the
 * plan created and flushes it. Forward geocoding results are ignored.
 */
package com.norsato.zuoche.ui;

import com.norsato.util.StringUtils;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.norsato.zuoche.traffic.ZcPlan;

import java.util.List;

/**
 * 出发地公交站点 根据经纬度获取名称
 */

class StartPoiGeocodeListener implements GeocodeSearch.OnGeocodeSearchListener{

    final ZcPlan plan;
    /**
     * The activity argument is not kept.
     */
    StartPoiGeocodeListener(MineFavourActivity activity,ZcPlan plan) {
        this.plan = plan;
    }

    //逆地理编码
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null) {
                List<PoiItem> pios = result.getRegeocodeAddress().getPois();
                // With no POIs the plan is left unchanged and is not flushed.
                if (StringUtils.isEmpty(pios)) {
                    return;
                }
                PoiItem item = pios.get(0);
                String startName = item.getTitle();//得到起点
                plan.setStartName(startName);
                plan.markCreated();
                plan.flush();
            }
        }

    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

}
