/*
 * Lets the user pick a trip destination from typed POI searches, input tips, local POI matches,
 * stored search history or fixed shortcut rows (home, company, school, saved places, current
 * position). Whichever is chosen becomes a TrafficPlace that navigateToPlan sends with the start
 * place to PlanListActivity, or that goes back to the caller under result code 113, 114 or 123.
 * Searches and tips take their city from the account's selected city first, then the intent's
 * city, then other stored fallbacks. When the intent brings no usable position, a LocationService
 * fills the "我的位置" place through updateLocation. The static methods take the activity as an
 * argument and work on its package-visible fields.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import com.norsato.tern.ext.AbstractPagedIterator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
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
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norsato.R;
import com.norsato.zuoche.system.City;
import geo.CityEntry;
import geo.Place;
import com.norsato.location.LocationService;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 搜索选择目的地
 */
public class SearchDestActivity extends FragmentBaseActivity implements
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

	/**
	 * Last non-empty text read from the search box by startSearch.
	 */
	private String keyword;
	/**
	 * Page number handed to the POI query. It starts at 1, but startSearch resets it to 0 before
	 * every search, so searches from the header button ask for page 0.
	 */
	private int pageNum = 1;
	/**
	 * Text sent by searchPoi. startSearch fills it from the search box and only starts a search
	 * when it is not the empty string.
	 */
	private String searchText = "";
	ClearEditText searchEdit;
	private TextView rightHeaderText;
	PoiResult poiResult;
	PoiSearch.Query poiQuery;
	private PoiSearch poiSearch;
	ImageView noticeArrow;
	View noticeView;
	TextView noticeContent;
	private View newFirstView;
	private View hideView;
	ListView historyListView;
	HistoryAdapter historyAdapter;
	PoiItemAdapter poiItemAdapter;
	TipAdapter tipAdapter;
	PoiAdapter poiAdapter;

	/**
	 * City from the intent extra "city". GeocodeTask.onSuccess can replace it with a resolved city
	 * name. Both the search precedence and the PoiSelectActivity extra "message" read it.
	 */
	String city;
	private String cityColor;

	View notFoundView; // 找不到
	View foundView; // 找到
	private View headerView2;
	TextView historyText;
	private View titleView2;
	private ImageView backButton2;
	TextView clearHistoryText;
	boolean firstLoad = true;
	boolean firstShow = true;
	private View shadeView;
	private View optionView;
	private View closeView;
	private ViewGroup commentBox;
	View optionHead;
	private View positionView;
	private View commentView;
	/**
	 * Saved places from the user service. Entries of type 3 become shortcut rows whose tag "3/i"
	 * indexes back into this list.
	 */
	private List<?> poiList;
	/**
	 * Comment items from the user service. Indexes 0, 1 and 2 are rendered as the home, company
	 * and school rows, and tags "t/i" with t below 3 index into this list.
	 */
	private List<?> commentList;
	/**
	 * Neither coordinate is assigned in this class, so the placeholder Place built in onCreate's
	 * locating branch starts at 0,0 until updateLocation writes real values.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * Position from the intent extra "location", or the placeholder created for locating.
	 * updateLocation mutates this same object, and its string form is used as an address.
	 */
	Place location;
	/**
	 * True when the intent carries a non-empty "fromList" extra. Every selection path then returns
	 * its place to the caller instead of opening the plan screen.
	 */
	private boolean fromList;
	/**
	 * Coordinates of the last chosen place. SaveModeTask consumes it to resolve a city and then
	 * sets it to null.
	 */
	private Place pendingPoint;
	/**
	 * Address of a clicked history entry. SaveModeTask uses it before pendingPoint and then resets
	 * it to "".
	 */
	private String pendingCity;
	/**
	 * Backs the "my position" shortcut. Its district is "我的位置", and the positionView click treats
	 * an empty name or address as location not yet available.
	 */
	TrafficPlace currentPlace;
	private TrafficPlace startPlace;
	private TrafficPlace destPlace;
	/**
	 * Only created in onCreate's locating branch. updateLocation fills it and stores it in
	 * placeMap under "我的位置".
	 */
	TrafficPlace myLocationPlace;
	/**
	 * Backing lists for the adapters. Each adapter's setData replaces the field itself, and
	 * onItemClick reads these same fields by position, so the click and the list always see the
	 * same data.
	 */
	private List tips = new ArrayList();
	private List poiItems = new ArrayList();
	List historyModes;
	List resultList;
	List tipResults = new ArrayList();
	private boolean hasComments;
	/**
	 * Shortcut row holders keyed by row index, written by refreshComments.
	 */
	private Map commentViews = new HashMap();
	Handler uiHandler = new SearchDestHandler(this);
	private LocationService locationService;
	/**
	 * The key "我的位置" appears only after updateLocation runs. Its presence, like a non-null
	 * startPlace, lets selections go on to planning.
	 */
	Map placeMap = new HashMap();
	private UserManager userPlaceService;
	List commentItems;

	private LayoutInflater inflater;
	View.OnKeyListener keyListener = new SearchDestKeyListener(this);
	List pois = new ArrayList();
	TrafficRepository trafficService;
	String city2;
	String localCity;
	Handler handler;
	private Runnable hideNoticeTask;
	private Timer keyboardTimer;
	/**
	 * Most recent suggestion task. onProgressUpdate drops the results of any other PoiSuggestTask,
	 * so a slow older query cannot overwrite newer suggestions.
	 */
	PoiSuggestTask currentSuggestTask;

	/**
	 * Only creating and starting the thread happens under the activity's lock, which is the same
	 * monitor searchPoi holds. The runnable itself runs outside that block.
	 */
	static void startSearchThread(SearchDestActivity activity, String keyword, String cityName) {
		synchronized (activity) {
			new Thread(new SearchThreadRunnable(activity, keyword, cityName)).start();
		}
	}

	static void startSuggestThread(SearchDestActivity activity, String keyword, String cityName) {
		synchronized (activity) {
			new Thread(new SuggestThreadRunnable(activity, keyword, cityName)).start();
		}
	}

	/**
	 * Reads the intent, decides whether locating is needed, wires every view, shows the one-time
	 * guide and the city notice, and loads the history list. It also schedules the keyboard focus
	 * task and the delayed hide task, both of which onDestroy cancels.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_start_view);
		cityColor = accountService.getUserColor();
		trafficService = (TrafficRepository) appContainer.getService(Plannable.class);
		userPlaceService = (UserManager) appContainer.getService(UserService.class);
		Intent intent = getIntent();
		destPlace = (TrafficPlace) intent.getSerializableExtra("destvo");
		startPlace = (TrafficPlace) intent.getSerializableExtra("startvo");
		city = intent.getStringExtra("city");
		String message = intent.getStringExtra("search");
		location = (Place) intent.getSerializableExtra("location");
		String string = intent.getStringExtra("fromList");
		// Only whether the extra is present and non-empty matters, not its value.
		this.fromList = !CodecUtil.isNullOrEmpty(string);
		// A passed-in position gives the "my position" row an address straight away, so the row
		// works without waiting for locating.
		if (location != null) {
			this.currentPlace = new TrafficPlace(location.toString(), "");
			currentPlace.setDistrict("我的位置");
			currentPlace.setName(city);
		}
		// A search request that has a start place but no destination gets a hint that locating is
		// slow.
		if (!CodecUtil.isNullOrEmpty(message) && destPlace == null
				&& startPlace != null) {
			AppUtils.toast(SearchDestActivity.this, "定位有点慢，请输入目的地查询..", 0);
		}

		// Locating is set up when the city, the position or the start place is missing, or the
		// position has a zero latitude or longitude. The position is then replaced by a
		// placeholder, and currentPlace is rebuilt with an empty address, so the "my position" row
		// reports that locating is slow until updateLocation runs.
		if (CodecUtil.isNullOrEmpty(city)
				|| location == null
				|| location.lat == 0 || location.lng == 0
				|| startPlace == null
				|| startPlace.getAddress().split(",")[0].equals(0)
				|| startPlace.getAddress().split(",")[1].equals(0)) {
			// 当前位置的点
			myLocationPlace = new TrafficPlace("", "");
			// 定位
			locationService = new LocationService(this);
			location = new Place(longitude, latitude, 9998);
			currentPlace = new TrafficPlace("", "");
			currentPlace.setDistrict("我的位置");
			// 定位服务的客户端
			locationService.setLocationListener(new SearchDestLocationListener(
					this));
		}
		historyListView = (ListView) findViewById(R.id.search_start_view_history_list);
		historyListView.setOnItemClickListener(this);
		optionHead = findViewById(R.id.seaerch_start_option_head);
		backButton2 = (ImageView) findViewById(R.id.btnSearchBackOff);
		headerView2 = findViewById(R.id.tvSearchHeaderview);
		shadeView = findViewById(R.id.search_start_shade);
		optionView = findViewById(R.id.search_start_option);
		shadeView.setOnClickListener(this);
		closeView = findViewById(R.id.search_view_close);
		closeView.setOnClickListener(this);
		commentBox = (ViewGroup) findViewById(R.id.search_comment_box);
		titleView2 = findViewById(R.id.tvHeaderTitle);
		rightHeaderText = (TextView) findViewById(R.id.tv_SearchheadRight);
		clearHistoryText = (TextView) findViewById(R.id.search_start_view_history_clear);
		searchEdit = (ClearEditText) findViewById(R.id.include_search_content);
		positionView = findViewById(R.id.search_view_position);
		commentView = findViewById(R.id.search_view_comment);
		notFoundView = findViewById(R.id.search_nofound_view);
		foundView = findViewById(R.id.search_found_view);
		searchEdit.setHint("输入城市名加地名 如：广州万达");
		noticeArrow = (ImageView) findViewById(R.id.notice_up_arrow);
		noticeView = findViewById(R.id.notice_up_view);
		noticeContent = (TextView) findViewById(R.id.notice_up_content);
		newFirstView = findViewById(R.id.travel_newfirst);
		hideView = findViewById(R.id.travel_hide_view);
		newFirstView.setOnClickListener(this);
		hideView.getBackground().setAlpha(180);
		// The guide overlay is shown on the first launch only. The flag is written as false at
		// once with commit, so a crash during the animation still counts as shown.
		final boolean first = sharedPrefs.getBoolean("search_newfirst", true);
		if (first) {
			showViews(newFirstView);
			sharedPrefs.edit().putBoolean("search_newfirst", false).commit();
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			newFirstView.startAnimation(anim);

		} else {
			hideViews(newFirstView);
		}

		// A destination with a name but no district is treated as plain typed text: it is put back
		// in the box with the keyboard open and the cursor at its end. Every other case, including
		// no destination at all, shows the city notice instead.
		if (destPlace != null) {
			if (CodecUtil.isNullOrEmpty(destPlace.getName())) {
				showNoticeTip();
			} else {
				if (CodecUtil.isNullOrEmpty(destPlace.getDistrict())) {
					if (!CodecUtil.isNullOrEmpty(destPlace.getName())) {
						searchEdit.setText(destPlace.getName());
						searchEdit.showKeyboard();
						searchEdit.setSelection(destPlace.getName()
								.length());
					}
				} else {
					showNoticeTip();
				}
			}
		} else {
			showNoticeTip();
		}
		hideViews(clearHistoryText);
		searchEdit.setOnKeyListener(keyListener);
		searchEdit.loadClearDrawable();
		// Focuses the input after 998 ms on a Timer thread. onDestroy cancels the timer in case
		// the activity closes first.
		keyboardTimer = new Timer();
		keyboardTimer.schedule(

		new InputFocusTask(this), 998);
		shadeView.getBackground().setAlpha(150);
		historyText = (TextView) findViewById(R.id.search_start_view_history_tv);
		inflater = getLayoutInflater();
		showViews(rightHeaderText);
		// Text containing "输入", as the hint does, is drawn grey, and anything else dark.
		String hit = CodecUtil.toString(searchEdit.getText());
		if (hit.contains("输入")) {
			searchEdit.setTextColor(Color.parseColor("#c1c1c1"));
		} else {
			searchEdit.setTextColor(Color.parseColor("#283c4f"));
		}
		tipAdapter = new TipAdapter();
		poiAdapter = new PoiAdapter();
		setClickListeners(backButton2, rightHeaderText,
				clearHistoryText, positionView, commentView);
		// onResume clears commentBox and rebuilds these rows, so the set built here is replaced
		// when the activity first resumes.
		refreshComments();
		historyListView.setOnTouchListener(this);
		refreshTitleBar();
		poiItemAdapter = new PoiItemAdapter();
		historyAdapter = new HistoryAdapter();
		// Loads the destination history. A null or empty result hides both the history header and
		// the clear link, and the list then gets no adapter from here.
		final List histories = trafficService.listSearchModes(false);
		if (histories == null || histories.size() <= 0) {
			hideViews(historyText, clearHistoryText);
		} else {
			historyModes = histories;
			showViews(clearHistoryText, historyText);
			historyAdapter.setData(historyModes);
			historyListView.setAdapter(historyAdapter);
		}
		searchEdit.addTextChangedListener(new SearchDestTextWatcher(this));
		handler = new Handler();
		// Runs the delayed task one second after creation. onDestroy removes it from the same
		// handler.
		hideNoticeTask = new SearchDelayRunnable(this);
		handler.postDelayed(
				hideNoticeTask, 1000);
	}

	/**
	 * Stops locating while in the background. onResume restarts it.
	 */
	@Override
	protected void onPause() {
		if (locationService != null && locationService.isStarted()) {
			locationService.stop();
		}
		super.onPause();
	}

	// 定位完成后更新“我的位置”
	static void updateLocation(SearchDestActivity activity, double longitude,
			double latitude, String name) {
		// Writes the new coordinates into the shared location object, so both places below take
		// its updated string as their address. It dereferences myLocationPlace, which only
		// onCreate's locating branch creates, and that branch is also where the location listener
		// is registered.
		activity.location.lng = longitude;
		activity.location.lat = latitude;
		activity.currentPlace.setName(name);
		activity.currentPlace.setAddress(activity.location.toString());
		activity.myLocationPlace.setName(name);
		activity.myLocationPlace.setAddress(activity.location.toString());
		// Registering the place here is what lets later selections plan a route even without a
		// start place from the intent.
		activity.placeMap.put("我的位置", activity.myLocationPlace);
	}

	@Override
	protected void onDestroy() {

		// Stops locating, drops the pending hide task and cancels the focus timer, so none of them
		// fires on a destroyed activity.
		super.onDestroy();
		if (locationService != null && locationService.isStarted()) {
			locationService.stop();
		}
		handler.removeCallbacks(hideNoticeTask);
		if (keyboardTimer != null) {
			keyboardTimer.cancel();
		}
	}

	/**
	 * City precedence is the service's current city, then the intent city, then localCity, then
	 * the last city. When all are empty, nothing is shown. Each branch posts a CityNoticeRunnable 6 *
	 * 1000 = 6000 ms later.
	 */
	void showNoticeTip() {
		if (!CodecUtil.isNullOrEmpty(accountService.getCurrentSelectCity())) {
			// 显示alert提示你是在哪个城市搜索 让用户修改
			showNoticeView();
			noticeContent.setText("当前在" + accountService.getCurrentSelectCity()
					+ "搜索，可输入城市名搜其他城市地点");
			noticeView.postDelayed(
					new CityNoticeRunnable(this), 6 * 1000);
		} else {
			if (!CodecUtil.isNullOrEmpty(city)) {
				showNoticeView();
				noticeContent.setText("当前在" + city + "搜索，可输入城市名搜其他城市地点");
				noticeView.postDelayed(
						new CityNoticeRunnable(this), 6 * 1000);
			} else if (!CodecUtil.isNullOrEmpty(localCity)) {
				showNoticeView();
				noticeContent.setText("当前在" + localCity + "搜索，可输入城市名搜其他城市地点");
				noticeView.postDelayed(
						new CityNoticeRunnable(this), 6 * 1000);
			} else if (!CodecUtil.isNullOrEmpty(accountService.getLastLocationCity())) {
				showNoticeView();
				noticeContent.setText("当前在" + accountService.getLastLocationCity()
						+ "搜索，可输入城市名搜其他城市地点");
				noticeView.postDelayed(
						new CityNoticeRunnable(this), 6 * 1000);
			}
		}
	}

	/**
	 * One fade-in animation object drives both the arrow and the notice body, so they appear
	 * together.
	 */
	final void showNoticeView() {
		showViews(noticeArrow, noticeView);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		noticeArrow.startAnimation(anim);
		noticeView.startAnimation(anim);
	}

	/**
	 * Hides the arrow and the body together. It is static so the delayed runnable can call it with
	 * the activity.
	 */
	static void hideNoticeView(SearchDestActivity activity) {
		hideViews(activity.noticeArrow, activity.noticeView);
	}

	private void setClickListeners(final View... views) {
		for (final View view : views) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * Shows a cancelable "加载中" progress task while searchPoi runs in the background. searchPoi
	 * only issues an asynchronous request, whose results arrive later through SearchPoiListener,
	 * so the returned true means only that the request was sent.
	 */
	final class SearchPoiTask extends ProgressTask {

		public SearchPoiTask(Activity activity) {
			super(activity, "加载中", true, true);
		}

		@Override
		protected Object doInBackground(Object... arg0) {
			searchPoi();
			return true;
		}

		@Override
		protected void onSuccess() {
		}

	}

	/**
	 * Synchronized on the activity, the same monitor startSearchThread uses. The city comes from
	 * the account's selected city, then city, then localCity, then the last located city. If all
	 * four are empty, poiQuery keeps whatever it held before: null on the first call, so no search
	 * starts, or the previous query otherwise.
	 */
	protected final synchronized void searchPoi() {
		if (!CodecUtil.isNullOrEmpty(accountService.getCurrentSelectCity())) {
			poiQuery = new PoiSearch.Query(searchText, "",
					accountService.getCurrentSelectCity());
		} else if (!CodecUtil.isNullOrEmpty(city)) {
			poiQuery = new PoiSearch.Query(searchText, "", city);
		} else if (!CodecUtil.isNullOrEmpty(localCity)) {
			poiQuery = new PoiSearch.Query(searchText, "", localCity);
		} else if (!CodecUtil.isNullOrEmpty(accountService.getLastLocationCity())) {
			poiQuery = new PoiSearch.Query(searchText, "",
					accountService.getLastLocationCity());

		}
		if (poiQuery != null) {
			// Asks for 30 results per page at pageNum. For example, after startSearch the request
			// is for page 0 with up to 30 POIs.
			poiQuery.setPageSize(30);
			poiQuery.setPageNum(pageNum);
			poiSearch = new PoiSearch(this, poiQuery);
			poiSearch.setOnPoiSearchListener(new SearchPoiListener(this));
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * The comment box is emptied before refreshComments adds rows again; without that, each resume
	 * would add another full set of shortcut rows.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		refreshTitleBar();
		commentBox.removeAllViews();
		refreshComments();
		if (this.locationService != null) {
			this.locationService.restart();
		}
	}

	/**
	 * Draws the white title field with a rounded background of radius 23 and colors the header
	 * with the user's color, falling back to #55c677. Color.parseColor throws
	 * IllegalArgumentException when a stored color string cannot be parsed.
	 */
	@SuppressWarnings("deprecation")
	private void refreshTitleBar() {
		titleView2.setBackgroundDrawable(new RoundedBackground("#FFFFFF",
				titleView2, 23, 23));
		if (CodecUtil.isNullOrEmpty(cityColor)) {
			headerView2.setBackgroundColor(Color.parseColor("#55c677"));
		} else {
			headerView2.setBackgroundColor(Color.parseColor(this.cityColor));
		}
	}

	// 按当前城市请求输入提示
	static void requestInputTips(SearchDestActivity activity, String keyword,
			boolean noResult) {
		// The listener gets the keyword and the noResult flag, so it knows whether the local POI
		// match found anything. City precedence here is the selected city, the intent city, then
		// the last located city, skipping localCity, and ends with an empty city string. An
		// AMapException is only printed, and no tips arrive in that case.
		Inputtips inputTips = new Inputtips(activity, new SearchTipsListener(
				activity, noResult, keyword));
		try {
			if (!CodecUtil.isNullOrEmpty(activity.accountService.getCurrentSelectCity())) {
				inputTips.requestInputtips(keyword,
						activity.accountService.getCurrentSelectCity());
			} else if (!CodecUtil.isNullOrEmpty(activity.city)) {
				inputTips.requestInputtips(keyword, activity.city);
			} else if (!CodecUtil.isNullOrEmpty(activity.accountService
					.getLastLocationCity())) {
				inputTips.requestInputtips(keyword,
						activity.accountService.getLastLocationCity());
			} else {
				inputTips.requestInputtips(keyword, "");
			}
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 13 with RESULT_OK means the saved places may have changed, so the shortcut rows
	 * are rebuilt. Other results are ignored, and super is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 13) && (resultCode == RESULT_OK)) {
			refreshComments();
		}
	}

	/**
	 * Builds the shortcut rows, and each row's tag decides what onClick does. With saved places
	 * present, the first three comment items become home, company and school rows: a matching type
	 * with a name gives the tag "t/i", which opens that place directly, and a matching type with
	 * no name gives a placeholder and a bare "t", which opens PoiSelectActivity. Type-3 places
	 * follow, then an add row tagged "3". Without saved places there are four fixed rows tagged 0
	 * to 3.
	 */
	private void refreshComments() {
		this.poiList = this.userPlaceService.getPois();
		this.commentList = this.userPlaceService.getCommentItems();
		List places = this.userPlaceService.getPois();
		if ((places != null) && (places.size() > 0)) {
			this.hasComments = true;
			// The loop bounds are commentList's size, and only indexes 0 to 2 produce rows. For
			// example, four comment items give three rows and the fourth is skipped.
			for (int i = 0; i < commentList.size(); i++) {
				CommentItemHolder holder = new CommentItemHolder();
				if (i == 0) {
					View child = this.inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = ((ImageView) child
							.findViewById(R.id.coment_list_item_icon));
					holder.placeView = ((TextView) child
							.findViewById(R.id.coment_list_item_place));
					holder.view = child
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = ((TextView) child
							.findViewById(R.id.coment_list_item_note));
					holder.contentView = ((TextView) child
							.findViewById(R.id.coment_list_item_content));
					if (((CommentItem) this.commentList.get(i)).getPoi()
							.getType() == 0) {
						if (!CodecUtil.isNullOrEmpty(((CommentItem) this.commentList
								.get(i)).getPoi().getName())) {
							hideViews(holder.noteView);
							holder.contentView.setText(((CommentItem) this.commentList
									.get(i)).getPoi().getName());
							holder.placeView.setText(((CommentItem) this.commentList
									.get(i)).getPoi().getAddress());
							holder.view.setTag(CodecUtil.toString(new StringBuilder(
									String.valueOf("0")).append("/").append(i)
									.toString()));
						} else {
							holder.placeView.setText("家");
							holder.view.setTag(CodecUtil.toString("0"));
						}
					}
					holder.iconView
							.setBackgroundResource(R.drawable.home_small);
					holder.view.setOnClickListener(this);
					commentViews.put(Integer.valueOf(i), holder);
					commentBox.addView(child);
				} else if (i == 1) {
					View child = this.inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = ((ImageView) child
							.findViewById(R.id.coment_list_item_icon));
					holder.placeView = ((TextView) child
							.findViewById(R.id.coment_list_item_place));
					holder.view = child
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = ((TextView) child
							.findViewById(R.id.coment_list_item_note));
					holder.contentView = ((TextView) child
							.findViewById(R.id.coment_list_item_content));
					if (((CommentItem) this.commentList.get(i)).getPoi()
							.getType() == 1) {
						if (!CodecUtil.isNullOrEmpty(((CommentItem) this.commentList
								.get(i)).getPoi().getName())) {
							hideViews(holder.noteView);
							holder.contentView.setText(((CommentItem) this.commentList
									.get(i)).getPoi().getName());
							holder.placeView.setText(((CommentItem) this.commentList
									.get(i)).getPoi().getAddress());
							holder.view.setTag(CodecUtil.toString(new StringBuilder(
									String.valueOf("1")).append("/").append(i)
									.toString()));
						} else {
							holder.placeView.setText("公司");
							holder.view.setTag(CodecUtil.toString("1"));
						}
					}
					holder.iconView
							.setBackgroundResource(R.drawable.company_small);
					holder.view.setOnClickListener(this);
					commentViews.put(Integer.valueOf(i), holder);
					commentBox.addView(child);
				} else if (i == 2) {
					View child = this.inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = ((ImageView) child
							.findViewById(R.id.coment_list_item_icon));
					holder.placeView = ((TextView) child
							.findViewById(R.id.coment_list_item_place));
					holder.view = child
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = ((TextView) child
							.findViewById(R.id.coment_list_item_note));
					holder.contentView = ((TextView) child
							.findViewById(R.id.coment_list_item_content));
					if (((CommentItem) this.commentList.get(i)).getPoi()
							.getType() == 2) {
						if (!CodecUtil.isNullOrEmpty(((CommentItem) this.commentList
								.get(i)).getPoi().getName())) {
							hideViews(holder.noteView);
							holder.contentView.setText(((CommentItem) this.commentList
									.get(i)).getPoi().getName());
							holder.placeView.setText(((CommentItem) this.commentList
									.get(i)).getPoi().getAddress());
							holder.view.setTag(CodecUtil.toString(new StringBuilder(
									String.valueOf("2")).append("/").append(i)
									.toString()));
						} else {
							holder.placeView.setText("学校");
							holder.view.setTag(CodecUtil.toString("2"));
						}
					}
					holder.iconView
							.setBackgroundResource(R.drawable.school_small);
					holder.view.setOnClickListener(this);
					commentViews.put(Integer.valueOf(i), holder);
					commentBox.addView(child);
				}
			}
			// Only entries of type 3 get a row, tagged "3/" plus their index in poiList. For
			// example, poiList with types [0, 3] gives a single row tagged "3/1".
			for (int i = 0; i < this.poiList.size(); i++) {
				CommentItemHolder holder = new CommentItemHolder();
				if (((Poi) this.poiList.get(i)).getType() == 3) {
					View child = this.inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = ((ImageView) child
							.findViewById(R.id.coment_list_item_icon));
					holder.placeView = ((TextView) child
							.findViewById(R.id.coment_list_item_place));
					holder.view = child
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = ((TextView) child
							.findViewById(R.id.coment_list_item_note));
					holder.contentView = ((TextView) child
							.findViewById(R.id.coment_list_item_content));
					holder.iconView
							.setBackgroundResource(R.drawable.mememe_small);
					holder.view.setOnClickListener(this);
					holder.view.setTag(new StringBuilder("3/").append(i)
							.toString());
					hideViews(holder.noteView);
					holder.contentView
							.setText(((Poi) this.poiList.get(i)).getName());
					holder.placeView.setText(((Poi) this.poiList.get(i))
							.getAddress());
					commentViews.put(Integer.valueOf(i), holder);
					commentBox.addView(child);
					hideViews(holder.noteView);
				}
			}
			// The final add row is tagged "3" with no index, so onClick sends it to
			// PoiSelectActivity with type 3.
			CommentItemHolder holder = new CommentItemHolder();
			View child = this.inflater.inflate(
					R.layout.comment_list_item_view, commentBox, false);
			holder.iconView = ((ImageView) child
					.findViewById(R.id.coment_list_item_icon));
			holder.placeView = ((TextView) child
					.findViewById(R.id.coment_list_item_place));
			holder.view = child.findViewById(R.id.comment_complace_item_view);
			holder.noteView = ((TextView) child
					.findViewById(R.id.coment_list_item_note));
			holder.contentView = ((TextView) child
					.findViewById(R.id.coment_list_item_content));
			hideViews(holder.noteView);
			holder.iconView.setBackgroundResource(R.drawable.place_plus);
			holder.view.setOnClickListener(this);
			holder.view.setTag("3");
			commentBox.addView(child);
		} else {
			// Without saved places, each row only opens PoiSelectActivity for its type, because
			// onClick checks hasComments before parsing an index.
			this.hasComments = false;
			for (int i = 0; i < 4; i++) {
				CommentItemHolder holder = new CommentItemHolder();
				if (i == 0) {
					View child = this.inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = ((ImageView) child
							.findViewById(R.id.coment_list_item_icon));
					holder.placeView = ((TextView) child
							.findViewById(R.id.coment_list_item_place));
					holder.view = child
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = ((TextView) child
							.findViewById(R.id.coment_list_item_note));
					holder.contentView = ((TextView) child
							.findViewById(R.id.coment_list_item_content));
					holder.view.setTag(CodecUtil.toString(Integer.valueOf(0)));
					holder.iconView
							.setBackgroundResource(R.drawable.home_small);
					holder.placeView.setText("家");
					holder.view.setOnClickListener(this);
					commentViews.put(Integer.valueOf(0), holder);
					commentBox.addView(child);
				} else if (i == 1) {
					View child = this.inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = ((ImageView) child
							.findViewById(R.id.coment_list_item_icon));
					holder.placeView = ((TextView) child
							.findViewById(R.id.coment_list_item_place));
					holder.view = child
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = ((TextView) child
							.findViewById(R.id.coment_list_item_note));
					holder.contentView = ((TextView) child
							.findViewById(R.id.coment_list_item_content));
					holder.view.setTag(CodecUtil.toString(Integer.valueOf(1)));
					holder.iconView
							.setBackgroundResource(R.drawable.company_small);
					holder.placeView.setText("公司");
					holder.view.setOnClickListener(this);
					commentViews.put(Integer.valueOf(1), holder);
					commentBox.addView(child);
				} else if (i == 2) {
					View child = this.inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = ((ImageView) child
							.findViewById(R.id.coment_list_item_icon));
					holder.placeView = ((TextView) child
							.findViewById(R.id.coment_list_item_place));
					holder.view = child
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = ((TextView) child
							.findViewById(R.id.coment_list_item_note));
					holder.contentView = ((TextView) child
							.findViewById(R.id.coment_list_item_content));
					holder.view.setTag(CodecUtil.toString(Integer.valueOf(2)));
					holder.iconView
							.setBackgroundResource(R.drawable.school_small);
					holder.placeView.setText("学校");
					holder.view.setOnClickListener(this);
					commentViews.put(Integer.valueOf(2), holder);
					commentBox.addView(child);
				} else {
					View child = this.inflater.inflate(
							R.layout.comment_list_item_view, commentBox, false);
					holder.iconView = ((ImageView) child
							.findViewById(R.id.coment_list_item_icon));
					holder.placeView = ((TextView) child
							.findViewById(R.id.coment_list_item_place));
					holder.view = child
							.findViewById(R.id.comment_complace_item_view);
					holder.noteView = ((TextView) child
							.findViewById(R.id.coment_list_item_note));
					holder.contentView = ((TextView) child
							.findViewById(R.id.coment_list_item_content));
					hideViews(holder.noteView);
					holder.view.setTag(CodecUtil
							.toString(Integer.valueOf(3)));
					holder.iconView
							.setBackgroundResource(R.drawable.place_plus);
					holder.view.setOnClickListener(this);
					commentViews.put(Integer.valueOf(3), holder);
					commentBox.addView(child);
				}
			}
		}
	}

	/**
	 * Dispatches by view identity, and shortcut rows by their shared layout id. After a place is
	 * chosen, the same rule runs throughout: with a start place or a located "my position", and no
	 * fromList flag, it goes to navigateToPlan; otherwise it is returned under result 114 with key
	 * "extra_value".
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (v == backButton2) {
			onBackPressed();
		} else if (v == this.newFirstView) {
			hideViews(newFirstView);
			Animation anim = AnimationUtils
					.loadAnimation(this, R.anim.fade_out);
			newFirstView.startAnimation(anim);
		} else if (viewId == R.id.comment_complace_item_view) {
			if (this.hasComments) {
				String tag = (String) v.getTag();
				int type;
				int index;
				// A tag "t/i" yields type t and list index i; a bare tag gives index -1. For
				// example, "3/2" means poiList entry 2, and "1" means open the picker for type 1.
				if (tag.contains("/")) {
					String[] values = tag.split("/");
					type = CodecUtil.decodeInt(values[0]);
					index = CodecUtil.decodeInt(values[1]);
				} else {
					type = CodecUtil.decodeInt(tag);
					index = -1;
				}
				if (index != -1) {
					if (type == 3) {
						// Type 3 rows index poiList, and every other type indexes commentList,
						// matching how refreshComments built the tags.
						Poi poi = (Poi) this.poiList.get(index);
						// A usable point gives the place its coordinates as the address and the
						// poi's address as the district. The point is also kept in pendingPoint so
						// that SaveModeTask can resolve a city from it.
						if ((poi.getPoint() != null)
								&& (!poi.getPoint().isInvalid())) {
							searchEdit.setText(poi.getName());
							TrafficPlace place = new TrafficPlace(poi
									.getPoint().toString(), poi.getName());
							place.setDistrict(poi.getAddress());
							pendingPoint = poi.getPoint();
							// History entries are looked up by district when there is one,
							// otherwise by name. A null lookup result means nothing is saved.
							String key;
							if (!CodecUtil.isNullOrEmpty(place.getDistrict())) {
								key = place.getDistrict();
							} else {
								key = place.getName();
							}
							SearchMode mode = trafficService.getSearchMode(false, key);
							if (mode != null) {
								mode.setName(place.getName());
								mode.setAddress(place.getAddress());
								mode.setDistrict(place.getDistrict());
								new SaveModeTask(this)
										.execute(new SearchMode[] { mode });
							}
							if ((startPlace != null || placeMap.get("我的位置") != null)
									&& !fromList) {
								navigateToPlan(place);

							} else {
								Intent intent = new Intent();
								intent.putExtra("extra_value", place);
								setResult(114, intent);
								finish();
								applyBackTransition();

							}
						} else {
							// Without a usable point, the place carries only a name and an empty
							// address.
							searchEdit.setText(poi.getName());
							TrafficPlace place = new TrafficPlace("",
									poi.getName());
							if ((startPlace != null || placeMap.get("我的位置") != null)
									&& !fromList) {
								navigateToPlan(place);

							} else {
								Intent intent = new Intent();
								intent.putExtra("extra_value", place);
								setResult(114, intent);
								finish();
								applyBackTransition();
							}
						}
					} else {
						Poi poi = ((CommentItem) this.commentList.get(index))
								.getPoi();
						if ((poi.getPoint() != null)
								&& (!poi.getPoint().isInvalid())) {
							searchEdit.setText(poi.getName());
							TrafficPlace place = new TrafficPlace(poi
									.getPoint().toString(), poi.getName());
							place.setDistrict(poi.getAddress());
							pendingPoint = poi.getPoint();
							String key;
							if (!CodecUtil.isNullOrEmpty(place.getDistrict())) {
								key = place.getDistrict();
							} else {
								key = place.getName();
							}
							SearchMode mode = trafficService.getSearchMode(false, key);
							if (mode != null) {
								mode.setName(place.getName());
								mode.setDistrict(place.getDistrict());
								mode.setAddress(place.getAddress());
								new SaveModeTask(this)
										.execute(new SearchMode[] { mode });
							}
							if ((startPlace != null || placeMap.get("我的位置") != null)
									&& !fromList) {
								navigateToPlan(place);

							} else {
								Intent intent = new Intent();
								intent.putExtra("extra_value", place);
								setResult(114, intent);
								finish();
								applyBackTransition();
							}
						} else {
							searchEdit.setText(poi.getName());
							TrafficPlace place = new TrafficPlace("",
									poi.getName());
							if ((startPlace != null || placeMap.get("我的位置") != null)
									&& !fromList) {
								navigateToPlan(place);

							} else {
								Intent intent = new Intent();
								intent.putExtra("extra_value", place);
								setResult(114, intent);
								finish();
								applyBackTransition();
							}
						}
					}
				} else {
					// No index means the row is a placeholder, so the user picks a place of this
					// type in PoiSelectActivity, with the intent city passed as "message".
					Intent intent = new Intent(this, PoiSelectActivity.class);
					intent.putExtra("extra_value", type);
					intent.putExtra("message", city);
					startActivity(intent);
				}
			} else {
				// Without saved places the index part of a tag is ignored, and every row opens the
				// picker.
				String tag = (String) v.getTag();
				int type;
				if (tag.contains("/")) {
					String[] values = tag.split("/");
					type = CodecUtil.decodeInt(values[0]);
				} else {
					type = CodecUtil.decodeInt(tag);
				}
				Intent intent = new Intent(this, PoiSelectActivity.class);
				intent.putExtra("extra_value", type);
				intent.putExtra("message", city);
				startActivity(intent);
			}
		} else if (v == this.rightHeaderText) {
			startSearch();
		} else if (v == clearHistoryText) {
			// Id 3 is DIALOG_CLEAR_HISTORY, which onCreateDialog handles.
			showDialog(3);
		} else if (v == shadeView) {
			// The shade click toggles the option panel and the shade independently, each to the
			// opposite of its current visibility.
			if (optionView.isShown()) {
				hideViews(optionView);
			} else {
				showViews(optionView);
			}
			if (shadeView.isShown()) {
				hideViews(shadeView);
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.fade_out);
				shadeView.startAnimation(anim);
			} else {
				showViews(shadeView);
				Animation anim = AnimationUtils
						.loadAnimation(this, R.anim.fade_in);
				shadeView.startAnimation(anim);
			}
		} else if (v == positionView) {
			// Pins the account's selected city to the intent city, or else localCity, before using
			// the current position.
			if (!CodecUtil.isNullOrEmpty(city)) {
				accountService.setCurrentSelectCity(city);
			} else if (!CodecUtil.isNullOrEmpty(localCity)) {
				accountService.setCurrentSelectCity(localCity);
			}
			// A current place with no address or no name means locating has not finished yet. The
			// user is told, and locating is restarted instead of using the incomplete place.
			if ((this.currentPlace != null)
					&& (CodecUtil.isNullOrEmpty(this.currentPlace.getAddress()) || CodecUtil
							.isNullOrEmpty(this.currentPlace.getName()))) {
				AppUtils.toast(this, "哎呀，定位有点慢喔，请输入目的地查询", 0);
				if (locationService != null) {
					locationService.restart();
				}
			} else {
				String key;
				if (!CodecUtil.isNullOrEmpty(currentPlace.getDistrict())) {
					key = currentPlace.getDistrict();
				} else {
					key = currentPlace.getName();
				}
				SearchMode mode = trafficService.getSearchMode(false, key);
				if (mode != null) {
					mode.setName(currentPlace.getName());
					mode.setAddress(currentPlace.getAddress());
					// The stored history entry is marked with the district "我的位置" so it can be
					// recognised as the current-position entry.
					mode.setDistrict("我的位置");
					new SaveModeTask(this)
							.execute(new SearchMode[] { mode });
				}
				if ((startPlace != null || placeMap.get("我的位置") != null)
						&& !fromList) {
					navigateToPlan(this.currentPlace);

				} else {
					Intent intent = new Intent();
					intent.putExtra("extra_value", this.currentPlace);
					setResult(114, intent);
					finish();
					applyBackTransition();
				}
			}
		} else if (v == commentView) {
			showViews(optionView);
			showViews(shadeView);
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			shadeView.startAnimation(anim);
			// The option panel's follow-up runs 200 ms later on a fresh Timer, after the shade's
			// fade-in has started.
			new Timer().schedule(new OptionShowTask(this), 200);
		} else if (v == closeView) {
			hideViews(optionView);
			hideViews(shadeView);
			Animation anim = AnimationUtils
					.loadAnimation(this, R.anim.fade_out);
			shadeView.startAnimation(anim);
		}
	}

	/**
	 * Reads the box. An empty entry shakes the field with its hint as the message. Otherwise it
	 * resets paging, resolves a city in the background when neither a selected city nor an intent
	 * city exists, and starts the POI search.
	 */
	final void startSearch() {
		keyword = AppUtils.toText(searchEdit.getEditableText());
		if (CodecUtil.isNullOrEmpty(keyword)) {
			searchEdit.shakeWithMessage(CodecUtil.toString(searchEdit.getHint()));
		} else {
			hideViews(clearHistoryText);
			pageNum = 0;
			if ((CodecUtil.isNullOrEmpty(accountService.getCurrentSelectCity()))
					&& (CodecUtil.isNullOrEmpty(city))) {
				// The city is looked up from the destination's address when there is a
				// destination, otherwise from the current position's string. A destination with an
				// empty address gets no lookup.
				if (destPlace != null) {
					if (!CodecUtil.isNullOrEmpty(destPlace.getAddress())) {
						new GeocodeTask(this).execute(new String[] { destPlace
								.getAddress() });
					}
				} else {
					new GeocodeTask(this).execute(new String[] { this.location
							.toString() });
				}
			}
			searchText = keyword;
			// searchText is read from the box a second time, so the search uses the raw editable
			// text rather than the AppUtils conversion stored in keyword.
			searchText = searchEdit.getEditableText().toString();
			if (!"".equals(searchText)) {
				new SearchPoiTask(this).execute(new String[0]);
			}
		}
	}

	// 清空历史
	private static final int DIALOG_CLEAR_HISTORY = 0x3;
	// 开启定位权限
	private static final int DIALOG_GOTO_SETTINGS = 0x4;
	// 开启系统网络
	private static final int DIALOG_NET_STATUS = 0x5;

	/**
	 * Each dialog is built and shown directly through MessageDialogBuilder, and the method then
	 * returns the superclass result for that id.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_CLEAR_HISTORY) {
			new MessageDialogBuilder(this)
					.create()
					.setTitle("请选择操作")
					.showTitle()
					.showMessage()
					.setMessage("您要清除历史数据吗？")
					.setPositiveButton("确定", new ClearHistoryListener(
							this))
					.setNegativeButton("取消", new ClearHistoryCancelListener(this))
					.show();
		} else if (id == DIALOG_GOTO_SETTINGS) {
			new MessageDialogBuilder(this)
					.create()
					.setTitle("进入“定位权限”允许“示例出行”的定位请求")
					.showTitle()
					.showMessage()
					.setMessage("示例出行需要开启“定位服务”和获得“定位权限”的授权才能提供准确的乘车路线，现在去打开吗？")
					.setMessageColor("#283c4f")
					.setTitleColor("#283c4f")
					.showPositiveButton()
					.showNegativeButton()
					.setPositiveColor("#55c677")
					.setNegativeColor("#7d8488")
					.setPositiveButton("去设置", new LocationSettingListener(
							this))
					.setNegativeButton("取消", new LocationCancelListener(
							this)).show();
		} else if (id == DIALOG_NET_STATUS) {
			new MessageDialogBuilder(this)
					.create()
					.setTitle("请检查网络状态")
					.showTitle()
					.showMessage()
					.setMessage("抱歉亲，检测到网络状态不佳，无法提供相应的查询服务，现在去检查手机网络状态吗？")
					.setMessageColor("#283c4f")
					.setTitleColor("#283c4f")
					.showPositiveButton()
					.showNegativeButton()
					.setPositiveColor("#55c677")
					.setNegativeColor("#7d8488")
					.setPositiveButton("去检查", new NetworkSettingListener(
							this))
					.setNegativeButton("知道了",
							new NetworkCancelListener(this)).show();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Closes with result code 14 and the back transition without calling super.
	 */
	@Override
	public void onBackPressed() {
		setResult(14);
		finish();
		applyBackTransition();
	}

	// 将未清除的历史记录全部标记为已清除
	static void clearHistory(SearchDestActivity activity) {
		// No mapper for SearchMode means nothing is cleared.
		SqliteTable persister = (SqliteTable) activity.appContainer.getMapper(SearchMode.class);
		if (persister != null) {
			PagedIterator result = persister.query("clear=0 ORDER BY timestamp DESC");
			// All matching rows are read into memory and the cursor is closed before any row is
			// changed, so the updates below do not run while the query is still open.
			List list = AbstractPagedIterator.takeItems(result, Integer.MAX_VALUE);
			CursorList.closeQuietly(result);
			for (SearchMode mode : (List<SearchMode>) list) {
				// The table also holds the start history (kind 1), which stays.
				if (mode != null && mode.getKind() == 2) {
					// The flag is set and written back, and the row stays in the table.
					mode.markFlagged();
					mode.refresh();
					mode.flush();
				}
			}
		}
	}

	/**
	 * True only for text that parses as zero after trimming. For example, " 0.0" gives true,
	 * "113.2" gives false, and non-numeric text such as "" gives false through the caught
	 * NumberFormatException.
	 */
	private static boolean isZeroCoordinate(String value) {
		try {
			return Double.parseDouble(value.trim()) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * The start is the intent's start place, else the located "我的位置" place. The last path saves
	 * the history entries for both ends synchronously, broadcasts "dest_action" with the
	 * destination, opens PlanListActivity with START, DEST and CITY, and finishes. A null
	 * destination with a valid start does nothing.
	 */
	private void navigateToPlan(TrafficPlace dest) {
		Intent intwnt = new Intent(this, PlanListActivity.class);
		TrafficPlace start;
		if (startPlace != null) {
			start = startPlace;
		} else {
			start = (TrafficPlace) placeMap.get("我的位置");
		}

		// With no start place, or one whose longitude is still 0, the destination is handed back to
		// the caller under result 113 with key "destvo".
		if (start == null || isZeroCoordinate(start.getAddress().split(",")[0])) {
			Intent intent = new Intent();
			intent.putExtra("destvo", dest);
			finishWithResult(113, intent);
			finish();
			applyBackTransition();
			return;
		}
		// The same district or the same non-empty name at both ends counts as one place. The user
		// is told, and the destination goes back under result 113 instead of planning a route.
		if (dest != null) {
			if (!CodecUtil.isNullOrEmpty(start.getDistrict())
					&& !CodecUtil.isNullOrEmpty(dest.getDistrict())
					&& start.getDistrict().equals(
							dest.getDistrict())) {
				AppUtils.toast(SearchDestActivity.this,
						"出发地和目的地相同了..", 0);
				Intent intent = new Intent();
				intent.putExtra("destvo", dest);
				finishWithResult(113, intent);
				finish();
				applyBackTransition();
			} else {
				if (!CodecUtil.isNullOrEmpty(start.getName())
						&& !CodecUtil.isNullOrEmpty(dest.getName())
						&& start.getName()
								.equals(dest.getName())) {
					AppUtils.toast(SearchDestActivity.this,
							"出发地和目的地相同了..", 0);
					Intent intent = new Intent();
					intent.putExtra("destvo", dest);
					finishWithResult(113, intent);
					finish();
					applyBackTransition();
				} else {
					intwnt.putExtra("START", start);
					intwnt.putExtra("DEST", dest);
					intwnt.putExtra("CITY", city);
					// The district is overwritten only with "我的位置", so a stored entry keeps its
					// own district unless this end is the current position.
					if (!CodecUtil.isNullOrEmpty(start.getName())) {
						String key = null;
						if (!CodecUtil.isNullOrEmpty(start.getDistrict()))
							key = start.getDistrict();
						else {
							key = start.getName();
						}
						SearchMode mode = trafficService.getSearchMode(false, key);
						if (mode != null) {
							mode.setName(start.getName());
							mode.setAddress(start.getAddress());
							if ("我的位置".equals(start.getDistrict()))
								mode.setDistrict(start.getDistrict());
							mode.refresh();
							mode.flush();
						}
					}
					if (!CodecUtil.isNullOrEmpty(dest.getName())) {
						String key = null;
						if (!CodecUtil.isNullOrEmpty(dest.getDistrict())) {
							key = dest.getDistrict();
						} else {
							key = dest.getName();
						}
						SearchMode mode = trafficService.getSearchMode(false, key);
						if (mode != null) {
							mode.setName(dest.getName());
							mode.setAddress(dest.getAddress());
							if ("我的位置".equals(dest.getDistrict()))
								mode.setDistrict(dest.getDistrict());
							mode.refresh();
							mode.flush();
						}
					}
					Intent broadcast = new Intent();
					broadcast.setAction("dest_action");
					broadcast.putExtra("object", dest);
					sendBroadcast(broadcast);

					startActivity(intwnt);
					finish();
					applyForwardTransition();
				}
			}
		}
	}

	/**
	 * getItem only decides which of the four kinds was clicked. The data is then read again by
	 * position from the matching activity list (poiItems, historyModes, tips or pois), which is
	 * the list that adapter shows as long as setData was used.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = ((Adapter) parent.getAdapter()).getItem(position);
		if (obj instanceof PoiItem) {
			PoiItem poiItem = (PoiItem) this.poiItems.get(position);
			LatLonPoint point = poiItem.getLatLonPoint();
			// A search result without coordinates is ignored.
			if (point != null) {
				double latitude = point.getLatitude();
				double longitude = point.getLongitude();
				String title = poiItem.getTitle();
				pendingPoint = new Place(longitude, latitude, 9998);
				TrafficPlace place = new TrafficPlace(pendingPoint.toString(),
						title);
				String key = place.getName();
				// History for a search result is keyed by its title alone. It is flushed here, and
				// SaveModeTask is then started to fill in the city from pendingPoint.
				SearchMode mode = trafficService.getSearchMode(false, key);
				if (mode != null) {
					mode.setName(place.getName());
					mode.setAddress(place.getAddress());
					mode.refresh();
					mode.flush();
					new SaveModeTask(this)
							.execute(new SearchMode[] { mode });
				}
				if ((startPlace != null || placeMap.get("我的位置") != null)
						&& !fromList) {
					navigateToPlan(place);
				} else {
					Intent intent = new Intent();
					intent.putExtra("destvo", place);
					finishWithResult(113, intent);
					finish();
					applyBackTransition();
				}
			}
		} else if (obj instanceof SearchMode) {
			SearchMode mode = (SearchMode) this.historyModes
					.get(position);
			// History entries keep their coordinates in the address. That address is also placed
			// in pendingCity for the next SaveModeTask, and it is used ahead of any pendingPoint.
			String key = mode.getAddress();
			String modeName = mode.getName();
			pendingCity = key;
			accountService.setCurrentSelectCity(mode.getCity());
			TrafficPlace place = new TrafficPlace(key, modeName);
			if ((startPlace != null || placeMap.get("我的位置") != null)
					&& !fromList) {
				navigateToPlan(place);
			} else {
				// Only the return path copies the stored district. The result goes back under code
				// 123 with key "destMode" instead of 113.
				place.setDistrict(mode.getDistrict());
				Intent intent = new Intent();
				intent.putExtra("destMode", place);
				setResult(123, intent);
				finish();
				applyBackTransition();
			}
		} else if (obj instanceof Tip) {
			final Tip tip = (Tip) this.tips.get(position);
			LatLonPoint point = tip.getPoint();
			if (point != null) {
				double latitude = point.getLatitude();
				double longitude = point.getLongitude();
				String tipName = tip.getName();
				pendingPoint = new Place(longitude, latitude, 9998);
				TrafficPlace place = new TrafficPlace(pendingPoint.toString(),
						tipName);
				String key = place.getName();
				SearchMode mode = trafficService.getSearchMode(false, key);
				if (mode != null) {
					mode.setName(place.getName());
					mode.setAddress(place.getAddress());
					mode.refresh();
					mode.flush();
					new SaveModeTask(this)
							.execute(new SearchMode[] { mode });
				}
				if ((startPlace != null || placeMap.get("我的位置") != null)
						&& !fromList) {
					navigateToPlan(place);
				} else {
					Intent intent = new Intent();
					intent.putExtra("destvo", place);
					finishWithResult(113, intent);
					finish();
					applyBackTransition();
				}
			}
		} else if (obj instanceof Poi) {
			// A local POI's address becomes its key id, and the name falls back to the city when
			// the POI has no name.
			Poi poi = (Poi) pois.get(position);
			pendingPoint = poi.getPoint();
			String code = poi.getKey().getId();
			String name;
			if (!CodecUtil.isNullOrEmpty(poi.getName())) {
				name = poi.getName();
			} else {
				name = poi.getCity();
			}
			TrafficPlace place = new TrafficPlace(code, name);
			place.setDistrict(poi.getAddress());
			String key;
			if (!CodecUtil.isNullOrEmpty(place.getDistrict())) {
				key = place.getDistrict();
			} else {
				key = place.getName();
			}
			SearchMode mode = trafficService.getSearchMode(false, key);
			if (mode != null) {
				mode.setName(place.getName());
				mode.setAddress(place.getAddress());
				mode.refresh();
				mode.flush();
			}
			// A POI that carries a city sets the selected city directly. Only a POI without one
			// starts SaveModeTask to resolve it from pendingPoint.
			if (!CodecUtil.isNullOrEmpty(poi.getCity()))
				accountService.setCurrentSelectCity(poi.getCity());
			else if (mode != null)
				new SaveModeTask(this)
						.execute(new SearchMode[] { mode });
			if ((startPlace != null || placeMap.get("我的位置") != null)
					&& !fromList) {
				navigateToPlan(place);
			} else {

				Intent intent = new Intent();
				intent.putExtra("destvo", place);
				finishWithResult(113, intent);
				finish();
				applyBackTransition();
			}
		}

	}

	/**
	 * Any touch on the history list posts TouchRunnable to the UI thread, and any Throwable from
	 * posting is swallowed. Returning false leaves the touch unconsumed, so the list still scrolls
	 * and receives clicks.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			runOnUiThread(new TouchRunnable(this));
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Persists the city of a chosen place in the background. The argument array must be a
	 * SearchMode[] whose first element is the entry to update.
	 */
	final class SaveModeTask extends ProgressTask {
		SearchMode mode;

		public SaveModeTask(Activity activity) {
			super(activity);
		}

		@Override
		protected Object doInBackground(Object... args) {
			this.mode = ((SearchMode[]) args)[0];
			// pendingCity wins over pendingPoint, and the value used is cleared. With neither set,
			// the lookup runs on "".
			String cityString = "";
			if (!CodecUtil.isNullOrEmpty(pendingCity)) {
				cityString = pendingCity;
				pendingCity = "";
			} else if (pendingPoint != null) {
				cityString = pendingPoint.toString();
				pendingPoint = null;
			}
			CityEntry city = trafficService.getLocateCity(cityString);
			// An unresolved city leaves both the entry and the selected city unchanged.
			if (city != null) {
				String name = city.getName();
				accountService.setCurrentSelectCity(name);
				mode.setCity(name);
				mode.refresh();
				mode.flush();
			}
			return true;
		}

		@Override
		protected void onSuccess() {
		}
	}

	/**
	 * Views of one shortcut row; view is the clickable part that carries the tag.
	 */
	final class CommentItemHolder {
		TextView noteView;
		ImageView iconView;
		TextView placeView;
		TextView contentView;
		View view;

		CommentItemHolder() {
		}
	}

	/**
	 * Shows the AMap search results stored in the activity's poiItems, recycling item views
	 * through a holder kept in the view tag.
	 */
	final class PoiItemAdapter extends BaseAdapter {
		LayoutInflater inflater = SearchDestActivity.this.getLayoutInflater();

		final class PoiItemViewHolder {
			TextView nameView;
			TextView addressView;

			PoiItemViewHolder(View view) {
				nameView = (TextView) view.findViewById(R.id.search_tip_name);
				addressView = ((TextView) view
						.findViewById(R.id.search_tip_address));
			}
		}

		public PoiItemAdapter() {
		}

		public final void setData(List list) {
			poiItems = list;
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return poiItems.size();
		}

		@Override
		public final Object getItem(int position) {
			return poiItems.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			PoiItemViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_tip_item, null);
				holder = new PoiItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PoiItemViewHolder) convertView.getTag();
			}

			PoiItem retValue = (PoiItem) poiItems.get(position);
			holder.nameView.setText(retValue.getTitle());
			// The address line joins province, city and snippet without separators, skipping empty
			// parts. For example, "P", "C" and "" give "PC", and all empty hides the line.
			StringBuilder sb = new StringBuilder();
			if (!CodecUtil.isNullOrEmpty(retValue.getProvinceName())) {
				sb.append(retValue.getProvinceName());
			}
			if (!CodecUtil.isNullOrEmpty(retValue.getCityName())) {
				sb.append(retValue.getCityName());
			}
			if (!CodecUtil.isNullOrEmpty(retValue.getSnippet())) {
				sb.append(retValue.getSnippet());
			}
			if (!CodecUtil.isNullOrEmpty(sb.toString())) {
				showViews(holder.addressView);
				holder.addressView.setText(sb.toString());
			} else {
				hideViews(holder.addressView);
			}
			return convertView;
		}
	}

	/**
	 * Unlike the other adapters, this one keeps its own list reference. Because setData keeps the
	 * list it is given, clearData empties that same list, which in onCreate is historyModes.
	 */
	final class HistoryAdapter extends BaseAdapter {
		private List items = new ArrayList();
		LayoutInflater inflater = SearchDestActivity.this.getLayoutInflater();

		final class HistoryViewHolder {
			TextView contentView;

			HistoryViewHolder(View view) {
				contentView = (TextView) view
						.findViewById(R.id.search_history_list_item_content);
			}
		}

		public HistoryAdapter() {
		}

		public final void setData(List list) {
			items = list;
			notifyDataSetChanged();
		}

		public final void clearData() {
			items.clear();
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		@Override
		public final Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			HistoryViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.search_history_list_item, null);
				holder = new HistoryViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (HistoryViewHolder) convertView.getTag();
			}

			// A stored search mode keeps the name; the district is only the key it is stored under.
			String content = ((SearchMode) items.get(position)).getName();
			holder.contentView.setText(content);
			return convertView;
		}
	}

	/**
	 * Shows input tips from the activity's tips list, hiding the address line when a tip has no
	 * address.
	 */
	final class TipAdapter extends BaseAdapter {
		LayoutInflater inflater = SearchDestActivity.this.getLayoutInflater();

		final class TipViewHolder {
			TextView nameView;
			TextView addressView;

			TipViewHolder(final View view) {
				nameView = (TextView) view.findViewById(R.id.search_tip_name);
				addressView = ((TextView) view
						.findViewById(R.id.search_tip_address));
			}
		}

		public TipAdapter() {
		}

		public final void setData(List list) {
			tips = list;
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return tips.size();
		}

		@Override
		public final Object getItem(final int position) {
			return tips.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			TipViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_tip_item, null);
				holder = new TipViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (TipViewHolder) convertView.getTag();
			}

			Tip retValue = (Tip) tips.get(position);
			holder.nameView.setText(retValue.getName());
			if (!CodecUtil.isNullOrEmpty(retValue.getAddress())) {
				showViews(holder.addressView);
				holder.addressView.setText(retValue.getAddress());
			} else {
				hideViews(holder.addressView);
			}
			return convertView;
		}
	}

	/**
	 * Shows local POI matches from the activity's pois list. An empty name or address is shown as
	 * the POI's city instead.
	 */
	final class PoiAdapter extends BaseAdapter {
		LayoutInflater inflater = SearchDestActivity.this.getLayoutInflater();

		final class PoiViewHolder {
			TextView nameView;
			TextView addressView;
			View itemView;

			PoiViewHolder(final View view) {
				nameView = (TextView) view.findViewById(R.id.search_tip_name);
				addressView = ((TextView) view
						.findViewById(R.id.search_tip_address));
				itemView = view.findViewById(R.id.search_tip_view);
			}
		}

		public PoiAdapter() {
		}

		public final void setData(List list) {
			pois = list;
			notifyDataSetChanged();
		}

		@Override
		public final int getCount() {
			return pois.size();
		}

		@Override
		public final Object getItem(final int position) {
			return pois.get(position);
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			PoiViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_tip_item, null);
				holder = new PoiViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (PoiViewHolder) convertView.getTag();
			}

			// The guard leaves a recycled view unchanged when pois is null or empty.
			if ((pois != null) && (pois.size() > 0)) {
				Poi retValue = (Poi) pois.get(position);
				if (!CodecUtil.isNullOrEmpty(retValue.getName())) {
					holder.nameView.setText(retValue.getName());
				} else {
					holder.nameView.setText(retValue.getCity());
				}
				if (!CodecUtil.isNullOrEmpty(retValue.getAddress())) {
					holder.addressView.setText(retValue.getAddress());
				} else {
					holder.addressView.setText(retValue.getCity());
				}
			}
			return convertView;
		}
	}

	/**
	 * Suggests local POIs for one keyword and city. The setters and queryPois share this task's
	 * lock, so the background read sees a consistent pair.
	 */
	final class PoiSuggestTask extends ProgressTask {
		String cityName;
		String keyword;

		public PoiSuggestTask(final Activity activity) {
			super(activity);
		}

		@Override
		protected final Object doInBackground(final Object... args) {
			return queryPois();
		}

		/**
		 * Runs on the UI thread. Status 0 requests input tips with noResult false and shows the
		 * found list when it has entries. Status 1 or a null result requests tips with noResult
		 * true. Any other status stores the POIs and stops.
		 */
		@Override
		protected final void onProgressUpdate(Object... values) {
			if (this != currentSuggestTask) {
				return;
			}
			final PoiResultHolder[] resultHolders = (PoiResultHolder[]) values;
			final PoiResultHolder resultHolder = resultHolders[0];
			SearchResult result = resultHolder.getResult();
			String inputTipString = keyword;
			if (result != null) {
				// pois is replaced before the status is checked, so even an unshown result changes
				// what PoiAdapter and onItemClick read.
				pois = result.getPois();
				int status = result.getStatus();
				if (status == 0) {
					requestInputTips(SearchDestActivity.this, inputTipString, false);
					if ((pois != null) && (pois.size() > 0)) {
						showViews(foundView, historyListView);
						hideViews(notFoundView, clearHistoryText);
						runOnUiThread(new SuggestResultRunnable(
								SearchDestActivity.this));
					}
					return;
				}
				if (status != 1) {
					return;
				}
			}
			requestInputTips(SearchDestActivity.this, inputTipString, true);
		}

		@Override
		protected final void onSuccess() {
		}

		/**
		 * An empty keyword or no network adds a 300 ms pause, and the match still runs. The result
		 * is published with its city, so onProgressUpdate handles it on the UI thread.
		 */
		private Boolean queryPois() {
			String keyword;
			String cityName;
			synchronized (this) {
				keyword = this.keyword;
				cityName = this.cityName;
			}
			if (CodecUtil.isNullOrEmpty(keyword)
					|| SearchDestActivity.this.isNetworkUnavailable()) {
				SystemClock.sleep(300);
			}
			SearchResult result = trafficService.matchPois(new String[] { cityName, keyword });
			publishProgress(new PoiResultHolder[] { new PoiResultHolder(
					cityName, result) });
			return true;
		}

		final synchronized void setKeyword(String k) {
			this.keyword = k;
		}

		final synchronized void setCity(String city) {
			this.cityName = city;
		}
	}

	/**
	 * Resolves a city from an address or coordinate string in the background. The result is stored
	 * in the task's own city field, separate from the activity's.
	 */
	final class GeocodeTask extends ProgressTask {
		CityEntry city;

		public GeocodeTask(Activity activity) {
			super(activity);
		}

		@Override
		protected final Object doInBackground(Object... args) {
			final String key = ((String[]) args)[0];
			this.city = trafficService.getLocateCity(key);
			if (this.city != null) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected final void onSuccess() {
			SearchDestActivity.this.city = this.city.getName();
			accountService.setLastLocationCity(SearchDestActivity.this.city);
		}
	}
}
