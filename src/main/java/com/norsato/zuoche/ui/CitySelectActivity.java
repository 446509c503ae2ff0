/*
 * Lists cities for the user to pick, grouped under pinyin initials plus a hot-city section, with a
 * side letter bar and a search overlay. onCreate builds the list from station entries through
 * getResourceTables, wires the adapters and listeners, starts with the overlay hidden and shows
 * the last located city as the title. Picking a row from either list returns the name as
 * "extra_value" with RESULT_OK and finishes the activity. When the launch intent's boolean
 * "extra_value" is true, the pick is also recorded through CityVisibility. The located-city view
 * always records its city. showSearch and hideSearch switch the overlay and the soft keyboard
 * together.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.norsato.R;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.sortlist.CityItem;
import com.norsato.ui.myview.sortlist.PinyinComparator;
import com.norsato.ui.myview.sortlist.PinyinHelper;
import com.norsato.ui.myview.sortlist.SideBar;
import com.norsato.ui.myview.sortlist.SortAdapter;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.BaseActivity;
import geo.CityEntry;
import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class CitySelectActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener {
	/**
	 * Main alphabetical list; suggestAdapter holds search matches, and onItemClick tells the two
	 * sources apart by comparing adapters.
	 */
	SortAdapter cityAdapter;
	CityListAdapter suggestAdapter;
	String selectedCity;

	ListView cityListView;
	private ListView suggestListView;
	private SideBar sideBar;
	private TextView dialogText;
	private ImageButton dialogImage;
	private TextView cityTitle;
	private String currentCity;
	private ClearEditText searchEdit;
	private View positionLayout;
	private List cityList;
	private PinyinHelper characterParser;
	private PinyinComparator pinyinComparator;
	private ImageView backButton3;
	private View headerView2;
	private View changeCityView;

	final void hideSearch() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		positionLayout.startAnimation(anim);
		positionLayout.setVisibility(View.GONE);

		// Moving focus to the city list takes it away from the search field before the keyboard is
		// hidden.
		cityListView.setFocusable(true);
		cityListView.setFocusableInTouchMode(true);
		cityListView.requestFocus();

		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	final void showSearch() {
		// Skips the animation and focus change when the overlay is already on screen.
		if (!positionLayout.isShown()) {
			positionLayout.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			positionLayout.startAnimation(anim);
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();

			InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMgr.showSoftInput(searchEdit, 0);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search overlay, and only finishes the activity when none is
		// shown.
		if (positionLayout.isShown()) {
			hideSearch();
		} else {
			finish();
			exitAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton3) {
			onBackPressed();
		} else if (positionLayout == v) {
			hideSearch();
		} else if (searchEdit == v) {
			showSearch();
		} else if (v == changeCityView) {
			// currentCity is empty until a location city is known, so the user gets a toast
			// instead of a result.
			if (CodecUtil.isNullOrEmpty(currentCity)) {
				showToast("获取定位城市失败");
			} else {
				((CityVisibility) systemManager).setCurrentSelectCity(currentCity);

				Intent intent = new Intent();
				intent.putExtra("extra_value", currentCity);
				setResult(RESULT_OK, intent);
				finish();
				exitAnimation();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select);

		backButton3 = (ImageView) findViewById(R.id.btnSearchBackOff);
		headerView2 = findViewById(R.id.tvSearchHeaderview);
		changeCityView = findViewById(R.id.search_select_change_view);
		cityTitle = (TextView) findViewById(R.id.search_bus_title_city);
		searchEdit = (ClearEditText) findViewById(R.id.include_search_content);
		searchEdit.setHint("输入城市名，拼音");

		{
			// Only backButton3 is wired in this loop; a null view is skipped.
			final View[] uiItems = { backButton3 };
			for (View ui : uiItems) {
				if (null != ui)
					ui.setOnClickListener(this);
			}
		}

		suggestAdapter = new CityListAdapter(this);

		changeCityView.setOnClickListener(this);

		searchEdit.loadClearDrawable();
		searchEdit.setFocusListener(new CitySelectFocusListener(this));
		searchEdit.setOnClickListener(this);

		this.characterParser = PinyinHelper.getInstance();
		this.pinyinComparator = new PinyinComparator();

		this.sideBar = (SideBar) findViewById(R.id.sidrbar);
		this.dialogText = (TextView) findViewById(R.id.dialog);
		this.dialogImage = (ImageButton) findViewById(R.id.image_dialog);
		this.sideBar.setHintText(this.dialogText);
		this.sideBar.setHintImage(this.dialogImage);
		this.sideBar.setOnTouchingLetterChangedListener(new CitySelectSideBarListener(this));

		positionLayout = findViewById(R.id.positionM);
		positionLayout.setOnClickListener(this);

		suggestListView = (ListView) findViewById(R.id.lv_thinkstartposi);
		suggestListView.setAdapter(suggestAdapter);
		suggestListView.setOnItemClickListener(this);

		cityListView = (ListView) findViewById(R.id.lv_citys);
		cityListView.setVerticalScrollBarEnabled(false);
		cityListView.setOnItemClickListener(this);

		// 设置热门城市
		String[] hots = { "广州", "深圳", "佛山", "东莞", "上海" };
		// tables[0] holds the CityItem rows and tables[1] the section labels for the side bar.
		List[] tables = getResourceTables(hots);
		cityList = tables[0];
		List labels = tables[1];
		this.sideBar.setLetters((String[]) labels.toArray(new String[labels.size()]));

		cityAdapter = new SortAdapter(this, cityList);
		this.cityListView.setAdapter(cityAdapter);

		searchEdit.addTextChangedListener(new CitySelectTextWatcher(this));

		// Called at startup so the overlay starts hidden and no keyboard is shown.
		hideSearch();
		headerView2.setBackgroundColor(Color.parseColor(themeColor));

		CityVisibility service = (CityVisibility) systemManager;
		// Sets the title from the last known location; onLocationChanged refreshes it later.
		currentCity = service.getLastLocationCity();
		cityTitle.setText(currentCity);
	}

	private String hotLabel = "热门";

	/**
	 * Example: stations 北京 with pinyin "beijing" and 长沙 with "changsha" give labels B and C and
	 * items in sections B and C. Five hot items follow in section 热门, the labels become [热门, B,
	 * C], and all items are sorted with pinyinComparator. Null entries are skipped.
	 */
	private List[] getResourceTables(String[] hots) {
		List cityList = new ArrayList();
		List labels = new ArrayList();
		List stations = ((CityVisibility) systemManager).getStationList();
		for (int i = 0; i < stations.size(); i++) {
			CityItem item = new CityItem();
			CityEntry entry = (CityEntry) stations.get(i);
			if (null != entry) {
				item.setName(entry.getName());

				String pinyin = entry.getPinyin();
				if (CodecUtil.isNullOrEmpty(pinyin)) {
					pinyin = this.characterParser.toPinyin(entry.getName());
				}

				// Needs a non-empty pinyin. A first character outside A–Z, such as "1", still
				// becomes a label, but the item goes to section "#".
				String label = pinyin.substring(0, 1).toUpperCase();
				if (-1 == labels.indexOf(label))
					labels.add(label);

				if (label.matches("[A-Z]")) {
					item.setSection(label.toUpperCase());
				} else {
					item.setSection("#");
				}

				cityList.add(item);
			}
		}

		// Labels are sorted before the hot label is inserted at index 0, so the hot label stays
		// first.
		Collections.sort(labels, new CaseInsensitiveComparator(this));

		for (int i = 0; i < hots.length; i++) {
			CityItem item = new CityItem();
			item.setName(hots[i]);
			item.setSection(hotLabel);
			cityList.add(item);
		}

		if (hots.length > 0)
			labels.add(0, hotLabel);

		Collections.sort(cityList, pinyinComparator);

		return new List[] { cityList, labels };
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		Intent launchIntent = getIntent();
		// The same key carries a boolean on the way in (default true) and the chosen city name on
		// the way out.
		boolean setting = launchIntent.getBooleanExtra("extra_value", true);
		if (parent.getAdapter() == cityAdapter) {
			CityItem item = (CityItem) cityAdapter.getItem(position);
			if (setting) {
				TrafficRepository repository = (TrafficRepository) trafficService;
				// The repository saves its bus station time before the new city is recorded.
				repository.saveBusStationTime();
				((CityVisibility) systemManager).setCurrentSelectCity(item.getName());
			}

			String city = item.getName();
			Intent intent = new Intent();
			intent.putExtra("extra_value", city);
			setResult(RESULT_OK, intent);
			finish();
			exitAnimation();
		} else if (parent.getAdapter() == suggestAdapter) {
			// Rows from the suggestion list are read as CityEntry objects from the adapter's own
			// list.
			CityEntry entry = (CityEntry) suggestAdapter.list.get(position);
			if (setting) {
				((TrafficRepository) trafficService).saveBusStationTime();
				((CityVisibility) systemManager).setCurrentSelectCity(entry.getName());
			}

			String city = entry.getName();
			Intent intent = new Intent();
			intent.putExtra("extra_value", city);
			setResult(RESULT_OK, intent);
			finish();
			exitAnimation();
		}
	}

	@Override
	public void onLocationChanged(AMapLocation result) {
		// Reads the city back from systemManager rather than from the location result passed in.
		currentCity = ((CityVisibility) systemManager).getLastLocationCity();
		cityTitle.setText(currentCity);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
