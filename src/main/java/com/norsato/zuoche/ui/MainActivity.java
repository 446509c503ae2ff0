/*
 * Hosts a three-tab main screen where the travel, booking and mine fragments are swapped in one
 * container, and tab icons and label colors follow the theme color. onCreate binds the location
 * service, registers a local "unregister" receiver, gives each tab, icon and label a shared
 * integer tag, shows a first-run guide overlay, selects the travel tab and starts polling
 * services. onClick and onResume go through updateTabSelection and switchFragment, which read and
 * update currentTab and currentFragmentTag. Fragments register a Handler through setHandler under
 * the current tab's id, and onResume sends that handler an empty message.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.CommonUtils;
import location.LocationListener;
import app.cache.core.CodecUtil;

import com.norsato.R;
import com.norsato.service.AwokeService;
import com.norsato.service.LocationService;
import com.norsato.service.PushService;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private View travelTab;
	private View orderTab;
	private View mineTab;
	/**
	 * The tab whose fragment is showing. onClick compares against it to ignore repeat taps, and
	 * its tag keys the handlers map.
	 */
	private View currentTab;
	private ImageView travelIcon;
	private ImageView orderIcon;
	private ImageView mineIcon;
	private TextView travelLabel;
	private TextView orderLabel;
	private TextView mineLabel;
	private FragmentManager fragmentManager;
	/**
	 * Tag of the fragment last added or shown. switchFragment hides the fragment under this tag
	 * before showing the next one.
	 */
	private String currentFragmentTag;
	/**
	 * Handlers keyed by tab id (1 travel, 2 order, 3 mine). The map is created in onCreate and
	 * filled by setHandler.
	 */
	private Map<Integer, Handler> handlers;
	private View newFirstView;
	private View newChatView;
	private List<View> iconViews = new ArrayList<View>();
	private List<View> labelViews = new ArrayList<View>();
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver tabReceiver;
	/**
	 * Guards the receiver so it is registered at most once per instance, and unregistered only if
	 * it was registered.
	 */
	private boolean receiverRegistered3 = false;
	/**
	 * When set, the next onResume simulates a tap on the travel tab and then clears the flag.
	 */
	public boolean pendingTravelClick = false;
	ServiceConnection serviceConnection = new MainServiceConnection(this);
	LocationListener locationListener = new MainLocationListener(this);

	public MainActivity() {
		// 广播接收者
		this.tabReceiver = new UnregisterReceiver(this);
	}

	/**
	 * Picks the icon selector set that matches themeColor. For any color other than the three
	 * listed, the icons keep whatever background they already had.
	 */
	private void updateTabIcons() {
		if (themeColor.equals("#55c677")) {
			travelIcon.setBackgroundResource(R.drawable.selector_main_img_green);
			orderIcon.setBackgroundResource(R.drawable.selector_main_img_green);
			mineIcon.setBackgroundResource(R.drawable.selector_main_img_green);
		} else if (themeColor.equals("#dd3f5e")) {
			travelIcon.setBackgroundResource(R.drawable.selector_main_img_red);
			orderIcon.setBackgroundResource(R.drawable.selector_main_img_red);
			mineIcon.setBackgroundResource(R.drawable.selector_main_img_red);
		} else if (themeColor.equals("#3398CC")) {
			travelIcon.setBackgroundResource(R.drawable.selector_main_img_blue);
			orderIcon.setBackgroundResource(R.drawable.selector_main_img_blue);
			mineIcon.setBackgroundResource(R.drawable.selector_main_img_blue);
		}
	}

	private void updateTabSelection(View tabSelected) {

		// Tabs, icons and labels share the integer tags set in onCreate, so comparing tags matches
		// an icon or label to its tab. For example, tapping orderTab (tag 2) selects only
		// orderIcon.
		int selectedTabId = (Integer) tabSelected.getTag();
		// 遍历图标和文字，根据当前所选激活或者恢复
		for (View l : iconViews) {
			int tabId = (Integer) l.getTag();
			if (tabId == selectedTabId) {
				l.setSelected(true);
			} else {
				l.setSelected(false);
			}
		}
		for (View l : labelViews) {
			int tabId = (Integer) l.getTag();
			if (tabId == selectedTabId) {
				// If themeColor cannot be parsed, the selected label falls back to "#55c677".
				// Unselected labels always get one fixed color.
				try {
					((TextView) l).setTextColor(Color.parseColor(themeColor));
				} catch (Throwable miss) {
					((TextView) l).setTextColor(Color
							.parseColor("#55c677"));
				}
			} else
				((TextView) l).setTextColor(Color.parseColor("#7d8488"));
		}
	}

	/**
	 * Hides the current fragment in its own transaction. A second transaction then adds the tagged
	 * fragment, creating it from its simple class name on first use, or shows it if it is hidden.
	 */
	private void switchFragment(String tag) {
		FragmentTransaction transaction = null;

		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}

		// 将前一个隐藏
		Fragment currentFragment = fragmentManager
				.findFragmentByTag(currentFragmentTag);
		if (currentFragment != null) {
			transaction = fragmentManager.beginTransaction();
			transaction.hide(currentFragment);
			transaction.commitAllowingStateLoss();
		}

		Fragment newFragment = fragmentManager.findFragmentByTag(tag);

		if (newFragment == null) {// 此前未添加过
			if (!CodecUtil.isNullOrEmpty(tag)) {
				if (TravelFragment.class.getSimpleName().equals(tag)) {
					newFragment = new TravelFragment();
				} else if (MineFragment.class.getSimpleName().equals(tag)) {
					newFragment = new MineFragment();
				} else if (BookingFragment.class.getSimpleName().equals(tag)) {
					newFragment = new BookingFragment();
				}
			}
		}
		transaction = fragmentManager.beginTransaction();
		// A fragment that is already added and visible needs no change, so nothing is committed
		// and currentFragmentTag stays as it is.
		boolean toCommit = false;
		if (!newFragment.isAdded()) {
			transaction.add(R.id.tabContent, newFragment, tag);
			toCommit = true;
		} else if (newFragment.isHidden()) {
			transaction.show(newFragment);
			toCommit = true;
		}

		if (toCommit) {
			currentFragmentTag = tag;
			try {
				// commitAllowingStateLoss applies the change even after state has been saved.
				// Any error is logged.
				transaction.commitAllowingStateLoss();
			} catch (Exception e) {
				ZuocheApplication.LOG
						.error("transaction.commit()出错，原因："
								+ e.getMessage());
			}
		}
	}

	@Override
	protected void onLoadFinished() {
		// The user refresh runs on a new thread and is skipped entirely when there is no network.
		if (!isNetworkAvailable(this))
			return;
		new Thread(new MainActivityUserRefresher(this)).start();
	}

	@Override
	protected void onActivityResult(int resultCode, int resultok, Intent data) {
		super.onActivityResult(resultCode, resultok, data);
	}

	@Override
	public void onClick(View view) {
		Animation animation = null;
		View tabSelected = view;
		// Tapping the first-run guide overlay hides it with a fade-out.
		if (view == newFirstView) {
			hideViews(newFirstView);
			animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			newFirstView.startAnimation(animation);
		} else if (view == travelTab) {
			// Repeat taps on the selected tab return early, so the fragment is not switched again.
			if (currentTab == view)
				return;
			currentTab = view;
			updateTabSelection(tabSelected);
			switchFragment(TravelFragment.class.getSimpleName());
		} else if (view == orderTab) {
			if (currentTab == view)
				return;
			currentTab = view;
			updateTabSelection(tabSelected);
			switchFragment(BookingFragment.class.getSimpleName());
		} else if (view == mineTab) {
			if (currentTab == view)
				return;
			currentTab = view;
			updateTabSelection(tabSelected);
			switchFragment(MineFragment.class.getSimpleName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Intent serviceIntent = new Intent(this, LocationService.class);
		// BIND_AUTO_CREATE creates the location service if it is not running. onDestroy unbinds
		// only when locationReady is set and locationService is non-null.
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		localBroadcastManager = LocalBroadcastManager.getInstance(app);
		// 注册广播接收者
		if (!receiverRegistered3) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("unregister");
			localBroadcastManager.registerReceiver(tabReceiver, filter);
			receiverRegistered3 = true;
		}
		newFirstView = findViewById(R.id.travel_newfirst);
		newChatView = findViewById(R.id.new_chat);

		// 绑定组件（tab和icon、label）
		travelTab = findViewById(R.id.main_travel);
		travelIcon = (ImageView) findViewById(R.id.main_travel_img);
		travelLabel = (TextView) findViewById(R.id.main_travel_tx);

		// The same tag on a tab, its icon and its label lets updateTabSelection, onResume and
		// setHandler identify the tab by number.
		travelTab.setTag(1);
		travelIcon.setTag(1);
		travelLabel.setTag(1);

		orderTab = findViewById(R.id.main_order);
		orderIcon = (ImageView) findViewById(R.id.main_order_img);
		orderLabel = (TextView) findViewById(R.id.main_order_tx);

		orderTab.setTag(2);
		orderIcon.setTag(2);
		orderLabel.setTag(2);

		mineTab = findViewById(R.id.main_mine);
		mineIcon = (ImageView) findViewById(R.id.main_mine_img);
		mineLabel = (TextView) findViewById(R.id.main_mine_tx);

		mineTab.setTag(3);
		mineIcon.setTag(3);
		mineLabel.setTag(3);

		// 注册tab点击事件
		travelTab.setOnClickListener(this);
		orderTab.setOnClickListener(this);
		mineTab.setOnClickListener(this);
		newFirstView.setOnClickListener(this);

		// 收集icon和label
		iconViews.add(travelIcon);
		iconViews.add(orderIcon);
		iconViews.add(mineIcon);
		labelViews.add(travelLabel);
		labelViews.add(orderLabel);
		labelViews.add(mineLabel);

		handlers = new HashMap<Integer, Handler>();

		// The preference defaults to true, so the overlay appears on first launch. Writing false
		// with commit stores it synchronously, so later launches hide the overlay.
		if (preferences.getBoolean("main_newfirst", true)) {
			/* 首次运行时显示引导层 */
			showViews(newFirstView);
			/* 修改标识 */
			preferences.edit().putBoolean("main_newfirst", false).commit();

			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.fade_in);
			newFirstView.startAnimation(animation);
		} else {
			hideViews(newFirstView);
		}

		// 按主题色设置tab图标
		updateTabIcons();

		// 当前选中的Fragment为TravelFragment
		switchFragment(TravelFragment.class.getSimpleName());
		// switchFragment has already run for the travel tab, so setting currentTab here makes a
		// later tap on that tab count as a repeat.
		currentTab = travelTab;
		updateTabSelection(currentTab);

		if (isNormalUser()) {
			// Push polling every 5 * 60 * 1000 = 300000 ms (five minutes) runs only for normal
			// users. Awoke polling every 30000 ms starts for everyone.
			CommonUtils.startPollingService(this, 5 * 60 * 1000, PushService.class,
					"com.norsato.zuoche.push");
		}

		CommonUtils
				.startPollingService(this, 30 * 1000, AwokeService.class,
						"com.norsato.zuoche.awokeService");

		new AvatarLoadTask(this, this).execute();

		loadInBackground(true);
	}

	@Override
	protected void onDestroy() {
		appComponent.release();

		// Listener removal and unbinding happen together only when the location connection is
		// marked ready. Resetting locationReady keeps them from being repeated.
		if (locationReady && locationService != null) {
			locationService.removeListener(this.locationListener);
			if (serviceConnection != null) {
				unbindService(serviceConnection);
			}
			locationReady = false;
		}

		if (receiverRegistered3) {
			localBroadcastManager.unregisterReceiver(tabReceiver);
			receiverRegistered3 = false;
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!isNetworkAvailable(this)) {
			Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}

		hideViews(newChatView);
		updateTabIcons();
		updateTabSelection(currentTab);

		// 向当前tab登记的handler发送消息
		if (!handlers.isEmpty()) {
			int currentTabId = (Integer) currentTab.getTag();
			Handler indicator = handlers.get(currentTabId);
			if (indicator != null) {
				if (currentTabId == 3) {
					indicator.sendEmptyMessage(272);
				} else if (currentTabId == 2) {
					indicator.sendEmptyMessage(273);
				}
			}
		}
		// callOnClick goes through onClick, so if travel is already the current tab nothing
		// switches. The flag is cleared either way.
		if (pendingTravelClick) {
			travelTab.callOnClick();
			pendingTravelClick = false;
		}

	}

	/**
	 * Stores the handler under the current tab's id, replacing any earlier one for that tab. The
	 * call is ignored while no tab is current.
	 */
	public void setHandler(Handler handler) {
		if (currentTab != null) {
			int currentTabId = (Integer) currentTab.getTag();
			handlers.put(currentTabId, handler);
		}

	}

}
