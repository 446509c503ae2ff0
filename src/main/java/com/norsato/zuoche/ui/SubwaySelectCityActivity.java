/*
 * Lets the user pick a subway city from a list and returns it to the caller. onCreate reads the
 * current city from the "extra_value" extra, creates SubwayCityAdapter and starts
 * SubwayCityLoadTask with an empty argument array. Tapping a city stores its name as the current
 * selection on the system manager. The name is also returned under "extra_value" with RESULT_OK
 * before the activity finishes.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norsato.R;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.model.District;
import com.norsato.zuoche.ui.base.BaseActivity;

public class SubwaySelectCityActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	String selectedCity;

	/** 城市列表视图 */
	ListView cityListView;
	SubwayCityAdapter cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subway_selelct_city);

		setupHeader("选择城市", true);

		cityListView = (ListView) findViewById(R.id.subway_select_city);
		cityListView.setOnItemClickListener(this);

		/** 城市名称 */
		selectedCity = getIntent().getStringExtra("extra_value");

		cityAdapter = new SubwayCityAdapter(this);

		SubwayCityLoadTask internetLoadingTask = new SubwayCityLoadTask(this, this);
		internetLoadingTask.execute(new String[0]);
	}

	@SuppressWarnings("unchecked")
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Only clicks on rows from cityAdapter are handled.
		if (parent.getAdapter() == cityAdapter) {
			District item = cityAdapter.getItem(position);

			CityVisibility cityVisibility = (CityVisibility) systemManager;
			// The choice is saved on the system manager as well as returned, so it persists even
			// if the caller ignores the result.
			cityVisibility.setCurrentSelectCity(item.getName());

			final Intent intent = new Intent();
			intent.putExtra("extra_value", item.getName());
			this.setResult(RESULT_OK, intent);
			this.finish();
			exitAnimation();
		}
	}
}
