/*
 * Shows one station: its name in the header, the lines passing through it, and two actions, which
 * are planning a route from the station or walking to it from the last located position. onCreate
 * reads a CityItem from the "object" extra. When that item has neither an id nor a code, onCreate
 * shows the not-found view and starts no loading. Otherwise it starts StationDetailTask. The
 * actions read the station field, and a line tap reads courseAdapter. Both are package-visible,
 * and until station is set, tapping an action only shows an error toast.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.LineInfo;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.model.NamedEntry;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.PoiInfo;
import com.norsato.zuoche.ui.model.CityItem;
import com.norsato.zuoche.ui.model.PoiRange;
import app.cache.core.CodecUtil;
import geo.Place;

public class StationDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

  CourseListAdapter2 courseAdapter;
  View dataView;
  private View planRouteView;
  private ImageView iconView;
  private View walkRouteView;
  ListView courseList;
  Station station;
  View notFoundView;

  /**
   * Every action needs station; while it is null only an error toast is shown.
   */
  public void onClick(View view) {
    if (this.station == null) {
      showToast("站点数据有误");
    }else if (view == this.planRouteView) {
      Intent intent = new Intent(this, PlanListActivity.class);
      PoiInfo poiInfo = new PoiInfo(this.station.getPoint().toString(), this.station.getName(), this.station.getAddress(), this.station.getCity());
      // Route planning starts from the station and leaves the destination as an empty PoiInfo to
      // be filled on the planning screen.
      PoiRange rangeModel = new PoiRange();
      rangeModel.to = new PoiInfo();
      rangeModel.from = poiInfo;
      rangeModel.flag = true;
      intent.putExtra("startDestParam", rangeModel);
      startActivityWithAnim(intent, false);
    } else if (view == this.walkRouteView) {
      Intent intent = new Intent(this, PlanDetailWalkMapActivity.class);
      // The walk runs from the user's last located position to the station's point.
      Place startPoint = ((CityVisibility) systemManager).getLastLocationPosition();
      Place endPoint = new Place(this.station.getPoint());
      intent.putExtra("startPoint", startPoint);
      intent.putExtra("destPoint", endPoint);
      startActivity(intent);
    }
  }

  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    setContentView(R.layout.station_detail_view);
    // The extra must be a CityItem; a missing extra makes getName throw.
    CityItem poiItem = (CityItem) (getIntent().getSerializableExtra("object"));
    setupHeader(poiItem.getName(), true);
    this.courseList = (ListView) findViewById(R.id.search_start_view_history_list);
    this.planRouteView = findViewById(R.id.search_start_view_history_form);
    this.iconView = (ImageView) findViewById(R.id.search_start_view_history_form_icon);
    setBackgroundColors(this.themeColor, this.iconView);
    this.walkRouteView = findViewById(R.id.search_start_view_history_to);
    this.notFoundView = findViewById(R.id.search_nofound_view);
    this.dataView = findViewById(R.id.v_data);
    this.courseList.setOnItemClickListener(this);
    for (View onClickListener : new View[]{this.planRouteView, this.walkRouteView}) {
      onClickListener.setOnClickListener(this);
    }
    // With neither an id nor a code there is nothing to look up, so the data view is replaced by
    // the not-found view.
    if (CodecUtil.isNullOrEmpty(poiItem.getId()) && CodecUtil.isNullOrEmpty(poiItem.getCode())) {
      hideViews(this.dataView);
      showViews(this.notFoundView);
      return;
    }
    new StationDetailTask(this,this,poiItem).execute();
  }

  public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    Adapter adapter = adapterView.getAdapter();
    // Only taps on the line list open a line; the NamedEntry carries the line's id and name,
    // tagged with source "travel".
    if (adapter == this.courseAdapter) {
      LineInfo lineInfo = this.courseAdapter.list.get(i);
      Intent intent = new Intent(this, CourseDetailActivity.class);
      String name = lineInfo.getName();
      String id = lineInfo.getId();
      NamedEntry namedEntry = new NamedEntry(id);
      namedEntry.setName(name);
      intent.putExtra("object", namedEntry);
      intent.putExtra("source", "travel");
      startActivity(intent);
    }
  }

  protected void onResume() {
    super.onResume();
    // Only warns when offline; it neither retries nor blocks the screen.
    if (!isNetworkAvailable(this)) {
      Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
    }
  }
}
