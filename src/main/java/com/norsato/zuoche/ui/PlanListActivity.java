/*
 * Shows route plans between a start and a destination that arrive in the launching intent as a
 * PoiRange under "startDestParam", and lets the user swap or re-pick either end and change the
 * sort, departure-time and view options. onCreate binds the views, picks which option lists to
 * offer from the two city names, fills the labels and runs the first search. Swaps, sort and time
 * picks, results from SearchActivity and the header button all call searchPlans, which turns the
 * two selected option texts into one int flag for PlanLoadTask. The three tabs share one option
 * panel and one option ListView, and whichever adapter is attached to that ListView records which
 * tab's panel is open. searchParam is changed in place and stays in step with the PoiInfo tags on
 * the two name labels.
 */
package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.model.PoiInfo;
import com.norsato.zuoche.ui.model.PoiRange;
import com.umeng.analytics.MobclickAgent;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

public class PlanListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Its tag holds the start PoiInfo, and the swap in onClick reads that tag rather than
	 * re-resolving the name.
	 */
	TextView startText;
	private ImageView startIcon;// 起点图标
	private ImageView destIcon;// 终点图标
	TextView destText;
	private ImageView exchangeIcon;
	
	private View nowTab;
	private View recommendTab;
	private View watchTab;

	/**
	 * Its selectedPosition, with sortAdapter's, is read by searchPlans to build the query flag, so
	 * the picked options take effect on every later search.
	 */
	PlanOptionListAdapter timeAdapter;
	PlanOptionAdapter sortAdapter;

	/**
	 * Null when the intent lacks the extra; onCreate then stops early, and most click handlers
	 * check it before acting.
	 */
	PoiRange searchParam;

	private ImageView timeArrow;
	private ImageView commentArrow;
	private ImageView watchArrow;

	private TextView timeOptionText;
	private TextView recommendOptionText;
	private TextView classicOptionText;

	/**
	 * Read once in onCreate; it chooses nightPlanAdapter over planAdapter for the plan list and
	 * mode 1 over mode 0 for viewAdapter.
	 */
	boolean nightMode;
	
	private View optionPanel;
	private ListView optionList;
	private View searchStartButton;
	private View searchDestButton;

	private View exchangeView;

	PlanListAdapter planAdapter;

	PlanListAdapter2 nightPlanAdapter;

	private PlanListAdapter3 viewAdapter;
	/**
	 * Its order matches the index passed to viewAdapter.setMode in onItemClick: position 0 is the
	 * classic view and position 1 the simple one.
	 */
	List viewOptionList; //视图模式
	String[] sortOptions;

	String[] startTimeOptions;
	String[] transportOptions;
	String[] timePeriodOptions;
	
	/**
	 * Holds either sortOptions or transportOptions depending on whether the route stays within one
	 * city, so every text it can hold must be known to getOptionFlag.
	 */
	List sortOptionList;
	List timeOptionList;
	ListView planListView;

	View noResultView;
	View foundView;
	List pendingList;

	private TextView searchButton;// 查询
	private View newFirstView;
	View noticeView;
	private ImageView noticeCloseIcon;

	/**
	 * Matches an opening or closing tag whose name is one letter or digit other than uppercase C,
	 * or two to four letters or digits; "<b>" and "</font>" match, "<C>" does not.
	 */
	static String htmlTagRegex = "</?([a-zABD-Z0-9]|[a-zA-Z0-9]{2,4})>";
	/**
	 * Captures, lazily and ignoring case, each run of text between <C> and </C>;
	 * "<C>a</C>x<C>b</C>" yields "a" then "b".
	 */
	static Pattern ctagPattern = Pattern
			.compile("<C>(.*?)</C>", Pattern.CASE_INSENSITIVE);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.planlist_view);
		setupHeader("方案列表", true);
		startText = (TextView) findViewById(R.id.planlist_start);
		startIcon = (ImageView) findViewById(R.id.planlist_start_icon);
		destText = (TextView) findViewById(R.id.planlist_dest);
		destIcon = (ImageView) findViewById(R.id.planlist_end_icon);
		exchangeIcon = (ImageView) findViewById(R.id.planlist_img_exchange);
		nowTab = findViewById(R.id.planlist_view_now);
		recommendTab = findViewById(R.id.planlist_view_recommed);
		watchTab= findViewById(R.id.planlist_view_viewwatch);
		planListView = (ListView) findViewById(R.id.planlist_view_list);
		optionList = (ListView) findViewById(R.id.planlist_view_option_list);
		optionPanel = findViewById(R.id.planlist_view_option);
		searchStartButton = findViewById(R.id.travel_view_search_start);
		searchDestButton = findViewById(R.id.travel_view_search_dest);
		searchButton = (TextView) findViewById(R.id.v_headRight);
		exchangeView = findViewById(R.id.planlist_img_exchangeview);
		timeOptionText = (TextView) findViewById(R.id.planlist_view_option_time);
		recommendOptionText = (TextView) findViewById(R.id.planlist_view_option_recomment);
		classicOptionText = (TextView) findViewById(R.id.planlist_view_option_classic);
		noResultView = findViewById(R.id.search_nofound_view);
		foundView = findViewById(R.id.search_found_view);
		searchButton.setText("查询");
		optionList.setOnItemClickListener(this);
		planListView.setOnItemClickListener(this);
		// The same listener serves all seven views, and onClick tells them apart by identity.
		View views[] = { exchangeView, nowTab, recommendTab,
				searchStartButton, searchDestButton, searchButton, watchTab };
		for (View v : views) {
			v.setOnClickListener(this);
		}
		// Must be set before the adapters are created below, since it picks viewAdapter's initial
		// mode.
		nightMode = AppUtils.isNightMode(this);
		setBackgroundColors(themeColor, startIcon, destIcon,exchangeIcon);
		timeArrow = (ImageView) findViewById(R.id.now_time_img);
		commentArrow = (ImageView) findViewById(R.id.now_comment_img);
		watchArrow= (ImageView) findViewById(R.id.now_watch_img);
		noticeView = findViewById(R.id.view_notice);
		noticeCloseIcon = (ImageView) findViewById(R.id.notice_close_img);
		noticeCloseIcon.setOnClickListener(this);
		newFirstView = findViewById(R.id.travel_newfirst);
		newFirstView.setOnClickListener(this);
		// The guide overlay appears only on the first visit, because the flag defaults to true and
		// is cleared with commit as soon as it is shown.
		if(preferences.getBoolean("planlist_newfirst", true)){
			showViews(newFirstView);
			preferences.edit().putBoolean("planlist_newfirst", false).commit();
			Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			newFirstView.startAnimation(anim);
		} else {
			hideViews(newFirstView);
		}
		
		sortOptions = new String[] { "推荐方案", "时间短", "换乘少", "步行少", "地铁优先" };

		startTimeOptions = new String[] { "现在出发", "白天", "夜车" };
		transportOptions = new String[] { "推荐方案", "汽车", "火车/轻轨", "飞机" };
		timePeriodOptions = new String[] { "现在出发", "凌晨(0-6点)", "上午(6-12点)",
				"中午(12-14点)", "下午(14-18点)", "晚上(18-24点)" };
		String[] planViewOptions =new String[]{"经典视图" ,"简约视图"};
		sortOptionList = new ArrayList();
		timeOptionList = new ArrayList();
		searchParam = (PoiRange) getIntent().getSerializableExtra(
				"startDestParam");
		// Without a route nothing below runs, so the adapters stay null and the plan list stays
		// empty.
		if (searchParam == null) {
			showToast("数据有误");
			return;
		}
	
		viewOptionList = Arrays.asList(planViewOptions);
		planAdapter = new PlanListAdapter(this);
		nightPlanAdapter = new PlanListAdapter2(this);
		sortAdapter = new PlanOptionAdapter(this);
		timeAdapter = new PlanOptionListAdapter(this);
		viewAdapter=new PlanListAdapter3(this);
		if(nightMode){
			viewAdapter.setMode(1);
		}else{
			viewAdapter.setMode(0);
		}
		PoiInfo from = searchParam.from;
		PoiInfo to = searchParam.to;
		// True when either city name contains the other, e.g. "Beijing" and "Beijing City", in
		// which case transport and time-of-day options are offered instead of the route-sort and
		// day/night options.
		boolean nearbyRoute = false;
		if (from != null && to != null && !CodecUtil.isNullOrEmpty(from.getCity())
				&& !CodecUtil.isNullOrEmpty(to.getCity())) {
			nearbyRoute = from.getCity().contains(to.getCity())
					|| to.getCity().contains(from.getCity())
					|| from.getCity().equals(to.getCity());
		}
		if (nearbyRoute) {
			sortOptionList = Arrays.asList(transportOptions);
			timeOptionList = Arrays.asList(timePeriodOptions);
		} else {
			sortOptionList = Arrays.asList(sortOptions);
			timeOptionList = Arrays.asList(startTimeOptions);
		}
		sortAdapter.setList(sortOptionList);
		timeAdapter.setList(timeOptionList);

		viewAdapter.setItems(viewOptionList);
		// The labels start from each adapter's current selection, so they agree with the flags
		// searchPlans will send.
		timeOptionText.setText(timeAdapter.getItemText(timeAdapter.selectedPosition));
		recommendOptionText.setText(sortAdapter.getItemText(sortAdapter.selectedPosition));
		classicOptionText.setText(viewAdapter.getItem(viewAdapter.selectedIndex));
	
		String start = "";
		if (searchParam.from != null
				&& !CodecUtil.isNullOrEmpty(searchParam.from.getName())) {
			start = searchParam.from.getName();
		}
		String end = "";
		if (searchParam.to != null && !CodecUtil.isNullOrEmpty(searchParam.to.getName())) {
			end = searchParam.to.getName();
		}
		startText.setText(start);
		destText.setText(end);
		// The tags carry the full PoiInfo objects that the swap exchanges and copies.
		startText.setTag(searchParam.from);
		destText.setTag(searchParam.to);
		searchPlans(); // 立即开始查询
	
	}

	/**
	 * Converts the current time to minutes since midnight and accepts 23:00 through 06:00
	 * inclusive; 23:30 gives 1410, at least 1380, so true; 06:01 gives 361, above 360, so false.
	 */
	final boolean isNightTime() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int nightBeginTime = 23 * 60;
		int dayBeginTime = 6 * 60;
		int minOfDay = hour * 60 + min;
		return (minOfDay >= nightBeginTime && minOfDay <= 24 * 60)
				|| (minOfDay >= 0 && minOfDay <= dayBeginTime);
	}

	// 夜间时段首次进入时显示一次夜车提示
	static void showNightPlanNotice(PlanListActivity activity) {
		// Outside the night window the notice view is left as it is.
		if (activity.isNightTime()) {
			// The notice appears only the first time this runs in the night window, since the
			// preference is cleared right away; on later night visits it is hidden instead.
			if (activity.preferences.getBoolean("planlist_night_plan", true)) {
				activity.showViews(activity.noticeView);
				activity.preferences.edit().putBoolean("planlist_night_plan", false).commit();
				Animation ani = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
				activity.noticeView.startAnimation(ani);
				// After 6000 ms NightNoticeDelayRunnable is run on the notice view's handler with
				// this activity.
				activity.noticeView.postDelayed(new NightNoticeDelayRunnable(activity), 6000);
			} else {
				activity.hideViews(activity.noticeView);
			}
		}
	}

	/** Shows the plans in the list of the current mode (simple or classic). */
	void refreshNightMode() {
		planListView.setAdapter(nightMode ? nightPlanAdapter : planAdapter);
	}

	/**
	 * Clearing the adapter marks the panel as closed: the tab handlers treat a null adapter as "no
	 * panel open", and resetSortArrows then does nothing.
	 */
	private void hideOptionPanel() {
		hideViews(optionPanel);
		optionList.setAdapter(null);
	}
	
	@Override
	public void onClick(View v) {
		// Labels and tags are swapped separately: an empty name leaves the other side blank with a
		// hint, while the PoiInfo tags are copied across and written into searchParam before
		// re-searching.
		if (v == exchangeView && searchParam != null) {
			String startString = CodecUtil.toString(startText.getText()).trim();
			String destText1=CodecUtil.toString(destText.getText()).trim();
			
		     
			if(CodecUtil.isNullOrEmpty(destText1)){
				startText.setText("");
				startText.setHint("输入出发地的名称");
			}else{
				startText.setText(destText1);
			}
			
			if (CodecUtil.isNullOrEmpty(startString)) {
				destText.setText("");
				destText.setHint("输入目的地的名称");
			} else {
				destText.setText(startString);
			}
			
			// Both tags are read before either is replaced, so the second copy still sees the
			// original start point.
			PoiInfo startPoint=PoiInfo.copy((PoiInfo) destText.getTag());
			PoiInfo endPoint=PoiInfo.copy((PoiInfo) startText.getTag());
			startText.setTag(startPoint);
			destText.setTag(endPoint);
			searchParam.from=startPoint;
			searchParam.to=endPoint;
			searchPlans();
			return;
		}

		if (v == noticeCloseIcon) {
			hideViews(noticeView);
			return;
		}

		if (v == newFirstView) {
			hideViews(newFirstView);
			Animation ani = AnimationUtils.loadAnimation(PlanListActivity.this,
					R.anim.fade_out);
			newFirstView.startAnimation(ani);
			return;
		}

		// If another tab's options are showing, the panel stays open and only its content switches
		// to the sort options, after the other tab's arrow and color are rolled back; otherwise
		// this click toggles the panel.
		if (v == recommendTab && searchParam != null) { // 排序选项
			ListAdapter la = optionList.getAdapter();
			if (la != null && !(la instanceof PlanOptionAdapter)) {
				resetSortArrows();
				optionList.setAdapter(sortAdapter);

				return;
			}
			sortAdapter.setList(sortOptionList);
			optionList.setAdapter(sortAdapter);
			if (optionPanel.isShown()) { // 收起
				hideOptionPanel();
				Animation ani = AnimationUtils.loadAnimation(
						PlanListActivity.this, R.anim.fade_out);
				optionPanel.startAnimation(ani);
				Animation arrowUpAni = AnimationUtils.loadAnimation(this,
						R.anim.planlist_up);
				LinearInterpolator lin = new LinearInterpolator();
				arrowUpAni.setFillAfter(true);
				arrowUpAni.setInterpolator(lin);
				commentArrow.startAnimation(arrowUpAni);
				recommendOptionText.setTextColor(Color.parseColor("#283c4f"));
			} else {
				MobclickAgent.onEvent(this, "event_btn_sort"); // 点击面板排序
				showViews(optionPanel);
				Animation ani = AnimationUtils.loadAnimation(
						PlanListActivity.this, R.anim.fade_in);
				optionPanel.startAnimation(ani);
				Animation arrowAni = AnimationUtils.loadAnimation(this,
						R.anim.planlist_down);
				LinearInterpolator lin = new LinearInterpolator();
				arrowAni.setFillAfter(true);
				arrowAni.setInterpolator(lin);
				commentArrow.startAnimation(arrowAni);
				recommendOptionText.setTextColor(Color.parseColor(themeColor));
			}

			return;
		}

		// Same switch-or-toggle logic as the sort tab, for the departure-time options.
		if (v == nowTab && searchParam != null) { // 时间选项
			ListAdapter la = optionList.getAdapter();
			if (la != null && !(la instanceof PlanOptionListAdapter)) {
				resetSortArrows();
				optionList.setAdapter(timeAdapter);
				return;
			}
			timeAdapter.setList(timeOptionList);
			optionList.setAdapter(timeAdapter);
			if (optionPanel.isShown()) { // 收起
				hideOptionPanel();
				Animation ani = AnimationUtils.loadAnimation(
						PlanListActivity.this, R.anim.fade_out);
				optionPanel.startAnimation(ani);
				Animation arrowUpAni = AnimationUtils.loadAnimation(this,
						R.anim.planlist_up);
				LinearInterpolator lin = new LinearInterpolator();
				arrowUpAni.setFillAfter(true);
				arrowUpAni.setInterpolator(lin);
				timeArrow.startAnimation(arrowUpAni);
				timeOptionText.setTextColor(Color.parseColor("#283c4f"));
			} else {
				MobclickAgent.onEvent(this, "event_btn_time"); // 点击面板时间
				showViews(optionPanel);
				Animation ani = AnimationUtils.loadAnimation(
						PlanListActivity.this, R.anim.fade_in);
				optionPanel.startAnimation(ani);
				Animation arrowAni = AnimationUtils.loadAnimation(this,
						R.anim.planlist_down);
				LinearInterpolator lin = new LinearInterpolator();
				arrowAni.setFillAfter(true);
				arrowAni.setInterpolator(lin);
				timeArrow.startAnimation(arrowAni);
				timeOptionText.setTextColor(Color.parseColor(themeColor));
			}
			
		
			return;
		}
       
		// Same switch-or-toggle logic for the view-mode options; the list is not reset here
		// because viewOptionList is fixed at creation.
		if(v==watchTab && searchParam != null){
			ListAdapter la=optionList.getAdapter();
			if(la!=null&&!(la instanceof PlanListAdapter3)){
				resetSortArrows();
				optionList.setAdapter(viewAdapter);
				return;
			}
			
			optionList.setAdapter(viewAdapter);
			if(optionPanel.isShown()){//收缩
				hideOptionPanel();
				Animation ani=  AnimationUtils.loadAnimation(this, R.anim.fade_out);
				optionPanel.startAnimation(ani);
				Animation arrowAni=AnimationUtils.loadAnimation(this, R.anim.planlist_up);
				LinearInterpolator lin=new LinearInterpolator();
				arrowAni.setFillAfter(true);
				arrowAni.setInterpolator(lin);
				watchArrow.startAnimation(arrowAni);
				classicOptionText.setTextColor(Color.parseColor("#283c4f"));
				
			}else{//展开
				showViews(optionPanel);
				Animation ani=AnimationUtils.loadAnimation(this, R.anim.fade_in);
				optionPanel.startAnimation(ani);
				Animation arrowAni=AnimationUtils.loadAnimation(this, R.anim.planlist_down);
				LinearInterpolator lin=new LinearInterpolator();
				arrowAni.setFillAfter(true);
				arrowAni.setInterpolator(lin);
				watchArrow.startAnimation(arrowAni);
				classicOptionText.setTextColor(Color.parseColor(themeColor));
			}
		}

		if (v == searchStartButton) { // 选择起点
			if (searchParam == null) {
				showToast("出发地或目的地不正确");
				return;
			}
			// SearchActivity gets a copy of searchParam, with the flag telling it which end is
			// edited; request code 11 pairs with result code 111 in onActivityResult.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("startDestParam", PoiRange.copy(searchParam, true));
			startActivityForResult(intent, 11); // 等待结果
			
			return;
		}

		if (v == searchDestButton) { // 选择终点
			if (searchParam == null) {
				showToast("出发地或目的地不正确");
				return;
			}
			// Request code 12 pairs with result code 113 in onActivityResult.
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("startDestParam", PoiRange.copy(searchParam,
					false));
			startActivityForResult(intent, 12); // 等待结果
			
			return;
		}

		if (v == searchButton) { // 重新查询路线
			searchPlans();
			
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a matching request and result code pair updates an end point; the label text, its
		// tag and searchParam are all updated together so a later swap sees the new point.
		if (requestCode == 11 && resultCode == 111) {
			PoiInfo startInfo = (PoiInfo) data
					.getSerializableExtra("searchParam");
			if (startInfo != null) {
				startText.setText(startInfo.getName());
				startText.setTag(startInfo);
				searchParam.from = startInfo;
			}

		} else if (requestCode == 12 && resultCode == 113) {
			PoiInfo destInfo = (PoiInfo) data
					.getSerializableExtra("searchParam");
			if (destInfo != null) {
				destText.setText(destInfo.getName());
				destText.setTag(destInfo);
				searchParam.to = destInfo;
			}
		
		}
		
	    // Runs after every return, including cancelled ones, and relies on searchPlans' own checks
	    // to skip incomplete routes.
	    searchPlans();
	}
	

	/**
	 * Quietly skips when either end or its point is missing, toasts when a name is empty or both
	 * names are equal, and otherwise ORs the sort flag with the time flag and starts PlanLoadTask.
	 */
	private void searchPlans() {
		if (searchParam == null || searchParam.from == null || searchParam.to == null
				|| CodecUtil.isNullOrEmpty(searchParam.from.getPoint())
				|| CodecUtil.isNullOrEmpty(searchParam.to.getPoint())) {
			return;
		}
		PoiInfo from = searchParam.from;
		PoiInfo to = searchParam.to;

		String startName = from.getName();
		String destName = to.getName();
		if (CodecUtil.isNullOrEmpty(startName)) {
			showToast("请输入出发地");
			return;
		}

		if (CodecUtil.isNullOrEmpty(destName)) {
			showToast("请输入目的地");
			return;
		}

		// Names are compared by exact string equality, so two points with the same name count as
		// the same place even if their points differ.
		if (startName.equals(destName)) {
			showToast("出发地和目的地相同了~");
			return;
		}
       
		// For example "换乘少" (131072) with "夜车" (8192) gives 139264; on a same-city route "火车/轻轨"
		// (3) with "上午(6-12点)" (12288) gives 12291.
		int f = getOptionFlag(
				sortAdapter.getItemText(sortAdapter.selectedPosition), true);
		f|= getOptionFlag(
				timeAdapter.getItemText(timeAdapter.selectedPosition), false);
		
		new PlanLoadTask(this, this, f).execute();
	}

	/**
	 * Picks the tab to roll back by the class of the adapter now on the option list: its arrow
	 * plays the up animation and its label goes back to the default color.
	 */
	private void resetSortArrows() {
		ListAdapter la = optionList.getAdapter();
		if (la instanceof PlanOptionListAdapter) {
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.planlist_up);
			LinearInterpolator linear = new LinearInterpolator();
			ani.setFillAfter(true);
			ani.setInterpolator(linear);
			timeArrow.startAnimation(ani);
			timeOptionText.setTextColor(Color.parseColor("#283c4f"));
		} else if (la instanceof PlanOptionAdapter) {
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.planlist_up);
			LinearInterpolator linear = new LinearInterpolator();
			ani.setFillAfter(true);
			ani.setInterpolator(linear);
			commentArrow.startAnimation(ani);
			recommendOptionText.setTextColor(Color.parseColor("#283c4f"));
		}else if(la instanceof PlanListAdapter3){
			Animation ani =AnimationUtils.loadAnimation(this, R.anim.planlist_up);
			LinearInterpolator linear=new LinearInterpolator();
			ani.setFillAfter(true);
			ani.setInterpolator(linear);
			watchArrow.startAnimation(ani);
			classicOptionText.setTextColor(Color.parseColor("#283c4f"));
		}
	}

	/**
	 * Maps an option label to its flag by exact text and logs one analytics event per recognized
	 * label, so each search logs two events; any unknown text yields 0.
	 */
	private int getOptionFlag(String text, boolean isSort) {
		if (text.equals("推荐方案")) {
			MobclickAgent.onEvent(this, "event_sort"); // 排序-综合
			return 0;
		}else if (text.equals("时间短")) {
			MobclickAgent.onEvent(this, "event_time_short");
			return 262144;
		} else if (text.equals("换乘少")) {
			MobclickAgent.onEvent(this, "event_chang_less"); // 排序-换乘少
			return 131072;
		} else if (text.equals("步行少")) {
			MobclickAgent.onEvent(this, "event_walk_less"); // 排序-步行少
			return 65536;
		} else if (text.equals("地铁优先")) {
			MobclickAgent.onEvent(this, "event_metro_first");
			return 2;
		} else if (text.equals("现在出发")) {
			MobclickAgent.onEvent(this, "event_time_option"); // 时间-不限
			return 0;
		} else if (text.equals("白天")) {
			MobclickAgent.onEvent(this, "event_time_day"); // 时间-白天
			return 4096;
		} else if (text.equals("夜车")) {
			MobclickAgent.onEvent(this, "event_time_night"); // 时间-夜车
			return 8192;
		} else if (text.equals("飞机")) {
			MobclickAgent.onEvent(this, "event_airplan");
			return 5;
		} else if (text.equals("火车/轻轨")) {
			MobclickAgent.onEvent(this, "event_tran");
			return 3;
		} else if (text.equals("汽车")) {
			MobclickAgent.onEvent(this, "event_coach");
			return 6;
		} else if (text.equals("凌晨(0-6点)")) {
			MobclickAgent.onEvent(this, "event_time_early_morning");
			return 28672;
		} else if (text.equals("上午(6-12点)")) {
			MobclickAgent.onEvent(this, "event_time_morning");
			return 12288;
		} else if (text.equals("中午(12-14点)")) {
			MobclickAgent.onEvent(this, "event_time_noon");
			return 16384;
		} else if (text.equals("下午(14-18点)")) {
			MobclickAgent.onEvent(this, "event_time_afternoon");
			return 20480;
		} else if (text.equals("晚上(18-24点)")) {
			MobclickAgent.onEvent(this, "event_time_night_long_distance");
			return 24576;
		}

		return 0;
	}

	/**
	 * Shows the notice with a fade-in, then posts PlanListDelayRunnable on the notice view to run
	 * 6000 ms later.
	 */
	final void showNoticeBriefly() {
		showViews(noticeView);
		Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		noticeView.startAnimation(ani);
		noticeView.postDelayed(new PlanListDelayRunnable(this), 6000);
	}

	/**
	 * Serves both the plan list and the option list, and tells them apart by which adapter the
	 * clicked list holds.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int i, long l) {
		if (arg0.getAdapter() == planAdapter
				|| arg0.getAdapter() == nightPlanAdapter) {
			// A tapped plan is handed to PlanDetailLoadTask for its detail data.
			ZcPlan plan = (ZcPlan) arg0.getAdapter().getItem(i);
			new PlanDetailLoadTask(this, this, plan).execute();
			
		} else if (arg0.getAdapter() == sortAdapter) {
			// The new selection is stored before searchPlans runs, because searchPlans reads
			// selectedPosition to build the flag.
			sortAdapter.selectedPosition = i;
			sortAdapter.notifyDataSetChanged();
			hideOptionPanel();
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			optionPanel.startAnimation(ani);
			Animation arrowUpAni = AnimationUtils.loadAnimation(this,
					R.anim.planlist_up); 
			LinearInterpolator lin = new LinearInterpolator();
			arrowUpAni.setFillAfter(true);
			arrowUpAni.setInterpolator(lin);
			commentArrow.startAnimation(arrowUpAni);
			recommendOptionText.setTextColor(Color.parseColor("#283c4f"));
			recommendOptionText.setText(sortAdapter.getItemText(i));
			searchPlans();
			
		} else if (arg0.getAdapter() == timeAdapter) {
			timeAdapter.selectedPosition = i;
			timeAdapter.notifyDataSetChanged();
			hideOptionPanel();
			Animation ani = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			optionPanel.startAnimation(ani);
			Animation arrowUpAni = AnimationUtils.loadAnimation(this,
					R.anim.planlist_up);
			LinearInterpolator lin = new LinearInterpolator();
			arrowUpAni.setFillAfter(true);
			arrowUpAni.setInterpolator(lin);
			timeArrow.startAnimation(arrowUpAni);
			timeOptionText.setTextColor(Color.parseColor("#283c4f"));
			timeOptionText.setText(timeAdapter.getItemText(i));
			searchPlans();
		}else if(arg0.getAdapter()==viewAdapter){
			// The position is used directly as the view mode, so index 0 of viewOptionList is mode
			// 0; the plan adapter is then attached again to rebind the rows without a new search.
			viewAdapter.setMode(i);
			 if(nightMode){
				 planListView.setAdapter(nightPlanAdapter);
			  }else{
				  planListView.setAdapter(planAdapter);
			   }
			hideOptionPanel();
			Animation ani=AnimationUtils.loadAnimation(this, R.anim.fade_out);
			optionPanel.startAnimation(ani);
			Animation arrowUpAni=AnimationUtils.loadAnimation(this, R.anim.planlist_up);
			LinearInterpolator lin=new LinearInterpolator();
			arrowUpAni.setFillAfter(true);
			arrowUpAni.setInterpolator(lin);
			watchArrow.startAnimation(arrowUpAni);
			classicOptionText.setTextColor(Color.parseColor("#283c4f"));
			classicOptionText.setText((CharSequence)viewOptionList.get(i));
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on each resume, so the toast repeats whenever the screen returns while offline.
		if (!BaseActivity.isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}

}
