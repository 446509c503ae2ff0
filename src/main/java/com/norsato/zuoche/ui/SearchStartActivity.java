/*
 * Lets the user pick a trip's starting place. Text typed into the search box starts a keyword
 * match in the repository, with map input tips as a fallback, while Enter or the right header
 * button runs a paged PoiSearch. A place can also come from stored search history, from saved
 * home, company, school and other place rows built from the user service, or from the device
 * location. The picked place becomes a TrafficPlace, which is set as the activity result, sent in
 * a "start_action" broadcast and written into search history. Unless the screen was opened from a
 * list, returnSelection then passes it with the destination to PlanListActivity. Adapters, click
 * handlers and background tasks share the fields pois2, tips, poiItems, selectedLocation and
 * pendingCityName.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import com.norsato.tern.ext.AbstractPagedIterator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norsato.R;
import com.norsato.zuoche.system.City;
import geo.CityEntry;
import geo.Place;
import com.norsato.location.LocationService;
import location.LocationListener;
import location.LocationResult;
import com.norsato.mobile.persistence.CursorList;
import com.norsato.mobile.persistence.SqliteTable;
import app.value.PagedIterator;
import app.cache.core.CodecUtil;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.MessageDialogBuilder;
import com.norsato.ui.myview.RoundedBackground;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.SearchResult;
import com.norsato.zuoche.traffic.SearchMode;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.model.CommentItem;
import com.norsato.zuoche.traffic.model.PoiResultHolder;
import com.norsato.zuoche.traffic.place.TrafficPlace;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.impl.UserManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索地点的activity
 */
