/*
 * Bus-line search screen. In onCreate it picks a city, fills the list with recent line history and
 * schedules the soft keyboard to open. The search button switches the same ListView to the result
 * adapter and starts a load task with the trimmed city and the query. Tapping an item opens the
 * line detail screen, and for new matches it records a history entry. A polling thread runs
 * between onResume and onPause. The fields and flags are package-visible, and the helper objects
 * built here all receive this activity.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.zuoche.traffic.CourseMatch;
import com.norsato.zuoche.traffic.CourseMode;
import com.norsato.zuoche.traffic.LineInfo;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.model.NamedEntry;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.system.account.CityVisibility;

import com.norsato.util.StringUtils;
import app.common.text.util.CacheKeyUtils;
import com.norsato.util.DateUtils;
import app.cache.core.CodecUtil;

import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * 搜索公交
 * 
 */
@SuppressLint("CutPasteId")
public class SearchCourseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * 搜索结果页面
	 */
	View resultView;
	/**
	 * 当前城市
	 */
	String cityName;

	/**
	 * 列表适配器
	 */
	CourseListAdapter resultAdapter;
	/**
	 * 历史适配器
	 */
	SearchHistoryAdapter historyAdapter;
	/**
	 * 文字事件适配器
	 */
	SearchTipAdapter textWatcher;

	/**
	 * 公交规划输入框
	 */
	ClearEditText searchInput;
	/**
	 * 公交查询按钮
	 */
	private TextView searchButton;
	/**
	 * 没有可用的查询结果
	 */
	View noResultView;

	/** 选择城市按钮 */
	View changeCityView;
	/** 当前城市 */
	private TextView cityTitle;

	/** 搜索历史的标题 */
	TextView historyTitle;
	/**
	 * 清除线路搜索历史按钮
	 */
	TextView clearHistoryButton;
	/**
	 * 搜索结果列表
	 */
	ListView listView;
	/**
	 * listView之上的View
	 */
	View topView;

	/** 返回按钮 */
	private ImageView backButton;

	/** 头部搜索布局 */
	private View headerView;

	/** 退出状态 */
	boolean destroyed = false;
	/**
	 * Created in onCreate to open the keyboard after 998 ms. onDestroy cancels it, which drops
	 * that task if the screen closes first.
	 */
	private Timer keyboardTimer;

	/** 暂停状态 */
	boolean paused = false;
	/**
	 * 搜索标志
	 */
	boolean searching = false;

	/** 后台线程任务 */
	SearchCourseThread pollTask;

	/**
	 * Request 1 is the city picker: the chosen city replaces cityName and the title, and the
	 * keyboard reopens. Request 11 is the detail screen: its OK result is passed back to our
	 * caller and this screen closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1 && resultCode == RESULT_OK) {
			String city = data.getStringExtra("extra_value");
			cityTitle.setText(city);
			cityName = city;
			// 打开键盘
			searchInput.showKeyboard();
			// Puts the cursor after the existing text. For input "12路" (length 3) the selection
			// index is 3.
			searchInput.setSelection(CodecUtil.toString(searchInput.getText()).length());
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			// Must be set before finish() so the caller of this screen also receives RESULT_OK.
			setResult(RESULT_OK);
			finish();
			exitAnimation();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == changeCityView) {
			// The request code 1 here must match the city branch in onActivityResult.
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
			// Clearing happens only through the callback, which receives this activity.
			dialog.setListener(new SearchCourseCallback(this));
		} else if (v == searchButton) {
			// 搜索公交线路
			String query = CodecUtil.toString(searchInput.getEditableText());
			// An empty query only hides the keyboard. The list keeps whatever adapter it had, so
			// history stays visible.
			if (CodecUtil.isNullOrEmpty(query)) {
				// 隐藏键盘
				CacheKeyUtils.hideSoftInput(searchInput);
				return;
			}
			// The result adapter replaces the history adapter before the task starts, so loaded
			// results show in this list. The clear-history button is hidden because history is no
			// longer shown.
			listView.setAdapter(resultAdapter);
			hideViews(clearHistoryButton);

			// No second load starts while searching is true. This class never changes the flag
			// itself.
			if (!searching) {
				SearchCourseLoadTask task = new SearchCourseLoadTask(this, this);
				// cityName must be non-null here. It is always set in onCreate, or later by the
				// city picker.
				task.execute(new String[] { cityName.trim(), query });
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_bus_view);
		/* 返回按钮 */
		backButton = (ImageView) findViewById(R.id.btnSearchBackOff);
		/* 头布局 */
		headerView = findViewById(R.id.tvSearchHeaderview);
		/* 搜索按钮 */
		searchButton = (TextView) findViewById(R.id.tv_SearchheadRight);
		/* 当前城市 */
		cityTitle = (TextView) findViewById(R.id.search_bus_title_city);
		/* 选择城市 */
		changeCityView = findViewById(R.id.search_bug_change_view);
		/* 输入框 */
		searchInput = (ClearEditText) findViewById(R.id.include_search_content);
		/* 搜索历史 */
		historyTitle = (TextView) findViewById(R.id.search_start_view_history_tv);
		/* 搜索清除 */
		clearHistoryButton = (TextView) findViewById(R.id.search_start_view_history_clear);
		/* 搜索历史的listview上面的View */
		topView = findViewById(R.id.v_top);
		/* 搜索历史 */
		listView = (ListView) findViewById(R.id.search_start_view_history_list);

		/* 无结果 */
		noResultView = findViewById(R.id.search_nofound_view);
		/* 找到结果 */
		resultView = findViewById(R.id.search_found_view);
		
		// One listener serves both the history and result adapters, because onItemClick dispatches
		// on the item's type.
		listView.setOnItemClickListener(this);
		// set事件
		View[] views = { backButton, changeCityView, clearHistoryButton, searchButton };
		for (View view : views) {
			view.setOnClickListener(this);
		}

		searchInput.setOnKeyListener(keyListener);

		/* 加载头布局颜色 */
		headerView.setBackgroundColor(Color.parseColor(themeColor));
		// 设置提示
		searchInput.setHint("输入公交线路名");
		searchInput.loadClearDrawable();
		// 打开键盘
		keyboardTimer = new Timer();
		// The task runs on the Timer's own thread 998 ms after creation.
		keyboardTimer.schedule(new CourseShowKeyboardTask(this), 998);

		resultAdapter = new CourseListAdapter(this);
		historyAdapter = new SearchHistoryAdapter(this);
		textWatcher = new SearchTipAdapter(this);

		// 加载城市信息
		Date date = ((TrafficRepository) trafficService).getBusStationTime();
		// With no stored bus-station time, the last located city is used. If the stored time falls
		// on today, the user's selected city is used. Otherwise the located city is used again.
		// Example: a time stored yesterday selects the located city.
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

		List<CourseMode> historyList = ((TrafficRepository) trafficService).listRecentCourseModes();
		// With history present, the clear button and topView are shown. The history adapter is set
		// at 242 even when the list is empty, so it shows no rows.
		if (!StringUtils.isEmpty(historyList)) {
			showViews(clearHistoryButton, topView);
			historyAdapter.setData(historyList);
			historyTitle.setText("搜索历史");
		} else {
			hideViews(topView, clearHistoryButton);
		}
		listView.setAdapter(historyAdapter);
		// Each touch on the list schedules a keyboard hide; see onTouch.
		listView.setOnTouchListener(this);

		searchInput.addTextChangedListener(new CourseTextWatcher(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onCreate always creates the timer, so no null check is needed here.
		keyboardTimer.cancel();
		destroyed = true;
		pollTask = null;
	}

	/**
	 * Three item types are handled, and each opens CourseDetailActivity with request code 11. Each
	 * also passes a NamedEntry of id and name, plus the "source" extra this screen was started
	 * with. LineInfo and CourseMatch items also update the stored CourseMode (name, current city,
	 * refresh, flush). A CourseMode item is itself history and is not rewritten.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		if (obj instanceof LineInfo) {
			LineInfo li = (LineInfo) obj;

			Intent intent = new Intent(this, CourseDetailActivity.class);
			NamedEntry entry = new NamedEntry(li.getId());
			entry.setName(li.getName());
			intent.putExtra("object", entry);
			intent.putExtra("source", getIntent().getStringExtra("source"));
			startActivityForResult(intent, 11);

			// 更新历史
			CourseMode cm = ((TrafficRepository) trafficService).getCourseMode(li.getId());
			cm.setName(li.getName());
			cm.setCity(cityName);
			cm.refresh();
			cm.flush();
		} else if (obj instanceof CourseMode) {
			CourseMode cm = (CourseMode) obj;

			Intent intent = new Intent(this, CourseDetailActivity.class);
			String name = cm.getName();
			String courseId = cm.getKey().toString();
			NamedEntry entry = new NamedEntry(courseId);
			entry.setName(name);
			intent.putExtra("object", entry);
			cm.getCity();
			intent.putExtra("source", getIntent().getStringExtra("source"));
			startActivityForResult(intent, 11);
		} else if (obj instanceof CourseMatch) {
			CourseMatch cm = (CourseMatch) obj;

			Intent intent = new Intent(this, CourseDetailActivity.class);
			String courseId = cm.getId();
			String name = cm.getName();
			NamedEntry entry = new NamedEntry(courseId);
			entry.setName(name);
			intent.putExtra("source", getIntent().getStringExtra("source"));
			intent.putExtra("object", entry);
			startActivityForResult(intent, 11);

			// 更新历史
			CourseMode mode = ((TrafficRepository) trafficService).getCourseMode(courseId);
			mode.setName(name);
			mode.setCity(cityName);
			mode.refresh();
			mode.flush();
		}
	}

	/**
	 * The polling thread is woken, sees paused and ends. Clearing the field lets onResume start a
	 * fresh one.
	 */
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
		// A thread is started only when onPause has cleared pollTask or none exists yet. So each
		// pause/resume cycle starts one new thread.
		if (pollTask == null) {
			pollTask = new SearchCourseThread(this, null);
			Thread thread = new Thread(pollTask);
			thread.start();
		}
	}

	/**
	 * Field initializers run during construction, so this listener exists before onCreate attaches
	 * it at 206.
	 */
	View.OnKeyListener keyListener = new CourseSearchKeyListener(this);

	/*
	 * 键盘监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			// Each touch creates a new Timer that hides the keyboard after 200 ms.
			Timer timer = new Timer();
			timer.schedule(new HideKeyboardTask(this), 200);
		} catch (Throwable e) {
			// ignore.
		}
		// Returning false leaves the event unconsumed, so the ListView still scrolls and fires
		// item clicks.
		return false;
	}

}
