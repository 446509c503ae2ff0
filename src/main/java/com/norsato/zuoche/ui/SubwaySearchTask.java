/*
 * Checks the requested city against the metro city list and loads its subway map page into the
 * search screen's web view. doInBackground fails only when the metro city list is null or empty.
 * onSuccess sets the title to the city name and builds the map URL from the URL-encoded name. It
 * then attaches a web view client that shows a cancellable loading dialog for each page.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.R;
import com.norsato.ui.myview.DialogCancelCallback;
import com.norsato.ui.myview.LoadingDialog;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.model.District;
import com.norsato.zuoche.ui.base.LoadingTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import app.cache.core.CodecUtil;
import com.norsato.util.StringUtils;

class SubwaySearchTask extends LoadingTask {
    public SubwaySearchTask(SearchSubwayActivity activity, Activity ownerActivity, String city){
        super(activity,ownerActivity,"",true);
        this.searchSubwayActivity=activity;
        this.cityName=city;
    }
    final SearchSubwayActivity searchSubwayActivity;
    String cityName;
    List list;

    @Override
    protected Object doInBackground(Object[] params) {
        list=((CityVisibility)searchSubwayActivity.systemManager).getMetroCities();
        boolean canSaveCity=false;
        if (!StringUtils.isEmpty(list)) {
          for (District district : (List<District>)list) {
            // A match needs a non-null district and a non-empty cityName equal to the district's
            // name. An empty cityName therefore always falls back.
            if (district != null
                && !CodecUtil.isNullOrEmpty(cityName)
                && cityName.equals(district.getName())) {
              canSaveCity=true;
              break;
            }
          }
          // fall back to the default city when the given one has no metro map
          if(!canSaveCity){
            cityName="北京";
          }
        } else {
          return false;
        }
        return true;
    }
    @Override
    protected void onFailure() {

    }
    @Override
    protected void onSuccess() {
        searchSubwayActivity.cityTitle.setText(cityName);
        
        String mapurl="";
        try {
            // The city name is encoded as UTF-8 inside the inner src address. If encoding throws,
            // mapurl keeps its initial value.
            mapurl = "http://transit.example/touch/map.jspx?src="+"http://transit.example/genernalimage.jspx?name="+URLEncoder.encode(cityName,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        // Cancelling the dialog cancels this task through LoadingCancelListener.
        DialogCancelCallback cancelListener = new LoadingCancelListener(this);
        LoadingDialog dialog = new LoadingDialog(searchSubwayActivity, "请稍后", true,
                R.drawable.loading, cancelListener);
        searchSubwayActivity.webView.loadUrl(mapurl);
        searchSubwayActivity.webView.setWebViewClient(new LoadingWebViewClient(this, dialog));
    }
    
}