public class SearchStartActivity extends FragmentBaseActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
	/**
	 * Assigned in onCreate before the first refreshComments call, which inflates every saved-place
	 * row with it.
	 */
	private LayoutInflater inflater;
	/**
	 * Read once in onCreate from the account; refreshTitleBackground falls back to #55c677 when it
	 * is null or empty.
	 */
	private String headerColor;
	/**
	 * Starts as the intent's "city" extra and is replaced when a CityLookupTask succeeds. It feeds
	 * text-change searches, input tips, the notice and the "CITY" extra for PlanListActivity.
	 */
	String city;
	/**
	 * The intent's "startvo" place; onCreate uses it to choose between showing the city notice and
	 * prefilling the input, and onSearchSubmit may look up the city from its address.
	 */
	private TrafficPlace startVo;
	/**
	 * The intent's "destvo" place; returnSelection compares every picked start against it and
	 * forwards it as "DEST".
	 */
	private TrafficPlace destVo;
	/**
	 * Either the intent's location or a -1/-1 placeholder; updateMyLocation writes each new fix
	 * into this same object.
	 */
	Place location;
	/**
	 * The "my location" choice behind positionView. Its district is always "我的位置", and its address
	 * is the coordinate string of location.
	 */
	TrafficPlace myLocationVo;
	private TextView searchHeadRight;// 搜索按钮右上角
	ClearEditText searchInput;
	View notFoundView;// 没有结果
	View foundView;// 有结果
	private View positionView, shadeView, commentView, closeButton;// 快速定位，阴影view，
	// 评论view,关闭按钮
	private ImageView backButton3;
	private View headerView3, titleView3;
	private View hideView;
	View noticeUpView;
	ImageView noticeUpArrow;
	TextView noticeContent;
	private View optionView;// 选择类别的view
	TextView clearHistoryButton;
	View optionHeadView;// 选项框的头
	private ViewGroup commentBox;// 评论内容容器
	TextView historyTextView;// 历史搜索
	ListView historyList;// 历史搜索数据
	List placeList;
	private List commentPlaces;
	List unusedList;
	/**
	 * Places from userService.getPois(); entries of type 3 become extra saved-place rows whose
	 * "3/i" tag indexes back into this list.
	 */
	private List pois;
	/**
	 * Stored search modes shown by historyAdapter; onItemClick reads the tapped history entry from
	 * here by position.
	 */
	List historyModes;
	PoiResult poiResult;
	/**
	 * Kept so the PoiSearch listener can drop any answer whose query is not this exact object.
	 */
	PoiSearch.Query poiQuery;// 查询
	private PoiSearch poiSearch;
	/**
	 * The repository fetched from appContainer under the Plannable key and cast to
	 * TrafficRepository.
	 */
	TrafficRepository cityService;
	private UserManager userService;
	private LocationService locationClient;
	Handler handler;
	/**
	 * True when the intent carries a non-empty "fromList" extra; a pick then only sets the result
	 * and finishes, without going on to PlanListActivity.
	 */
	private boolean fromList;
	String selectedCityName;
	List resultList = new ArrayList();

	/**
	 * Point of the last picked place. SaveModeTask resolves the city from it, then resets it to
	 * null, whenever pendingCityName is empty.
	 */
	private Place selectedLocation;

	PoiItemAdapter poiItemAdapter;
	HistoryAdapter historyAdapter;
	private View newFirstView;// 第一次使用启动页
	/**
	 * Coordinates given to the placeholder Place when no usable location came with the intent.
	 */
	double lngDefault = -1, latDefault = -1;

	/**
	 * City name found from coordinates by lookupCityInBackground on a plain thread; searchPoi,
	 * showNotice and positionView use it when city is empty.
	 */
	String locatedCity;

	/**
	 * Any message it receives shows the city notice, whatever the message holds.
	 */
	Handler cityHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			showNotice();
		}

	};

	// 评论item holder
	final class CommentItemHolder {
		TextView contentView;
		TextView placeView;
		TextView noteView;
		ImageView iconView;
		View view;
	}

	// poi点的查询适配器
	final class PoiAdapter extends BaseAdapter {
		LayoutInflater inflater = SearchStartActivity.this.getLayoutInflater();

		/**
		 * Replaces the shared pois2 reference itself, not just this adapter's view of it, then
		 * redraws.
		 */
		public final void setPois(List pois) {
			SearchStartActivity.this.pois2 = pois;
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return getActivity().pois2.size();
		}

		private SearchStartActivity getActivity() {
			return SearchStartActivity.this;
		}

		@Override
		public final Object getItem(int index) {
			return getActivity().pois2.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			TipHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_tip_item, null);
				holder = new TipHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TipHolder) convertView.getTag();
			}
			if (getActivity().pois2 == null || getActivity().pois2.size() <= 0) {

			} else {

				Poi poi = (Poi) getActivity().pois2.get(position);
				if (!CodecUtil.isNullOrEmpty(poi.getName())) {
					holder.nameView.setText(poi.getName());
				} else {
					holder.nameView.setText(poi.getCity());
				}
				if (!CodecUtil.isNullOrEmpty(poi.getAddress())) {
					holder.addressView.setText(poi.getAddress());
				} else {
					holder.addressView.setText(poi.getCity());
				}
			}
			return convertView;
		}

		final class TipHolder {
			TextView nameView;
			TextView addressView;
			View itemView;

			TipHolder(View converView) {
				nameView = (TextView) converView
						.findViewById(R.id.search_tip_name);
				addressView = (TextView) converView
						.findViewById(R.id.search_tip_address);

				itemView = converView.findViewById(R.id.search_tip_view);
			}
		}
	}

	/**
	 * Shared list of repository matches; PoiSearchTask replaces it with each result, even when
	 * that result holds no pois.
	 */
	List pois2 = new ArrayList();

	// tip(搜索推荐的列表)的查询适配器
	final class TipAdapter extends BaseAdapter {
		LayoutInflater inflater = SearchStartActivity.this.getLayoutInflater();

		public final void setTips(List tips) {
			SearchStartActivity.this.tips = tips;
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return getActivity().tips.size();
		}

		private SearchStartActivity getActivity() {
			return SearchStartActivity.this;
		}

		@Override
		public final Object getItem(int index) {
			return getActivity().tips.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			TipHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_tip_item, null);
				holder = new TipHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TipHolder) convertView.getTag();
			}
			Tip tip = (Tip) getActivity().tips.get(position);
			holder.nameView.setText(tip.getName());
			// The district line is shown or hidden on every bind because recycled rows keep the
			// visibility left by their previous tip.
			if (!CodecUtil.isNullOrEmpty(tip.getDistrict())) {
				showViews(holder.addressView);
				holder.addressView.setText(tip.getDistrict());
			} else {
				hideViews(holder.addressView);
			}

			return convertView;
		}

		final class TipHolder {
			TextView nameView;
			TextView addressView;
			View itemView;

			TipHolder(View converView) {
				nameView = (TextView) converView
						.findViewById(R.id.search_tip_name);
				addressView = (TextView) converView
						.findViewById(R.id.search_tip_address);

				itemView = converView.findViewById(R.id.search_tip_view);
			}
		}
	}

	/**
	 * Shared with TipAdapter; onItemClick reads tapped tips from it by position.
	 */
	private List tips = new ArrayList();
	TipAdapter tipAdapter;
	/**
	 * Written only on the UI thread in startPoiSearch, right before the task runs.
	 */
	private PoiSearchTask currentPoiSearchTask;
	PoiAdapter poiAdapter;

	/**
	 * Runs one repository keyword match off the UI thread and reports it through publishProgress,
	 * where the list is updated.
	 */
	final class PoiSearchTask extends ProgressTask {
		String cityName;
		String keyword;

		public PoiSearchTask(Activity activity) {
			super(activity);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			return doSearch();
		}

		@Override
		protected final void onProgressUpdate(Object... values) {
			// A task that has been superseded by a newer keyword drops its result here.
			if (this != currentPoiSearchTask) {
				return;
			}
			// The cast holds because doSearch publishes a PoiResultHolder[] as the whole varargs
			// array.
			PoiResultHolder h = ((PoiResultHolder[]) values)[0];
			SearchResult sr = h.getResult();
			String keyword = this.keyword;
			// Status 0 shows the matches and still asks for tips with poiFailed false; the tips
			// listener then keeps the matches whenever pois2 is non-empty. A null result or status
			// 1 asks for tips with poiFailed true. Any other status changes nothing. Example:
			// status 0 with 5 pois keeps the poi list; status 1 lets tips take over.
			if (sr != null) {
				pois2 = sr.getPois();
				int status = sr.getStatus();
				if (status == 0) {
					requestInputTips(keyword, false);
					if (pois2 != null && pois2.size() > 0) {
						showViews(foundView, historyList);
						hideViews(notFoundView, clearHistoryButton);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								historyList.setAdapter(poiAdapter);
								poiAdapter.setPois(pois2);
							}
						});
					}
					return;
				}
				if (status != 1) {
					return;
				}
			}
			requestInputTips(keyword, true);
		}

		@Override
		protected final void onSuccess() {
		}

		/**
		 * Keyword and city are read under the task's lock because setKeyword and setCity write
		 * them while holding that same lock.
		 */
		private Boolean doSearch() {
			String keyWord, cityName;
			synchronized (this) {
				keyWord = this.keyword;
				cityName = this.cityName;
			}
			// 关键字为空或没有网络时，稍等再查
			if (CodecUtil.isNullOrEmpty(keyWord) || isNetworkUnavailable()) {
				SystemClock.sleep(300L);
			}

			SearchResult sr = cityService.matchPois(new String[] { cityName, keyWord });

			// The holder records the city the search used together with its result.
			publishProgress(new PoiResultHolder[] { new PoiResultHolder(cityName, sr) });

			return true;
		}

		final synchronized void setKeyword(String keyword) {
			this.keyword = keyword;
		}

		final synchronized void setCity(String cityName) {
			this.cityName = cityName;
		}
	}

	// 请求城市
	final class CityLookupTask extends ProgressTask {
		CityEntry cityResult;

		public CityLookupTask(Activity activity) {
			super(activity);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Works because every caller passes a String[] to execute.
			String location = ((String[]) params)[0];
			cityResult = cityService.getLocateCity(location);

			return cityResult != null ? Boolean.valueOf(true) : Boolean.valueOf(false);
		}

		@Override
		protected final void onSuccess() {
			// Also stored as the account's last location city, which later searches and the notice
			// fall back to.
			city = cityResult.getName();
			accountService.setLastLocationCity(city);
		}
	}

	/**
	 * Runs searchPoi in the background. searchPoi only builds the query and starts the
	 * asynchronous search, and its results arrive later in the PoiSearch listener.
	 */
	final class LoadingTask extends ProgressTask {

		public LoadingTask(Activity activity) {
			super(activity, "加载中", true, true);
		}

		@Override
		protected final void onSuccess() {
		}

		@Override
		protected final Object doInBackground(Object... params) {

			searchPoi();
			return true;
		}

	}

	/**
	 * Posted once, one second after onCreate, and removed in onDestroy.
	 */
	private Runnable cityRetryRunnable;
	/**
	 * Text read from the input at submit time.
	 */
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_start_view);

		headerColor = accountService.getUserColor();

		// Both services come from the container by interface key and are cast to concrete classes,
		// so a different implementation would fail with ClassCastException here.
		cityService = (TrafficRepository) appContainer.getService(Plannable.class);
		userService = (UserManager) appContainer.getService(UserService.class);

		Intent it = getIntent();
		startVo = (TrafficPlace) it.getSerializableExtra("startvo");
		city = it.getStringExtra("city");
		location = (Place) it.getSerializableExtra("location");
		destVo = (TrafficPlace) it.getSerializableExtra("destvo");
		String search_flag = it.getStringExtra("search");

		String from = it.getStringExtra("fromList");
		// Any non-empty value counts; the content of the extra is not examined.
		fromList = !CodecUtil.isNullOrEmpty(from);

		// Shows a toast when a search flag arrived with a destination but no start place.
		if (!CodecUtil.isNullOrEmpty(search_flag) && startVo == null && destVo != null) {
			AppUtils.toast(SearchStartActivity.this,
					"定位有点慢，请输入出发地查询..", 0);
		}
		// 定位
		if (location != null) {
			// Its address is the location's coordinate string and its name is the intent's city;
			// either may be replaced below.
			myLocationVo = new TrafficPlace(location.toString(), "");
			myLocationVo.setDistrict("我的位置");
			myLocationVo.setName(city);

		}

		// Location tracking is set up when the intent gave no city, no location, or a location
		// without both coordinates positive. In those cases the passed location is replaced by a
		// -1/-1 placeholder until the first fix arrives.
		if (CodecUtil.isNullOrEmpty(city) || location == null || myLocationVo == null
				|| !(location.lat > 0 && location.lng > 0)) {
			// The location client exists only when this branch runs, which is why onPause,
			// onResume and onDestroy check it for null.
			locationClient = new LocationService(this);
			location = new Place(lngDefault, latDefault, 9998);
			// myLocationVo is rebuilt because location now refers to a new object, and its address
			// must match the placeholder's coordinates.
			myLocationVo = new TrafficPlace(location.toString(), "");
			myLocationVo.setDistrict("我的位置");

			locationClient.setLocationListener(new LocationListener() {

				@Override
				public void onLocation(LocationResult result) {
					// Each fix writes into the shared location object and persists it before any
					// lookup reads location.toString().
					updateMyLocation(result.longitude, result.latitude, result.name);
					// firstSearchFlag limits this to one lookup, on the first fix that arrives
					// while no city is known. searchKeyword is still empty until a submit, so that
					// lookup usually only sets locatedCity.
					if (firstSearchFlag && CodecUtil.isNullOrEmpty(city)) {
						firstSearchFlag = false;
						lookupCityInBackground(searchKeyword, location.toString());
					}
				}

				@Override
				public String getKey() {
					return SearchStartActivity.class.getSimpleName();
				}

				@Override
				public boolean isRunning() {
					return true;
				}

				@Override
				public boolean isStopped() {
					return false;
				}
			});
		}
		historyList = (ListView) findViewById(R.id.search_start_view_history_list);
		historyList.setOnItemClickListener(this);
		optionHeadView = findViewById(R.id.seaerch_start_option_head);
		backButton3 = (ImageView) findViewById(R.id.btnSearchBackOff);
		headerView3 = findViewById(R.id.tvSearchHeaderview);
		shadeView = findViewById(R.id.search_start_shade);
		optionView = findViewById(R.id.search_start_option);

		shadeView.setOnClickListener(this);
		// An alpha of 150 out of 255 makes the shade partly see-through; hideView below uses 180.
		shadeView.getBackground().setAlpha(150);
		closeButton = findViewById(R.id.search_view_close);
		closeButton.setOnClickListener(this);
		commentBox = (ViewGroup) findViewById(R.id.search_comment_box);

		titleView3 = findViewById(R.id.tvHeaderTitle);

		searchHeadRight = (TextView) findViewById(R.id.tv_SearchheadRight);
		clearHistoryButton = (TextView) findViewById(R.id.search_start_view_history_clear);
		searchInput = (ClearEditText) findViewById(R.id.include_search_content);
		positionView = findViewById(R.id.search_view_position);
		commentView = findViewById(R.id.search_view_comment);
		notFoundView = findViewById(R.id.search_nofound_view);

		foundView = findViewById(R.id.search_found_view);
		searchInput.setHint("输入城市名加地名 如：广州万达");
		searchInput.loadClearDrawable();
		newFirstView = findViewById(R.id.travel_newfirst);
		hideView = findViewById(R.id.travel_hide_view);
		newFirstView.setOnClickListener(this);
		hideView.getBackground().setAlpha(180);

		// The first-use guide appears once per install; the preference is written false right away
		// with commit, so later visits hide it.
		boolean isfirst = sharedPrefs.getBoolean("search_newfirst", true);
		if (isfirst) {

			showViews(newFirstView);
			sharedPrefs.edit().putBoolean("search_newfirst", false).commit();
			Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			newFirstView.startAnimation(fade);
		} else {
			hideViews(newFirstView);
		}

		noticeUpArrow = (ImageView) findViewById(R.id.notice_up_arrow);
		noticeUpView = findViewById(R.id.notice_up_view);
		noticeContent = (TextView) findViewById(R.id.notice_up_content);
		// With no startVo, or one with no name, the city notice shows. A name without a district
		// prefills the input, opens the keyboard and puts the cursor at the end. A name with a
		// district also shows the notice.
		if (startVo != null) {
			if (CodecUtil.isNullOrEmpty(startVo.getName())) {

				showNotice();
			} else {
				if (CodecUtil.isNullOrEmpty(startVo.getDistrict())) {

					if (!CodecUtil.isNullOrEmpty(startVo.getName())) {
						// This text is set before the TextWatcher is attached further down, so the
						// prefill does not start a search.
						searchInput.setText(startVo.getName());
						searchInput.showKeyboard();
						searchInput.setSelection(startVo.getName().length());
					}

				} else {
					showNotice();
				}

			}
		} else {

			showNotice();
		}
		hideViews(searchHeadRight);
		// A one-shot timer: after 998 ms the task cancels its timer and posts the visibility
		// change to the UI thread, because TimerTask runs on the timer's own thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				timer.cancel();
				SearchStartActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						showViews(searchHeadRight);
					}
				});
			}
		}, 998L);
		historyTextView = (TextView) findViewById(R.id.search_start_view_history_tv);
		inflater = getLayoutInflater();

		showViews(searchHeadRight);

		setClickListeners(backButton3, searchHeadRight, clearHistoryButton,
				positionView, commentView);
		// Needs inflater and commentBox, which are assigned above.
		refreshComments();
		searchInput.setOnKeyListener(keyListener);
		// Text that contains "输入" is drawn light grey and any other text dark; the TextWatcher
		// applies the same rule on every change.
		if (CodecUtil.toString(searchInput.getText()).contains("输入")) {
			searchInput.setTextColor(Color.parseColor("#c1c1c1"));
		} else {
			searchInput.setTextColor(Color.parseColor("#283c4f"));
		}
		tipAdapter = new TipAdapter();
		poiAdapter = new PoiAdapter();
		historyList.setOnTouchListener(this);

		refreshTitleBackground();
		poiItemAdapter = new PoiItemAdapter();
		historyAdapter = new HistoryAdapter();
		// Only when history exists do the history label and clear button show and the list start
		// on the history adapter.
		List list = cityService.listSearchModes(true);

		if (list != null && list.size() > 0) {
			historyModes = list;
			showViews(clearHistoryButton, historyTextView);
			historyAdapter.setData(historyModes);
			historyList.setAdapter(historyAdapter);
		} else {
			hideViews(historyTextView, clearHistoryButton);
		}

		searchInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit re-checks the colour. Empty text returns the list to history, and any
				// other text starts a keyword match in the current city, which may still be null.
				String text = CodecUtil.toString(s);
				if (text.contains("输入")) {
					searchInput.setTextColor(Color.parseColor("#c1c1c1"));
				} else {
					searchInput.setTextColor(Color.parseColor("#283c4f"));
				}
				if (CodecUtil.isNullOrEmpty(text)) {
					hideViews(foundView, notFoundView);
					showViews(historyList);
					historyList.setAdapter(historyAdapter);
				} else {
					startPoiSearch(text, city);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		handler = new Handler();
		// Covers the case where no fix arrived: after one second, if neither city nor locatedCity
		// is known, the city is looked up from location, which may still hold the placeholder
		// coordinates.
		cityRetryRunnable = new Runnable() {

			@Override
			public void run() {
				if (CodecUtil.isNullOrEmpty(city) && CodecUtil.isNullOrEmpty(locatedCity)
						&& location != null) {
					lookupCityInBackground(searchKeyword, location.toString());
				}
			}
		};
		handler.postDelayed(cityRetryRunnable, 1000L);
	}

	/**
	 * 在后台线程中启动poi查询
	 */
	private synchronized void startPoiSearch(final String keyword,
			final String cityName) {
		// The extra thread only posts back to the UI thread, where the task is built and started.
		// Every text change starts a new task, and only the latest task's result sets the list.
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PoiSearchTask task = new PoiSearchTask(
								SearchStartActivity.this);
						task.setKeyword(keyword);
						task.setCity(cityName);
						// The field is set before execute so the new task already counts as
						// current when its progress arrives.
						currentPoiSearchTask = task;
						task.execute();
					}
				});
			}
		}).start();
	}

	/**
	 * 在后台线程中按坐标查城市，查到后再按关键字搜索
	 */
	private synchronized void lookupCityInBackground(final String keyword,
			final String address) {
		// The lookup blocks, so it runs on a plain thread; locatedCity is written from that
		// thread. startPoiSearch can be called from here because it hands task creation to the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				CityEntry found = cityService.getLocateCity(address);
				if (found != null) {
					locatedCity = found.getName();
					if (!CodecUtil.isNullOrEmpty(keyword)) {
						startPoiSearch(keyword, locatedCity);
					}
				}
			}
		}).start();
	}

	/**
	 * Changes the shared location in place, so every holder of that object sees the new
	 * coordinates. myLocationVo gets the fix's name and the updated coordinate string.
	 */
	private void updateMyLocation(double longitude, double latitude, String name) {
		location.lng = longitude;
		location.lat = latitude;
		accountService.setLastLocationPosition(location);
		myLocationVo.setName(name);
		myLocationVo.setAddress(location.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates and removes the pending city retry so neither outlives the
		// activity.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
		handler.removeCallbacks(cityRetryRunnable);
	}

	/**
	 * Shows stored search modes by name. setData keeps the passed list itself, so clear() empties
	 * that same list, which is historyModes.
	 */
	final class HistoryAdapter extends BaseAdapter {

		private List data = new ArrayList();
		LayoutInflater inflater = SearchStartActivity.this.getLayoutInflater();

		public final void setData(List data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public final void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return data.size();
		}

		@Override
		public final Object getItem(int index) {
			return data.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			HistoryHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_history_list_item,
						null);
				holder = new HistoryHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HistoryHolder) convertView.getTag();
			}
			// A stored search mode keeps the name; the district is only the key it is stored under.
			String name = ((SearchMode) data.get(position)).getName();
			holder.contentView.setText(name);
			return convertView;
		}

		final class HistoryHolder {
			TextView contentView;

			HistoryHolder(View converView) {
				contentView = (TextView) converView
						.findViewById(R.id.search_history_list_item_content);
			}
		}
	}

	/**
	 * 通过城市检索Poi
	 */
	protected final synchronized void searchPoi() {

		if (!CodecUtil.isNullOrEmpty(accountService.getCurrentSelectCity())) {
			poiQuery = new PoiSearch.Query(searchKeyword, "",
					accountService.getCurrentSelectCity());
		} else if (!CodecUtil.isNullOrEmpty(city)) {
			poiQuery = new PoiSearch.Query(searchKeyword, "", city);
		} else if (!CodecUtil.isNullOrEmpty(locatedCity)) {
			poiQuery = new PoiSearch.Query(searchKeyword, "", locatedCity);
		} else if (!CodecUtil.isNullOrEmpty(accountService.getLastLocationCity())) {
			poiQuery = new PoiSearch.Query(searchKeyword, "",
					accountService.getLastLocationCity());
		}

		if (poiQuery != null) {
			poiQuery.setPageSize(30);// 设置每页最多返回多少条poi
			poiQuery.setPageNum(pageNum);// 设置查询页码

			poiSearch = new PoiSearch(SearchStartActivity.this, poiQuery);
			poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

				@Override
				public void onPoiSearched(PoiResult result, int rCode) {
					// A result is accepted only when rCode is 0 and it answers the current
					// poiQuery object; an accepted empty result leaves the screen as it was.
					if (rCode == 0 && result != null
							&& poiQuery.equals(result.getQuery())) {
						poiResult = result;
						List items = result.getPois();
						if (items != null && items.size() > 0) {
							showViews(foundView, historyList);
							hideViews(notFoundView, clearHistoryButton);
							historyList.setAdapter(poiItemAdapter);
							poiItemAdapter.setPoiItems(items);
						}
					}
				}

				@Override
				public void onPoiItemDetailSearched(PoiItemDetail poiItem,
						int rCode) {
				}
			});
			poiSearch.searchPOIAsyn();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Location updates stop while paused and onResume restarts them.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshTitleBackground();

		// The rows are cleared first because refreshComments only appends to commentBox.
		commentBox.removeAllViews();
		refreshComments();

		if (locationClient != null) {
			locationClient.restart();
		}
	}

	/**
	 * Sets the rounded white title background and the header colour. Color.parseColor throws
	 * IllegalArgumentException on a headerColor it cannot parse.
	 */
	private void refreshTitleBackground() {
		titleView3.setBackgroundDrawable(new RoundedBackground("#FFFFFF",
				titleView3, 23, 23));
		if (CodecUtil.isNullOrEmpty(headerColor)) {
			headerView3.setBackgroundColor(Color.parseColor("#55c677"));
		} else {
			headerView3.setBackgroundColor(Color.parseColor(headerColor));
		}
	}

	/**
	 * 请求输入提示，poiFailed表示poi查询没有结果
	 */
	private void requestInputTips(final String keyword, final boolean poiFailed) {
		Inputtips inputTips = new Inputtips(SearchStartActivity.this,
				new Inputtips.InputtipsListener() {
					@Override
					public void onGetInputtips(List<Tip> list, int rCode) {
						// Non-empty tips replace the list only when the poi match failed or pois2
						// is empty at callback time, which avoids covering real matches.
						if (list != null && list.size() > 0) {
							if (poiFailed || pois2 == null || pois2.size() <= 0) {
								showViews(foundView, historyList);
								hideViews(notFoundView, clearHistoryButton);
								historyList.setAdapter(tipAdapter);
								tipAdapter.setTips(list);
							}
						} else if (poiFailed) {
							// secondSearchFlag is only ever set false, so an empty answer gets at
							// most one retry over the activity's life; after that the not-found
							// view shows.
							if (secondSearchFlag) {
								secondSearchFlag = false;
								requestInputTips(keyword, true);
							} else {
								showViews(notFoundView);
								hideViews(foundView);
							}
						}
					}
				});
		try {
			if (!CodecUtil.isNullOrEmpty(accountService.getCurrentSelectCity())) {
				inputTips.requestInputtips(keyword,
						accountService.getCurrentSelectCity());
			} else if (!CodecUtil.isNullOrEmpty(city)) {
				inputTips.requestInputtips(keyword, city);
			} else if (!CodecUtil.isNullOrEmpty(accountService.getLastLocationCity())) {
				inputTips.requestInputtips(keyword,
						accountService.getLastLocationCity());
			} else {
				inputTips.requestInputtips(keyword, "");
			}
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holders keyed by row index: fixed rows use 0 to 3, and type-3 place rows use their index in
	 * pois.
	 */
	private Map commentHolders = new HashMap();

	/**
	 * Fills commentBox with saved-place rows whose string tags drive onClick. A tag of
	 * "type/index" selects that place directly, and a bare "type" opens PoiSelectActivity to edit
	 * it. hasCommentItems records which of the two layouts was built.
	 */
	private void refreshComments() {

		pois = userService.getPois();
		commentPlaces = userService.getCommentItems();// 常用地址
		List commentListItems = userService.getPois();

		// The saved-items layout is chosen whenever getPois() returns entries, even though the
		// first loop walks commentPlaces.
		if (commentListItems != null && commentListItems.size() > 0) {

			hasCommentItems = true;

			for (int i = 0; i < commentPlaces.size(); i++) {

				CommentItemHolder holder = new CommentItemHolder();
				// 常用地址
				if (i == 0) {
					View commentReView = inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = (ImageView) commentReView
							.findViewById(R.id.coment_list_item_icon);
					holder.placeView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_place);
					holder.view = commentReView
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_note);
					holder.contentView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_content);
					// A slot is filled only when its poi's type matches the slot (0 home, 1
					// company, 2 school). A named poi shows name and address under a "0/i" tag; an
					// unnamed one shows the label "家" under a bare "0" tag.
					if (((CommentItem) commentPlaces.get(i)).getPoi().getType() == 0) {
						if (!CodecUtil.isNullOrEmpty(((CommentItem) commentPlaces.get(i)).getPoi()
								.getName())) {
							hideViews(holder.noteView);
							holder.contentView
									.setText(((CommentItem) commentPlaces.get(i)).getPoi()
											.getName());
							holder.placeView
									.setText(((CommentItem) commentPlaces.get(i)).getPoi()
											.getAddress());
							holder.view.setTag(CodecUtil.toString("" + 0
									+ "/" + i));
						} else {
							holder.placeView.setText("家");
							holder.view.setTag(CodecUtil.toString("" + 0));
						}

					}
					holder.iconView
							.setBackgroundResource(R.drawable.home_small);
					holder.view.setOnClickListener(this);
					commentHolders.put(Integer.valueOf(i), holder);
					commentBox.addView(commentReView);
				} else if (i == 1) {
					View commentReView = inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = (ImageView) commentReView
							.findViewById(R.id.coment_list_item_icon);
					holder.placeView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_place);
					holder.view = commentReView
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_note);
					holder.contentView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_content);
					if (((CommentItem) commentPlaces.get(i)).getPoi().getType() == 1) {
						if (!CodecUtil.isNullOrEmpty(((CommentItem) commentPlaces.get(i)).getPoi()
								.getName())) {
							hideViews(holder.noteView);
							holder.contentView
									.setText(((CommentItem) commentPlaces.get(i)).getPoi()
											.getName());
							holder.placeView
									.setText(((CommentItem) commentPlaces.get(i)).getPoi()
											.getAddress());

							// Example: a named company at index 1 gets the tag "1/1", so onClick
							// reads commentPlaces.get(1).
							holder.view.setTag(CodecUtil.toString("" + 1
									+ "/" + i));
						} else {
							holder.placeView.setText("公司");
							holder.view.setTag(CodecUtil.toString("" + 1));
						}
					}
					holder.iconView
							.setBackgroundResource(R.drawable.company_small);
					holder.view.setOnClickListener(this);
					commentHolders.put(i, holder);
					commentBox.addView(commentReView);
				} else if (i == 2) {
					View commentReView = inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = (ImageView) commentReView
							.findViewById(R.id.coment_list_item_icon);
					holder.placeView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_place);
					holder.view = commentReView
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_note);
					holder.contentView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_content);
					if (((CommentItem) commentPlaces.get(i)).getPoi().getType() == 2) {
						if (!CodecUtil.isNullOrEmpty(((CommentItem) commentPlaces.get(i)).getPoi()
								.getName())) {
							hideViews(holder.noteView);
							holder.contentView
									.setText(((CommentItem) commentPlaces.get(i)).getPoi()
											.getName());
							holder.placeView
									.setText(((CommentItem) commentPlaces.get(i)).getPoi()
											.getAddress());
							holder.view.setTag(CodecUtil.toString("" + 2
									+ "/" + i));
						} else {
							holder.placeView.setText("学校");
							holder.view.setTag(CodecUtil.toString("" + 2));
						}
					}
					holder.iconView
							.setBackgroundResource(R.drawable.school_small);
					holder.view.setOnClickListener(this);
					commentHolders.put(i, holder);
					commentBox.addView(commentReView);
				}

			}
			// 评论地址
			for (int i = 0; i < pois.size(); i++) {
				CommentItemHolder holder = new CommentItemHolder();
				// Only type-3 places get rows here; other types in pois are skipped but keep their
				// index, so the tag still points to the right entry.
				if (((Poi) pois.get(i)).getType() == 3) {
					View commentReView = inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = (ImageView) commentReView
							.findViewById(R.id.coment_list_item_icon);
					holder.placeView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_place);
					holder.view = commentReView
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_note);
					holder.contentView = (TextView) commentReView
							.findViewById(R.id.coment_list_item_content);
					holder.iconView
							.setBackgroundResource(R.drawable.mememe_small);
					holder.view.setOnClickListener(this);
					// Example: the type-3 place at pois index 4 is tagged "3/4", and onClick
					// resolves it with pois.get(4).
					holder.view.setTag("3/" + i);
					hideViews(holder.noteView);
					holder.contentView.setText(((Poi) pois.get(i)).getName());
					holder.placeView.setText(((Poi) pois.get(i)).getAddress());
					commentHolders.put(i, holder);
					commentBox.addView(commentReView);
					hideViews(holder.noteView);
				}

			}
			// A trailing add row with a bare "3" tag; tapping it opens PoiSelectActivity with flag
			// 3.
			CommentItemHolder holder = new CommentItemHolder();
			View commentReView = inflater.inflate(
					R.layout.comment_list_item_view, commentBox, false);
			holder.iconView = (ImageView) commentReView
					.findViewById(R.id.coment_list_item_icon);
			holder.placeView = (TextView) commentReView
					.findViewById(R.id.coment_list_item_place);
			holder.view = commentReView
					.findViewById(R.id.comment_complace_item_view);
			holder.noteView = (TextView) commentReView
					.findViewById(R.id.coment_list_item_note);
			holder.contentView = (TextView) commentReView
					.findViewById(R.id.coment_list_item_content);

			hideViews(holder.noteView);
			holder.iconView.setBackgroundResource(R.drawable.place_plus);
			holder.view.setOnClickListener(this);
			holder.view.setTag("3");
			commentBox.addView(commentReView);
			// Returns so the empty-state rows below are not added as well.
			return;
		}
		// With no saved places, four placeholder rows are built with bare tags "0" to "3", so any
		// tap opens the editor.
		hasCommentItems = false;
		for (int i = 0; i < 4; i++) {
			CommentItemHolder holder = new CommentItemHolder();
			if (i == 0) {
				View commentReView = inflater.inflate(
						R.layout.comment_list_item_view, commentBox, false);
				holder.iconView = (ImageView) commentReView
						.findViewById(R.id.coment_list_item_icon);
				holder.placeView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_place);
				holder.view = commentReView
						.findViewById(R.id.comment_complace_item_view);
				holder.noteView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_note);
				holder.contentView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_content);

				holder.view.setTag(CodecUtil.toString(Integer.valueOf(0)));
				holder.iconView
						.setBackgroundResource(R.drawable.home_small);
				holder.placeView.setText("家");
				holder.view.setOnClickListener(this);
				commentHolders.put(0, holder);
				commentBox.addView(commentReView);
			} else if (i == 1) {
				View commentReView = inflater.inflate(
						R.layout.comment_list_item_view, commentBox, false);
				holder.iconView = (ImageView) commentReView
						.findViewById(R.id.coment_list_item_icon);
				holder.placeView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_place);
				holder.view = commentReView
						.findViewById(R.id.comment_complace_item_view);
				holder.noteView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_note);
				holder.contentView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_content);

				holder.view.setTag(CodecUtil.toString(Integer.valueOf(1)));
				holder.iconView
						.setBackgroundResource(R.drawable.company_small);
				holder.placeView.setText("公司");
				holder.view.setOnClickListener(this);
				commentHolders.put(1, holder);
				commentBox.addView(commentReView);
			} else if (i == 2) {
				View commentReView = inflater.inflate(
						R.layout.comment_list_item_view, commentBox, false);
				holder.iconView = (ImageView) commentReView
						.findViewById(R.id.coment_list_item_icon);
				holder.placeView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_place);
				holder.view = commentReView
						.findViewById(R.id.comment_complace_item_view);
				holder.noteView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_note);
				holder.contentView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_content);
				holder.view.setTag(CodecUtil.toString(Integer.valueOf(2)));
				holder.iconView
						.setBackgroundResource(R.drawable.school_small);
				holder.placeView.setText("学校");
				holder.view.setOnClickListener(this);
				commentHolders.put(2, holder);
				commentBox.addView(commentReView);
			} else {
				View commentReView = inflater.inflate(
						R.layout.comment_list_item_view, commentBox, false);
				holder.iconView = (ImageView) commentReView
						.findViewById(R.id.coment_list_item_icon);
				holder.placeView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_place);
				holder.view = commentReView
						.findViewById(R.id.comment_complace_item_view);
				holder.noteView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_note);
				holder.contentView = (TextView) commentReView
						.findViewById(R.id.coment_list_item_content);

				hideViews(holder.noteView);
				holder.view.setTag(CodecUtil.toString(Integer.valueOf(3)));
				holder.iconView.setBackgroundResource(R.drawable.place_plus);
				holder.view.setOnClickListener(this);
				commentHolders.put(3, holder);
				commentBox.addView(commentReView);

			}
		}

	}

	private boolean hasCommentItems;

	private void setClickListeners(View... vs) {

		for (View v : vs) {
			v.setOnClickListener(this);
		}
	}

	/**
	 * The same "start_action" broadcast with the place under "object"; returnSelection sends an
	 * identical one when it moves on to PlanListActivity.
	 */
	private void sendStartBroadcast(TrafficPlace vo) {
		Intent intent = new Intent();
		intent.setAction("start_action");
		intent.putExtra("object", vo);
		sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {

		// Saved-place rows are matched by id because all of them share one id; the other views are
		// matched by identity.
		int id = v.getId();
		if (v == backButton3) {

			onBackPressed();
		} else if (v == newFirstView) {

			hideViews(newFirstView);
			Animation faceOut = AnimationUtils.loadAnimation(this,
					R.anim.fade_out);
			newFirstView.startAnimation(faceOut);
		} else if (id == R.id.comment_complace_item_view) {

			if (hasCommentItems) {
				// Example: "3/4" gives flag 3 and position 4; "1" gives flag 1 and position -1,
				// which sends the tap to the editor.
				String tag = (String) v.getTag();
				int flag;
				int position;
				if (tag.contains("/")) {
					flag = CodecUtil.decodeInt(tag.split("/")[0]);

					position = CodecUtil.decodeInt(tag.split("/")[1]);
				} else {
					flag = CodecUtil.decodeInt(tag);
					position = -1;
				}

				if (position != -1) {
					if (flag == 3) {
						Poi pos = (Poi) pois.get(position);

						// Without a valid point the place keeps only a name with an empty address,
						// and no history entry is written.
						if (pos.getPoint() == null || (pos.getPoint().isInvalid())) {
							searchInput.setText(pos.getName());
							TrafficPlace newPlace = new TrafficPlace(
									"", pos.getName());
							Intent it = new Intent();
							it.putExtra("extra_value", newPlace);
							setResult(112, it);
							sendStartBroadcast(newPlace);
							if (!fromList) {
								returnSelection(newPlace);
							}
							finish();
							applyBackTransition();
						} else {
							searchInput.setText(pos.getName());

							// The place's address becomes the point's string and its district the
							// poi's address; selectedLocation lets SaveModeTask resolve the city
							// from that point.
							TrafficPlace newPlace = new TrafficPlace(pos
									.getPoint().toString(), pos.getName());
							newPlace.setDistrict(pos.getAddress());
							selectedLocation = pos.getPoint();
							Intent it = new Intent();
							it.putExtra("extra_value", newPlace);
							setResult(112, it);
							String cityName = "";

							// History entries are keyed by district when present, otherwise by
							// name; the same rule is used in positionView, returnSelection and for
							// Poi items.
							if (!CodecUtil.isNullOrEmpty(newPlace.getDistrict())) {
								cityName = newPlace.getDistrict();
							} else {
								cityName = newPlace.getName();
							}
							// The history write happens only when the repository returns a mode
							// for the key, and it is saved on a background task.
							SearchMode mode = cityService.getSearchMode(true, cityName);
							if (mode != null) {

								mode.setName(newPlace.getName());
								mode.setDistrict(newPlace.getDistrict());
								mode.setAddress(newPlace.getAddress());
								new SaveModeTask(SearchStartActivity.this)
										.execute(new SearchMode[] { mode });

							}
							sendStartBroadcast(newPlace);
							if (!fromList) {
								returnSelection(newPlace);
							}
							finish();
							applyBackTransition();
						}

					} else {
						// Flags 0 to 2 resolve against commentPlaces, not pois, with the same
						// handling as above.
						Poi pos = ((CommentItem) commentPlaces.get(position)).getPoi();

						if (pos.getPoint() == null || (pos.getPoint().isInvalid())) {
							searchInput.setText(pos.getName());
							TrafficPlace newPlace = new TrafficPlace(
									"", pos.getName());
							Intent it = new Intent();
							it.putExtra("extra_value", newPlace);
							setResult(112, it);
							sendStartBroadcast(newPlace);
							if (!fromList) {
								returnSelection(newPlace);
							}
							finish();
							applyBackTransition();
						} else {
							searchInput.setText(pos.getName());

							TrafficPlace newPlace = new TrafficPlace(pos
									.getPoint().toString(), pos.getName());
							newPlace.setDistrict(pos.getAddress());
							selectedLocation = pos.getPoint();
							Intent it = new Intent();
							it.putExtra("extra_value", newPlace);
							setResult(112, it);
							String cityName = "";

							if (!CodecUtil.isNullOrEmpty(newPlace.getDistrict())) {
								cityName = newPlace.getDistrict();
							} else {
								cityName = newPlace.getName();
							}
							SearchMode mode = cityService.getSearchMode(true, cityName);
							if (mode != null) {

								mode.setName(newPlace.getName());
								mode.setDistrict(newPlace.getDistrict());
								mode.setAddress(newPlace.getAddress());
								new SaveModeTask(SearchStartActivity.this)
										.execute(new SearchMode[] { mode });

							}
							sendStartBroadcast(newPlace);
							if (!fromList) {
								returnSelection(newPlace);
							}
							finish();
							applyBackTransition();
						}

					}
				} else {
					// The editor answers on request 13, and onActivityResult reloads the rows only
					// when it returns RESULT_OK.
					Intent intent = new Intent(this, PoiSelectActivity.class);
					intent.putExtra("extra_value", flag);
					intent.putExtra("message", city);
					startActivityForResult(intent, 13);

				}
			} else {
				// In the empty layout every row opens the editor, whatever its tag holds.
				String tag = (String) v.getTag();
				int flag;
				if (tag.contains("/")) {
					flag = CodecUtil.decodeInt(tag.split("/")[0]);
				} else {
					flag = CodecUtil.decodeInt(tag);
				}

				Intent intent = new Intent(this, PoiSelectActivity.class);
				intent.putExtra("extra_value", flag);
				intent.putExtra("message", city);
				startActivityForResult(intent, 13);
			}

		} else if (v == searchHeadRight) {
			onSearchSubmit();
		} else if (v == clearHistoryButton) {
			// Dialog 3 asks before clearing history; see onCreateDialog.
			showDialog(3);
		} else if (v == positionView) {

			// Fixes the account's current selected city first, so later searches use it even when
			// the location is not ready.
			if (!CodecUtil.isNullOrEmpty(city)) {
				accountService.setCurrentSelectCity(city);
			} else if (!CodecUtil.isNullOrEmpty(locatedCity)) {
				accountService.setCurrentSelectCity(locatedCity);
			}
			// Example: no fix has arrived and the intent had no city, so myLocationVo has no name
			// and only the toast shows.
			if (myLocationVo != null
					&& (CodecUtil.isNullOrEmpty(myLocationVo.getAddress())
							|| CodecUtil.isNullOrEmpty(myLocationVo.getName()))) {
				AppUtils.toast(this, "定位有点慢,请出入出发地查询..", 0);
			} else {
				String cityName = "";

				// myLocationVo's district is "我的位置" from onCreate on, so this history entry is
				// keyed by that label.
				if (!CodecUtil.isNullOrEmpty(myLocationVo.getDistrict())) {
					cityName = myLocationVo.getDistrict();
				} else {
					cityName = myLocationVo.getName();
				}
				SearchMode mode = cityService.getSearchMode(true, cityName);
				if (mode != null) {
					mode.setName(myLocationVo.getName());
					mode.setAddress(myLocationVo.getAddress());
					mode.setDistrict(myLocationVo.getDistrict());
					new SaveModeTask(this).execute(new SearchMode[] { mode });
				}
				Intent in = new Intent();
				in.putExtra("extra_value", myLocationVo);
				setResult(112, in);
				if (!fromList) {
					returnSelection(myLocationVo);
				}
				finish();
				applyBackTransition();

			}

		} else if (v == commentView) {
			// Shows the option panel over a fading shade; the close button appears 200 ms later,
			// posted from the timer thread to the UI thread.
			showViews(optionView);
			showViews(shadeView);
			Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			shadeView.startAnimation(fade);
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					timer.cancel();
					SearchStartActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							showViews(closeButton);
						}
					});
				}
			}, 200L);

		} else if (v == shadeView) {

			// Each tap on the shade flips the option panel and the shade independently, fading the
			// shade in or out.
			if (optionView.isShown()) {
				hideViews(optionView);
			} else {
				showViews(optionView);
			}
			if (shadeView.isShown()) {
				hideViews(shadeView);
				Animation faceOut = AnimationUtils.loadAnimation(this,
						R.anim.fade_out);
				shadeView.startAnimation(faceOut);
			} else {
				showViews(shadeView);
				Animation fade = AnimationUtils.loadAnimation(this,
						R.anim.fade_in);
				shadeView.startAnimation(fade);
			}
		} else if (v == closeButton) {
			hideViews(optionView);
			hideViews(shadeView);

			Animation faceOut = AnimationUtils.loadAnimation(this,
					R.anim.fade_out);
			shadeView.startAnimation(faceOut);
		}
	}

	/**
	 * Keyword kept for searchPoi and for city lookups started from location callbacks or the retry
	 * runnable.
	 */
	private String searchKeyword = "";// 搜索关键字

	/**
	 * 进行搜索操作,按按钮时候调用
	 * 
	 */
	final void onSearchSubmit() {
		keyword = AppUtils.toText(searchInput
				.getEditableText());

		if (CodecUtil.isNullOrEmpty(keyword)) {

			searchInput.shakeWithMessage(CodecUtil.toString(searchInput
					.getHint()));

		} else {
			hideViews(clearHistoryButton);
			pageNum = 0;
			if (CodecUtil.isNullOrEmpty(accountService.getCurrentSelectCity())
					&& CodecUtil.isNullOrEmpty(city)) {
				if (startVo != null) {
					if (!CodecUtil.isNullOrEmpty(startVo.getAddress())) {
						new CityLookupTask(this)
								.execute(new String[] { startVo.getAddress() });
					}
				} else {
					new CityLookupTask(this)
							.execute(new String[] { location.toString() });
				}
			}
			searchKeyword = keyword;// 保存关键字
			// searchKeyword ends up holding the raw editable text, and LoadingTask starts only
			// when that text is non-empty.
			searchKeyword = searchInput.getEditableText().toString();
			if (!"".equals(searchKeyword)) {
				new LoadingTask(this).execute(new String[0]);
			}
		}

	}

	private int pageNum = 0;
	/**
	 * firstSearchFlag allows one city lookup from the first location fix; secondSearchFlag allows
	 * one repeat tips request.
	 */
	boolean firstSearchFlag = true, secondSearchFlag = true;

	View.OnKeyListener keyListener = new View.OnKeyListener() {// 搜索按钮的事件

		// Acts only on the Enter key's up event and returns false, so the edit text still handles
		// the key itself.
		public boolean onKey(View v, int k, KeyEvent event) {
			if (k == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_UP) {
				onSearchSubmit();
			}
			return false;
		}
	};

	/**
	 * Lists PoiItems from the paged PoiSearch, held in the shared field poiItems.
	 */
	final class PoiItemAdapter extends BaseAdapter {
		LayoutInflater inflater = SearchStartActivity.this.getLayoutInflater();

		public final void setPoiItems(List poiItems) {
			SearchStartActivity.this.poiItems = poiItems;
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return getActivity().poiItems.size();
		}

		@Override
		public final Object getItem(int index) {
			return getActivity().poiItems.get(index);
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			PoiItemHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_tip_item, null);
				holder = new PoiItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PoiItemHolder) convertView.getTag();
			}
			PoiItem poiItem = (PoiItem) (getActivity().poiItems.get(position));
			holder.nameView.setText(poiItem.getTitle());
			// The address line joins province, city and snippet with no separator, skipping empty
			// parts; for example "A", "" and "C" give "AC". When all are empty the line is hidden.
			StringBuilder builder = new StringBuilder();
			if (!CodecUtil.isNullOrEmpty(poiItem.getProvinceName())) {
				builder.append(poiItem.getProvinceName());
			}
			if (!CodecUtil.isNullOrEmpty(poiItem.getCityName())) {
				builder.append(poiItem.getCityName());
			}
			if (!CodecUtil.isNullOrEmpty(poiItem.getSnippet())) {
				builder.append(poiItem.getSnippet());
			}
			if (!CodecUtil.isNullOrEmpty(builder.toString())) {
				showViews(holder.addressView);
				holder.addressView.setText(builder.toString());
			} else {
				hideViews(holder.addressView);
			}

			return convertView;
		}

		private SearchStartActivity getActivity() {
			return SearchStartActivity.this;
		}

		final class PoiItemHolder {
			TextView nameView;
			TextView addressView;

			PoiItemHolder(View converView) {
				nameView = (TextView) converView
						.findViewById(R.id.search_tip_name);
				addressView = (TextView) converView
						.findViewById(R.id.search_tip_address);

			}
		}
	}

	private List poiItems = new ArrayList();

	/**
	 * Background history save that resolves the picked place's city and stores it on the mode and
	 * as the account's current selected city.
	 */
	final class SaveModeTask extends ProgressTask {
		SearchMode mode;

		public SaveModeTask(Activity activity) {
			super(activity);
		}

		@Override
		protected final Object doInBackground(Object... params) {
			// Works because every caller passes a SearchMode[] to execute.
			mode = ((SearchMode[]) params)[0];

			String latlng = "";
			// pendingCityName wins and is reset to ""; otherwise selectedLocation is used and
			// reset to null; with neither, an empty string is looked up. Each value serves one
			// save only.
			if (!CodecUtil.isNullOrEmpty(pendingCityName)) {
				latlng = pendingCityName;
				pendingCityName = "";
			} else if (selectedLocation != null) {
				latlng = selectedLocation.toString();
				selectedLocation = null;
			}

			CityEntry result = cityService.getLocateCity(latlng);
			// Without a found city nothing is written, and the task still returns true.
			if (result != null) {
				String curCity = result.getName();

				accountService.setCurrentSelectCity(curCity);
				mode.setCity(curCity);
				mode.refresh();
				mode.flush();

			}
			return true;
		}

		@Override
		protected final void onSuccess() {

		}
	}

	/**
	 * Set from a tapped history entry's address and used up by the next SaveModeTask.
	 */
	private String pendingCityName;

	/**
	 * Checks the picked start against destVo and then either finishes with result 111 or opens
	 * PlanListActivity. Nothing happens when either place is null.
	 */
	private void returnSelection(TrafficPlace tp) {// 自动返回

		Intent intent = new Intent(this, PlanListActivity.class);
		TrafficPlace origin = destVo;
		// Two places count as the same when both districts are non-empty and equal, or else both
		// names are non-empty and equal. Example: both districts "我的位置" means the same place.
		if (tp == null || origin == null) {
		} else if (!CodecUtil.isNullOrEmpty(tp.getDistrict())
				&& !CodecUtil.isNullOrEmpty(origin.getDistrict())
				&& tp.getDistrict().equals(origin.getDistrict())) {
			AppUtils.toast(this, "出发地和目的地相同了..", 0);
			Intent result = new Intent();
			result.putExtra("startvo", tp);
			finishWithResult(111, result);
			finish();
			applyBackTransition();
		} else if (!CodecUtil.isNullOrEmpty(tp.getName())
				&& !CodecUtil.isNullOrEmpty(origin.getName())
				&& tp.getName().equals(origin.getName())) {
			AppUtils.toast(this, "出发地和目的地相同了..", 0);
			Intent result = new Intent();
			result.putExtra("startvo", tp);
			finishWithResult(111, result);
			finish();
			applyBackTransition();
		} else {
			// Writes history for both start and destination, keyed by district else name. A
			// district is copied only when it is "我的位置", and only when the place has a name.
			intent.putExtra("START", tp);
			intent.putExtra("DEST", origin);
			intent.putExtra("CITY", city);
			String cityName = "";
			if (!CodecUtil.isNullOrEmpty(tp.getName())) {
				if (!CodecUtil.isNullOrEmpty(tp.getDistrict())) {
					cityName = tp.getDistrict();
				} else {
					cityName = tp.getName();
				}
				SearchMode mode = cityService.getSearchMode(true, cityName);
				if (mode != null) {
					mode.setName(tp.getName());
					mode.setAddress(tp.getAddress());
					if ("我的位置".equals(tp.getDistrict())) {
						mode.setDistrict(tp.getDistrict());
					}
					mode.refresh();
					mode.flush();
				}
			}
			if (!CodecUtil.isNullOrEmpty(origin.getName())) {
				if (!CodecUtil.isNullOrEmpty(origin.getDistrict())) {
					cityName = origin.getDistrict();
				} else {
					cityName = origin.getName();
				}
				SearchMode mode = cityService.getSearchMode(true, cityName);
				if (mode != null) {
					mode.setName(origin.getName());
					mode.setAddress(origin.getAddress());
					if ("我的位置".equals(origin.getDistrict())) {
						mode.setDistrict(origin.getDistrict());
					}
					mode.refresh();
					mode.flush();
				}
			}
			Intent broadcast = new Intent();
			broadcast.setAction("start_action");
			broadcast.putExtra("object", tp);
			sendBroadcast(broadcast);

			// The broadcast goes out before PlanListActivity starts, and this activity then
			// finishes with the forward transition.
			startActivity(intent);
			finish();
			applyForwardTransition();
		}

	}

	/**
	 * Shows which city searches use, picked as current selected city, then city, then locatedCity,
	 * then last location city. The notice fades out after 6 s unless the activity is finishing,
	 * and nothing shows when no city is known.
	 */
	private void showNotice() {

		if (!CodecUtil.isNullOrEmpty(accountService.getCurrentSelectCity())) {
			showNoticeAnimated();
			noticeContent.setText("当前在" + accountService.getCurrentSelectCity()
					+ "搜索，可输入城市名搜其他城市地点");
			noticeUpView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!SearchStartActivity.this.isFinishing()) {
						hideNotice();
						Animation faceOut = AnimationUtils.loadAnimation(
								SearchStartActivity.this, R.anim.fade_out);
						noticeUpView.startAnimation(faceOut);
					}

				}
			}, 6000L);

		} else if (!CodecUtil.isNullOrEmpty(city)) {
			showNoticeAnimated();
			noticeContent.setText("当前在" + city + "搜索，可输入城市名搜其他城市地点");
			noticeUpView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!SearchStartActivity.this.isFinishing()) {
						hideNotice();
						Animation faceOut = AnimationUtils.loadAnimation(
								SearchStartActivity.this, R.anim.fade_out);
						noticeUpView.startAnimation(faceOut);
					}

				}
			}, 6000L);

		} else if (!CodecUtil.isNullOrEmpty(locatedCity)) {
			showNoticeAnimated();
			noticeContent.setText("当前在" + locatedCity + "搜索，可输入城市名搜其他城市地点");
			noticeUpView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!SearchStartActivity.this.isFinishing()) {
						hideNotice();
						Animation faceOut = AnimationUtils.loadAnimation(
								SearchStartActivity.this, R.anim.fade_out);
						noticeUpView.startAnimation(faceOut);
					}

				}
			}, 6000L);

		} else if (!CodecUtil.isNullOrEmpty(accountService.getLastLocationCity())) {
			showNoticeAnimated();
			noticeContent.setText("当前在" + accountService.getLastLocationCity()
					+ "搜索，可输入城市名搜其他城市地点");
			noticeUpView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!SearchStartActivity.this.isFinishing()) {
						hideNotice();
						Animation faceOut = AnimationUtils.loadAnimation(
								SearchStartActivity.this, R.anim.fade_out);
						noticeUpView.startAnimation(faceOut);
					}

				}
			}, 6000L);

		}
	}

	final void showNoticeAnimated() {
		showViews(noticeUpArrow, noticeUpView);
		// One Animation object drives both the arrow and the notice view.
		Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		noticeUpArrow.startAnimation(fade);
		noticeUpView.startAnimation(fade);
	}

	private void hideNotice() {
		hideViews(noticeUpArrow, noticeUpView);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		if (id == 3) {
			new MessageDialogBuilder(this)
					.create().setTitle("请选择操作")
					.showTitle().showMessage().setMessage("您要清除历史数据吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int i) {
							// The views are hidden, the adapter's list is emptied and the stored
							// rows are marked, so the history vanishes from screen and storage.
							hideViews(historyTextView, clearHistoryButton);
							historyAdapter.clear();
							clearHistory();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int i) {
						}
					}).show();
		} else if (id == 4) {
			new MessageDialogBuilder(this)
					.create()
					.setTitle("进入“定位权限”允许“易行宝”的定位请求")
					.showTitle()
					.showMessage()
					.setMessage("易行宝需要开启“定位服务”和获得“定位权限”的授权才能提供准确的乘车路线，现在去打开吗？")
					.setTitleColor("#283c4f").setMessageColor("#283c4f")
					.showPositiveButton().showNegativeButton()
					.setPositiveColor("#55c677").setNegativeColor("#7d8488")
					.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							// Opens the system settings screen so location can be enabled.
							Intent intent = new Intent(Settings.ACTION_SETTINGS);

							startActivity(intent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int i) {
						}
					}).show();
		} else if (id == 5) {
			new MessageDialogBuilder(this)
					.create()
					.setTitle("请检查网络状态")
					.showTitle()
					.showMessage()
					.setMessage("抱歉亲，检测到网络状态不佳，无法提供相应的查询服务，现在去检查手机网络状态吗？")
					.setTitleColor("#283c4f").setMessageColor("#283c4f")
					.showPositiveButton().showNegativeButton()
					.setPositiveColor("#55c677").setNegativeColor("#7d8488")
					.setPositiveButton("去检查", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(
									Settings.ACTION_WIRELESS_SETTINGS);

							startActivity(intent);
						}
					})
					.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface di, int i) {
						}
					}).show();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public void onBackPressed() {

		// Result 14 tells the caller that nothing was picked.
		setResult(14);
		finish();
		applyBackTransition();
	}

	/**
	 * 把未清除的历史记录全部标记为已清除
	 */
	private void clearHistory() {
		SqliteTable mapper = (SqliteTable) appContainer.getMapper(SearchMode.class);
		if (mapper != null) {
			PagedIterator result = mapper.query("clear=0 ORDER BY timestamp DESC");
			List list = AbstractPagedIterator.takeItems(result, Integer.MAX_VALUE);
			CursorList.closeQuietly(result);
			for (SearchMode mode : (List<SearchMode>) list) {
				// The table also holds the destination history (kind 2), which stays.
				if (mode != null && mode.getKind() == 1) {
					mode.markFlagged();
					mode.refresh();
					mode.flush();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only a RESULT_OK answer to request 13, the PoiSelectActivity editor, calls
		// refreshComments; other results are ignored.
		if (requestCode == 13) {
			if (resultCode == RESULT_OK) {
				refreshComments();

			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View arg1, int position,
			long id) {

		// The item's type shows which adapter the list holds, and each branch reads its own list:
		// historyModes, poiItems, tips or pois2.
		Object object = parent.getAdapter().getItem(position);
		if (object instanceof SearchMode) {

			SearchMode hm = (SearchMode) historyModes.get(position);
			String address = hm.getAddress();

			String name = hm.getName();
			// The history address is stored for the next SaveModeTask, and the mode's own city
			// becomes the current selected city.
			pendingCityName = address;

			accountService.setCurrentSelectCity(hm.getCity());

			String district = hm.getDistrict();

			TrafficPlace holder = new TrafficPlace(address, name);
			holder.setDistrict(district);

			Intent intent = new Intent();
			intent.putExtra("startMode", holder);
			// History picks answer with result 121 and "startMode"; the other picks use 111 and
			// "startvo".
			setResult(121, intent);
			sendStartBroadcast(holder);
			if (!fromList) {
				returnSelection(holder);
			}
			finish();
			applyBackTransition();
		} else if (object instanceof PoiItem) {
			PoiItem item = (PoiItem) poiItems.get(position);
			LatLonPoint point = item.getLatLonPoint();
			// A PoiItem without coordinates ignores the tap and the screen stays open.
			if (point == null) {
			} else {
				double lat = point.getLatitude();
				double lng = point.getLongitude();
				String name = item.getTitle();
				// The place's address is the coordinate string of this new Place. History is keyed
				// by name, saved at once, then sent to SaveModeTask so the city gets resolved.
				Place type = new Place(lng, lat, 9998);
				selectedLocation = type;
				TrafficPlace place = new TrafficPlace(
						type.toString(), name);

				Intent result = new Intent();
				result.putExtra("startvo", place);
				finishWithResult(111, result);
				SearchMode mode = cityService.getSearchMode(true, place
						.getName());

				if (mode != null) {

					mode.setName(place.getName());
					mode.setAddress(place.getAddress());
					mode.refresh();
					mode.flush();
					new SaveModeTask(SearchStartActivity.this)
							.execute(new SearchMode[] { mode });

				}
				sendStartBroadcast(place);
				if (!fromList) {
					returnSelection(place);
				}
				finish();
				applyBackTransition();
			}
		} else if (object instanceof Tip) {
			// Same flow as a PoiItem; a tip with no point returns without picking anything.
			Tip tip = (Tip) tips.get(position);
			LatLonPoint point = tip.getPoint();
			if (point == null) {
				return;
			}
			double lat = point.getLatitude();
			double lng = point.getLongitude();
			String name = tip.getName();
			Place type = new Place(lng, lat, 9998);
			selectedLocation = type;
			TrafficPlace place = new TrafficPlace(
					type.toString(), name);

			Intent result = new Intent();
			result.putExtra("startvo", place);
			finishWithResult(111, result);
			SearchMode mode = cityService.getSearchMode(true, place.getName());

			if (mode != null) {

				mode.setName(place.getName());
				mode.setAddress(place.getAddress());
				mode.refresh();
				mode.flush();
				new SaveModeTask(SearchStartActivity.this)
						.execute(new SearchMode[] { mode });

			}
			sendStartBroadcast(place);
			if (!fromList) {
				returnSelection(place);
			}
			finish();
			applyBackTransition();
		} else if (object instanceof Poi) {

			Poi poi = (Poi) pois2.get(position);

			selectedLocation = poi.getPoint();

			// A repository match uses its key id as the address instead of coordinates.
			String poiId = poi.getKey().getId();
			String name;
			if (!CodecUtil.isNullOrEmpty(poi.getName())) {
				name = poi.getName();
			} else {
				name = poi.getCity();
			}
			TrafficPlace place = new TrafficPlace(poiId, name);
			place.setDistrict(poi.getAddress());

			Intent result = new Intent();
			result.putExtra("startvo", place);
			finishWithResult(111, result);
			String cityName = "";
			if (!CodecUtil.isNullOrEmpty(place.getDistrict())) {
				cityName = place.getDistrict();
			} else {
				cityName = place.getName();
			}
			SearchMode mode = cityService.getSearchMode(true, cityName);

			if (mode != null) {

				mode.setName(place.getName());
				mode.setAddress(place.getAddress());
				mode.refresh();
				mode.flush();
			}
			// A known poi city becomes the selected city directly; only when it is empty does
			// SaveModeTask resolve one from selectedLocation.
			if (!CodecUtil.isNullOrEmpty(poi.getCity())) {

				accountService.setCurrentSelectCity(poi.getCity());
			} else if (mode != null) {
				new SaveModeTask(SearchStartActivity.this)
						.execute(new SearchMode[] { mode });
			}
			sendStartBroadcast(place);
			if (!fromList) {
				returnSelection(place);
			}
			finish();
			applyBackTransition();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					View focus = getCurrentFocus();
					if (focus != null) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								focus.getApplicationWindowToken(), 0);
					}
				}
			});
		} catch (Throwable tr) {
		}
		return false;
	}
}
