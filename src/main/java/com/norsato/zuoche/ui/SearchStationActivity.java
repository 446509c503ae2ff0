/*
 * Bus-station search screen. Its structure matches the line search: onCreate picks the city, shows
 * station history when present and schedules the keyboard. The search button empties the result
 * list, switches to the result adapter and starts SearchStationTask for the trimmed city and
 * query. Item taps open StationDetailActivity with a CityItem, and new result picks are added to
 * history. A polling thread lives from onResume to onPause, and a near-stations view opens
 * StationNearActivity.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.StationMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.CityItem;
import com.norsato.zuoche.system.account.CityVisibility;

import com.norsato.util.StringUtils;
import app.common.text.util.CacheKeyUtils;
import com.norsato.util.DateUtils;
import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * 站点查询
 * 
 */
public class SearchStationActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	/** 搜索输入框 */
	ClearEditText searchInput;
	/*** 搜索按钮 */
	private TextView searchButton;
	/** 查询框布局的头布局 */
	private View headerView;

	/** 选择城市 */
	View optionView;
	/** 显示当前城市 */
	private TextView cityTitle;

	/** 搜索列表 */
	ListView stationListView;
	/** 清除搜索历史 */
	TextView clearHistoryButton;
	/** 显示搜索历史 */
	TextView historyTitle;

	/** 附近站点 */
	View nearOptionView;
	/** 附近站点按钮 */
	private ImageView nearImage;

	/**
	 * Shown together with the clear button when history exists.
	 */
	View topView;

	/** 无结果页面 */
	View noResultView;
	/** 结果页面 */
	View resultView;

	/** 返回按钮 */
	private ImageView backButton;

	/** key监听 */
	View.OnKeyListener keyListener = new SearchKeyListener2(this);

	/**
	 * Opens the keyboard 998 ms after onCreate. onDestroy null-checks it before cancelling.
	 */
	private Timer keyboardTimer;

	/**
	 * This class sets destroyed in onDestroy and paused in onPause/onResume. searching keeps its
	 * initial false here.
	 */
	boolean destroyed = false;
	boolean paused = false;
	boolean searching = false;

	/** 当前城市 */
	String cityName;

	/**
	 * The history adapter holds StationMode entries and the station adapter holds Station results.
	 * Both feed the same ListView, and onItemClick tells them apart by item type.
	 */
	SearchHistoryAdapter2 historyAdapter;
	StationListAdapter stationAdapter;
	SearchStationAdapter textWatcher;

	/** 后台线程任务 */
	SearchStationQueryThread pollTask;

	/**
	 * The city picker (request 1) updates cityName and the title. The keyboard task is scheduled
	 * after every result, any request code and even a cancel, each time on a new Timer.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String city = data.getStringExtra("extra_value");
			cityTitle.setText(city);
			cityName = city;
		}
		// 打开键盘
		Timer timer = new Timer();
		timer.schedule(new KeyboardShowTask(this), 998);
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == optionView) {
			Intent intent = new Intent(this, CitySelectActivity.class);
			intent.putExtra("extra_value", true);
			startActivityForResult(intent, 1);
		} else if (v == clearHistoryButton) {
			// 清除历史
			AlertDialogHelper dialog = new AlertDialogHelper(this);
			dialog.setTitle("温馨提示");
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setMessage("确定要清除历史记录吗？");
			dialog.setListener(new StationSearchCallback(this));
		} else if (v == searchButton) {
			// 清空结果列表
			List<Station> list = new ArrayList<Station>();
			stationAdapter.list = list;
			stationAdapter.notifyDataSetChanged();

			// 搜索公交站点信息
			String query = CodecUtil.toString(searchInput.getEditableText());
			if (CodecUtil.isNullOrEmpty(query)) {
				// 隐藏键盘
				CacheKeyUtils.hideSoftInput(searchInput);
				return;
			}
			stationListView.setAdapter(stationAdapter);
			hideViews(clearHistoryButton);

			// There is no searching check here, so every press with a non-empty query starts a new
			// task.
			new SearchStationTask(this, this).execute(new String[] { cityName.trim(), query });
		}else if(v== nearOptionView){
			startActivityWithAnim(new Intent(this, StationNearActivity.class),false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_station_view);

		/* 返回按钮 */
		backButton = (ImageView) findViewById(R.id.btnSearchBackOff);
		/* 头布局 */
		headerView = findViewById(R.id.tvSearchHeaderview);
		/* 搜索按钮 */
		searchButton = (TextView) findViewById(R.id.tv_SearchheadRight);
		/* 城市 */
		cityTitle = (TextView) findViewById(R.id.search_station_title_city);
		/* 选择城市 */
		optionView = findViewById(R.id.search_station_option_view);
		/* 输入框 */
		searchInput = (ClearEditText) findViewById(R.id.include_search_content);
		/* 搜索历史 */
		historyTitle = (TextView) findViewById(R.id.search_start_view_history_tv);
		/* 搜索清除 */
		clearHistoryButton = (TextView) findViewById(R.id.search_start_view_history_clear);
		/* 搜索历史 */
		stationListView = (ListView) findViewById(R.id.search_start_view_history_list);
		/* 附近站点 */
		nearOptionView = findViewById(R.id.search_station_view_option);
		/* 附近站点按钮 */
		nearImage = (ImageView) findViewById(R.id.search_station_view_near_img);
		/* 无结果 */
		noResultView = findViewById(R.id.search_nofound_view);
		/* 找到结果 */
		resultView = findViewById(R.id.search_found_view);
		/*搜索历史的listview上面的View*/
		topView = findViewById(R.id.v_topView);
		
		// One listener serves both the history and result adapters.
		stationListView.setOnItemClickListener(this);

		// 搜索框提示
		searchInput.setHint("输入公交站名");
		searchInput.setOnKeyListener(keyListener);

		// set事件
		View[] views = { backButton, optionView, clearHistoryButton, nearOptionView, searchButton };
		for (View v : views) {
			v.setOnClickListener(this);
		}

		// 弹出键盘
		keyboardTimer = new Timer();
		// The task runs on the Timer's thread after 998 ms.
		keyboardTimer.schedule(new ShowSoftInputTask(this), 998);
		stationListView.setOnTouchListener(this);

		/* 适配器 */
		stationAdapter = new StationListAdapter(this);
		historyAdapter = new SearchHistoryAdapter2(this);
		textWatcher = new SearchStationAdapter(this);

		// 改变背景颜色
		setBackgroundColors(themeColor, nearImage, nearImage, headerView);

		// 加载城市信息
		Date date = ((TrafficRepository) trafficService).getBusStationTime();
		// Same city choice as the line search: the selected city if the stored time is today,
		// otherwise or with no time stored the last located city.
		if (date == null) {
			cityName = ((CityVisibility) systemManager).getLastLocationCity();
		} else if (DateUtils.isSameDay(date, new Date())) {
			// 当前时间以选择的城市为准
			cityName = ((CityVisibility) systemManager).getCurrentSelectCity();
		} else {
			// 不是同一天，当前城市用的是定位
			cityName = ((CityVisibility) systemManager).getLastLocationCity();
		}
		cityTitle.setText(cityName);

		// 设置提示
		searchInput.setHint("输入站点名");
		searchInput.loadClearDrawable();

		// 加载历史
		List<StationMode> historyList = ((TrafficRepository) trafficService).listRecentStationModes();
		// The history adapter is attached only when history exists. Otherwise the list has no
		// adapter until a search sets the result adapter.
		if (!StringUtils.isEmpty(historyList)) {
			showViews(clearHistoryButton, topView);
			historyAdapter.setList(historyList);
			showViews(clearHistoryButton);
			historyTitle.setText("搜索历史");
			stationListView.setAdapter(historyAdapter);
		} else {
			hideViews(clearHistoryButton, topView);
		}
		// 输入框监听
		searchInput.addTextChangedListener(new SearchTextWatcher3(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the cancel in case onCreate did not get as far as creating the timer.
		if (keyboardTimer != null) {
			keyboardTimer.cancel();
		}
		destroyed = true;
		pollTask = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A Station result becomes a CityItem with the key as id and the station code as name. It
		// also gets a JSON form of the station as code, and its city. The detail screen is then
		// started without a result request, and history is updated by item id. A StationMode
		// history item gets id, name and city but no code, and history is not rewritten.
		Object obj = parent.getAdapter().getItem(position);
		if (obj instanceof Station) {
			Station station = (Station) obj;

			Intent intent = new Intent(this, StationDetailActivity.class);
			String stationId = station.getKey().toString();
			// The station is serialized by JsonNode.toJson together with what the event bus
			// returns for Station.class. The detail screen receives it as the item's code.
			String code = JsonNode.toJson(station, appComponent.getEventBus().find(Station.class));
			String name = station.getStationCode();
			CityItem item = new CityItem(stationId);
			item.setName(name);
			item.setCode(code);
			item.setCity(station.getCity());
			intent.putExtra("object", item);
			startActivity(intent);

			// 更新历史
			StationMode sm = ((TrafficRepository) trafficService).getStationMode(item.getId());
			sm.setName(item.getName());
			sm.setCity(item.getCity());
			sm.refresh();
			sm.flush();
		} else if (obj instanceof StationMode) {
			StationMode station = (StationMode) obj;

			Intent intent = new Intent(this, StationDetailActivity.class);
			String stationId = station.getKey().toString();
			CityItem item = new CityItem(stationId);
			item.setName(station.getName());
			item.setCity(station.getCity());
			intent.putExtra("object", item);
			startActivity(intent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		if (pollTask != null) {
			pollTask.setKeyword(null); // wakes a waiting thread, which then ends
		}
		pollTask = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 判断网络是否连接，如果没有网络连接提示用户打开网络
		if (!isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
		paused = false;
		// As in the line search: a new polling thread starts only when onPause has cleared
		// pollTask.
		if (pollTask == null) {
			pollTask = new SearchStationQueryThread(this, null);
			Thread thread = new Thread(pollTask);
			thread.start();
		}
	}

	/*
	 * 键盘监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// A new Timer per touch hides the keyboard after 200 ms. Returning false keeps the
			// list's own scrolling and clicks working.
			new Timer().schedule(new KeyboardHideTask(this), 200);
		} catch (Throwable e) {
			// ignore.
		}
		return false;
	}
}
