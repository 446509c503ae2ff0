/*
 * Hosts several child activities as tabs inside one ActivityGroup. onCreate fetches the shared
 * services from the application's data store. A subclass then calls initTabViews to find the
 * content area and tab bar, and calls addTab once per button. selectTab or showTab starts or
 * reshows the chosen child through the local activity manager, hides the others and moves the
 * selected state on the bar. New intents and activity results go to the current child, whose class
 * must implement the matching interface.
 */
package com.norsato.ui.app;

import com.norsato.StatLogger;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norsato.R;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.user.ZuocheUser;
import common.logging.Logger;
import common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Date;

/**
 * 容纳多个Tab的Activity，同时提供Service支援.
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MyTabActivity extends ActivityGroup {

	public static final Logger lifeLogger = LoggerFactory.getLogger("app_life");

	// Each extra key is prefixed with this class's name so it stays distinct from other classes'
	// keys. onNewIntent reads tabNameKey and onSaveInstanceState writes tabIndexKey.
	public static final String tabIndexKey = MyTabActivity.class.getName()
			+ ".tab_index";

	public static final String tabNameKey = MyTabActivity.class.getName()
			+ ".tab_name";

	public static final String subIntentKey = MyTabActivity.class.getName()
			+ ".sub_intent";

	// The tag serves as the button's tag and as the id given to the local activity manager.
	// selectTab picks the first TabInfo with an equal tag, so tags should differ between tabs.
	final class TabInfo {
		final String tag;

		final Intent intent;

		public TabInfo(String tag, Intent intent) {
			this.tag = tag;
			this.intent = intent;
		}
	}

	// bindMineView hands an implementation the icon and label of the mine button in the shared tab
	// bar.
	public static interface MineViewBinder {

		public void bind(ImageView icon, TextView text);
	}

	/** A screen hosted in a tab: the host hands it the intents and results meant for it. */
	public static interface IntentDispatcher {
		void dispatchNewIntent(Intent intent);

		void dispatchActivityResult(int requestCode, int resultCode, Intent data);
	}

	public static interface TabDispatcher extends IntentDispatcher {
	}

	public static interface TabIntentListener {
		/**
		 * 处理传给Tab的Intent.
		 */
		void handleIntent(Intent intent);
	}

	private static MineViewBinder mineBinder;

	protected SharedPreferences prefs;
	/**
	 * 系统服务管理器.
	 */
	protected AppDataManager serviceContainer;

	/**
	 * 系统登录管理器
	 */
	public CityVisibility systemManager;

	/**
	 * 乘车服务管理器
	 */
	protected TrafficRepository trafficManager;

	/**
	 * 包含所有Tab内容的布局中的父View. 动态增加的Activity就是加在此View中
	 */
	protected ViewGroup tabContent;

	// This field is static so static helpers such as bindMineView can reach the bar without an
	// instance. It holds whichever bar the latest initTabViews call found, and addTab looks up its
	// buttons here.
	protected static ViewGroup tabContainer;

	// This host's own tab bar: a tab that is a tab host too sets tabContainer to its bar.
	private ViewGroup tabBar;

	ImageView travelIcon, orderIcon, mineIcon;
	TextView travelText, orderText, mineText;

	public final int codeBase = 1000;

	public final int codeLimit = codeBase + 1000;

	// loadBitmap and cacheBitmap read and write this cache, keyed by the icon object.
	private BitmapCache imageCache = BitmapCache.getInstance();

	protected Date createdAt = new Date();

	protected final int LOADING = R.string.loading;

	protected final int loadingFail = R.string.loading_fail;

	protected final int loadingFailReloadable = R.string.loading_fail_reloadable;

	protected final int loadingNodata = R.string.loading_nodata;

	protected final int loadingNodataReloadable = R.string.loading_nodata_reloadable;

	private String label = "";

	protected boolean firstLoad = true;

	/**
	 * 所有配置的{@link TabInfo}
	 */
	protected ArrayList tabs = new ArrayList();

	/**
	 * 被选中的Tab Index
	 */
	protected int currentTab = -1;

	// Set in onDestroy. isDestroyed combines it with isFinishing so that LoadTask skips onSuccess
	// for a dead activity.
	private boolean destroyed = false;

	/**
	 * 监听按钮点击
	 */
	private View.OnClickListener tabClickListener = new TabClickListener(this);

	/**
	 * 当前用户
	 */
	protected ZuocheUser currentUser;

	/**
	 * 从缓存取图像
	 */
	protected final Bitmap loadBitmap(Object icon) {
		return imageCache.get(icon);
	}

	final public void cacheBitmap(Object icon, Bitmap bitmap) {
		imageCache.put(icon, bitmap);
	}

	// Stores the binder and calls it at once. tabContainer must already have been set by
	// initTabViews in some host, or findViewById is called on null.
	public static void bindMineView(MineViewBinder binder) {
		mineBinder = binder;
		binder.bind(
				(ImageView) tabContainer.findViewById(R.id.main_mine_img),
				(TextView) tabContainer.findViewById(R.id.main_mine_tx));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getApplication();
		// onResume repeats this registration, so the application's current activity is whichever
		// host was created or resumed last.
		ZuocheApplication.setCurrentActivity(this);
		super.onCreate(savedInstanceState);
		this.prefs = this.getSharedPreferences("share_value",
				Context.MODE_PRIVATE);
		this.serviceContainer = ((ZuocheApplication) this.getApplication())
				.getDataStore();
		// Services are looked up by interface class and cast to concrete types. If the store holds
		// another type under that key, the cast throws ClassCastException.
		this.systemManager = (CityVisibility) this.serviceContainer
				.getService(SystemProvider.class);

		this.trafficManager = (TrafficRepository) this.serviceContainer
				.getService(Plannable.class);
		// currentUser is a snapshot taken here; hasValidUser fetches it again.
		this.currentUser = this.systemManager.getCurrentUser();

		ZuocheUser.attach(currentUser, serviceContainer,
				systemManager);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
	}

	/**
	 * 初始化Tab的布局
	 */
	protected void initTabViews() {
		// Must run after the content view is set and before addTab or showTab, since those read
		// tabContent, tabContainer and tabBar.
		tabContent = (ViewGroup) findViewById(R.id.tabContent);
		tabContainer = tabBar = (ViewGroup) findViewById(R.id.tabs);
	}

	/**
	 * 增加一个Tab
	 * 
	 * @param id
	 *            tabContainer里面的按钮id
	 * @param text
	 *            tab的标签
	 * @param clazz
	 *            Tab对应Activity
	 */
	protected final void addTab(final int id, String text,
			Class clazz) {
		// Each call also finds the three icon and label pairs again and resets them: travel gets
		// the user's color, order and mine get gray. After all addTab calls, the travel button
		// therefore looks selected. systemManager is read here, so onCreate must have run first. A
		// malformed color string makes Color.parseColor throw IllegalArgumentException.
		View tab = tabContainer.findViewById(id);
		travelIcon = (ImageView) tabContainer.findViewById(R.id.main_travel_img);
		travelText = (TextView) tabContainer.findViewById(R.id.main_travel_tx);
		orderIcon = (ImageView) tabContainer.findViewById(R.id.main_order_img);
		orderText = (TextView) tabContainer.findViewById(R.id.main_order_tx);
		mineIcon = (ImageView) tabContainer.findViewById(R.id.main_mine_img);
		mineText = (TextView) tabContainer.findViewById(R.id.main_mine_tx);

		travelIcon.setBackgroundColor(Color.parseColor(systemManager
				.getUserColor()));

		orderIcon.setBackgroundColor(Color.parseColor("#7d8488"));
		mineIcon.setBackgroundColor(Color.parseColor("#7d8488"));

		travelText.setTextColor(Color.parseColor(systemManager
				.getUserColor()));
		orderText.setTextColor(Color.parseColor("#5d5a5a"));
		mineText.setTextColor(Color.parseColor("#5d5a5a"));

		tab.setTag(text);
		tab.setOnClickListener(tabClickListener);

		// Each tab gets one Intent here, and every showTab reuses it, so extras merged into it
		// there build up across shows.
		tabs.add(new TabInfo(text, new Intent(this, clazz)));
	}

	/**
	 * 提亮文字
	 * 
	 * @param texts
	 *            待设定的文字
	 */
	public final void highlightTexts(TextView... texts) {
		for (TextView text : texts)
			text.setTextColor(Color.parseColor(systemManager
					.getUserColor()));
	}

	public static void resetTexts(TextView... texts) {
		for (TextView text : texts)
			text.setTextColor(Color.parseColor("#5d5a5a"));
	}

	public final void highlightIcons(ImageView... icons) {
		for (ImageView icon : icons)
			icon.setBackgroundColor(Color.parseColor(systemManager
					.getUserColor()));
	}

	public static void resetIcons(ImageView... icons) {
		for (ImageView icon : icons)
			icon.setBackgroundColor(Color.parseColor("#7d8488"));
	}

	/**
	 * 切换Tab
	 * 
	 * @param tag
	 */
	public final void selectTab(String tag) {
		// Searches the list in order for the first matching tag. An unknown or null tag throws
		// IllegalArgumentException and leaves the current tab as it was.
		for (int index = 0; index < tabs.size(); ++index) {
			TabInfo tab = (TabInfo) tabs.get(index);
			if (tab.tag.equals(tag)) {
				showTab(index);
				return;
			}
		}
		throw new IllegalArgumentException("illegal tag:" + tag);
	}

	protected final void showTab(int tabID) {
		// An index outside tabs throws IndexOutOfBoundsException before the null check is reached.
		TabInfo tabSpec = (TabInfo) tabs.get(tabID);
		if (null != tabSpec) {
			// 传输跳转页面的参数
			Bundle arg = getIntent().getExtras();
			// The host's own launch extras are merged into the tab's intent on every show,
			// overwriting keys with the same name. A tab therefore sees the arguments the host was
			// started with.
			if (null != arg)
				tabSpec.intent.putExtras(arg);

			// 隐藏所有view
			int count = tabContent.getChildCount();
			for (int i = 0; i < count; i++) {
				tabContent.getChildAt(i).setVisibility(View.GONE);
			}

			// 显示选中的view，如有没创建的执行按需创建
			Window w = getLocalActivityManager().startActivity(tabSpec.tag,
					tabSpec.intent);
			View wd = w.getDecorView();
			// The decor view has no parent only the first time this host shows it. Afterwards it
			// is already a child of tabContent and only needs to be made visible again.
			if (wd.getParent() == null) {
				tabContent.addView(wd);
				// Focusable in touch mode together with FOCUS_AFTER_DESCENDANTS lets the children
				// take focus first. The decor itself takes focus only when no child wants it.
				wd.setFocusableInTouchMode(true);
				((ViewGroup) wd)
						.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			} else {
				wd.setVisibility(View.VISIBLE);
			}

			// 更改按钮选中状态.
			if (-1 != currentTab) {
				// The index points into tabBar, this host's own bar, not the shared tabContainer.
				tabBar.getChildAt(currentTab).setSelected(false);
			}
			int oldTab = currentTab;
			currentTab = tabID;
			tabBar.getChildAt(currentTab).setSelected(true);
			int newTab = currentTab;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The intent must carry the tab tag under tabNameKey, or selectTab throws. The child that
		// is then current must implement TabIntentListener, or the cast throws ClassCastException.
		selectTab(intent.getStringExtra(MyTabActivity.tabNameKey));
		((TabIntentListener) getCurrentActivity()).handleIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (currentTab >= 0)
			outState.putInt(tabIndexKey, currentTab);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every tab activity must implement IntentDispatcher, or this cast fails.
		Activity cur = getLocalActivityManager().getCurrentActivity();
		// the result of what a tab started through its host goes back to that tab
		((IntentDispatcher) cur).dispatchActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		getApplication();
		ZuocheApplication.setCurrentActivity(this);
		StatLogger.onResume(this);
		MobclickAgent.onResume(this);
		super.onResume();
	}

	protected void onPause() {
		// startActivity and startActivityForResult call PageTransition.useDefault before they
		// start anything. When both animation ids are set, this pause applies the pair and clears
		// it, so each pair serves one transition.
		if (PageTransition.enterAnim != 0 && PageTransition.exitAnim != 0) {
			super.overridePendingTransition(PageTransition.enterAnim,
					PageTransition.exitAnim);
			PageTransition.clear();
		}

		StatLogger.onPause(this);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	public boolean isDestroyed() {
		return isFinishing() || destroyed;
	}

	public final boolean hasValidUser() {
		// The user is fetched again so the answer reflects the current login. A missing user or a
		// system user counts as invalid.
		currentUser = this.systemManager.getCurrentUser();
		return null != currentUser && !currentUser.isSystemUser();
	}

	/**
	 * 方便隐藏View
	 */
	public static void hideViews(View... views) {
		for (View v : views)
			v.setVisibility(View.GONE);
	}

	/**
	 * 方便显示View
	 */
	public static void showViews(View... views) {
		for (View v : views)
			v.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing, so this host and its tabs
		// stay alive.
		this.moveTaskToBack(true);
	}

	// The result must be a Boolean. onSuccess runs only for TRUE, only while the task is not
	// cancelled and the activity is neither finishing nor destroyed. A null result fails unboxing
	// with NullPointerException, and any other type fails the cast.
	public abstract class LoadTask extends AsyncTask {

		private boolean showDialog;
		protected Dialog progressDialog;

		@Override
		protected void onPostExecute(Object result) {
			Boolean ok = (Boolean) result;
			if (!isCancelled() && !isFinishing() && !isDestroyed() && ok)
				onSuccess();
			// When showDialog is set, progressDialog must be non-null. It is shown in
			// onPreExecute, then dismissed and dropped here even if onSuccess was skipped.
			if (showDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		protected void onSuccess() {
		}

		@Override
		protected void onPreExecute() {
			if (showDialog)
				progressDialog.show();
		}
	}

	// This consumes only the back key; other keys reach the default handling. A back press brings
	// up the home screen.
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent i = new Intent();
			i.setAction(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void startActivity(Intent intent) {
		PageTransition.useDefault();

		super.startActivity(intent);

	}

	public void startActivityForResult(Intent intent, int requestCode) {
		PageTransition.useDefault();
		super.startActivityForResult(intent, requestCode);
	}
}
