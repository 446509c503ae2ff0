/*
 * Tracks the user's location on the nearby-station map. Each fix moves an arrow marker and redraws
 * an accuracy circle around it. The marker is created on the first fix and reused afterwards, and
 * its rotation always comes from the screen's azimuth. The listener reports that it is always
 * running and never stopped, and its key is the map activity's simple class name.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.norsato.R;

import java.util.ArrayList;
import java.util.List;

import location.LocationListener;
import location.LocationResult;

class StationLocationListener implements LocationListener {
    StationLocationListener(StationNearMapActivity map){
        this.map=map;
    }
    final StationNearMapActivity map;
  @Override
  public void onLocation(LocationResult result) {
      List<BitmapDescriptor> bitmaps = new ArrayList<BitmapDescriptor>();
      LatLng ll = new LatLng(result.latitude, result.longitude);
      if (map.marker!=null) {
          map.marker.setRotateAngle(map.azimuth);
          map.marker.setPosition(ll);
      } else {
          bitmaps.add(BitmapDescriptorFactory.fromResource(R.drawable.now_arrow));
          map.marker = map.initMap().addMarker(new MarkerOptions().position(ll).anchor(0.5f,
                  0.5f).icons(bitmaps).draggable(false).period(50));
          map.marker.setRotateAngle(map.azimuth);
      }
      // The old circle is removed first so that only one accuracy circle is on the map at a time.
      if (map.accuracyCircle != null) {
          map.accuracyCircle.remove();
      }
      // The radius is fixed at 100 rather than taken from the fix, with a translucent blue fill
      // and stroke (alpha 50 of 255).
      map.accuracyCircle = map.initMap().addCircle(
              new CircleOptions().center(ll).radius(100).fillColor(Color.argb(50, 0, 0, 255))
                      .strokeColor(Color.argb(50, 0, 0, 255)).strokeWidth(1));
  }
  @Override
  public String getKey() {
      return StationNearMapActivity.class.getSimpleName();
  }
  @Override
  public boolean isRunning() {
      return true;
  }
  @Override
  public boolean isStopped() {
      return false;
  }
}
