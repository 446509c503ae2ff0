/*
 * Lists stations near the user's last known location and opens station details or the map view.
 * onCreate wires up the list and the header's right button, builds StationNearAdapter, and starts
 * StationLoadTask2 with the last location in string form. Tapping a station saves it as a history
 * entry through TrafficRepository's StationMode. It then packs the station's id, name, city and
 * JSON form into a CityItem, sent as the "object" extra to StationDetailActivity. The map button
 * opens StationNearMapActivity, and onResume only warns when the network is unavailable.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.StationMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.CityItem;
import geo.Place;

/** 最近站点：附近站点 */
public class StationNearActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{

	ListView historyListView;
	StationNearAdapter stationAdapter;
	private ImageButton mapButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_near_view);
		setupHeader("附近站点", true);

		historyListView = (ListView) this.findViewById(R.id.search_start_view_history_list);
		historyListView.setOnItemClickListener(this);
		
		mapButton = (ImageButton) findViewById(R.id.v_headRight);
		mapButton.setImageResource(R.drawable.nav_map);
		mapButton.setOnClickListener(this);
		
		stationAdapter = new StationNearAdapter(this);
		final CityVisibility cityVisibility = (CityVisibility) systemManager;
		// getLastLocationPosition must return a non-null Place here, since toString is called on
		// it directly.
		final Place position = cityVisibility.getLastLocationPosition();
		new StationLoadTask2(this, this).execute(new String[] { position.toString() });
	}
	
	@SuppressWarnings({ "unchecked" })
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Clicks from any other adapter are ignored.
		if (parent.getAdapter() == stationAdapter) {
			// position indexes the adapter's list directly, so the adapter must show that list in
			// the same order.
			final Station station = (Station) stationAdapter.list.get(position);
			final Intent intent = new Intent(this, StationDetailActivity.class);
			final String codeValue = station.getKey().getId();
			// The station is serialised to JSON using a type description fetched from the app
			// component's event bus; this string becomes the CityItem code.
			final String keyValue = JsonNode.toJson(station, appComponent.getEventBus().find(Station.class));
			final TrafficRepository trafficProvider = (TrafficRepository) trafficService;
			/* 站点历史记录 */
			StationMode historyStation = trafficProvider.getStationMode(codeValue);
			// The history entry takes the station code as its name, the same value used for the
			// CityItem name below; refresh and flush run only after name and city are set.
			historyStation.setName(station.getStationCode());
			historyStation.setCity(station.getCity());
			historyStation.refresh();
			historyStation.flush();
			
			String name = station.getStationCode();

			CityItem cityItem = new CityItem(codeValue);
			cityItem.setName(name);
			cityItem.setCity(station.getCity());
			cityItem.setCode(keyValue);
			// StationDetailActivity receives everything through this single "object" extra.
			intent.putExtra("object", cityItem);
			this.startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!BaseActivity.isNetworkAvailable(this))
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		if (v == mapButton) {
			Intent intent = new Intent(this, StationNearMapActivity.class);
			startActivity(intent);
		}
	}
}
