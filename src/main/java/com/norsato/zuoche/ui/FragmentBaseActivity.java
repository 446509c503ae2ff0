/*
 * Shared base for the app's screens. onCreate looks up the account and traffic services from the
 * application's data store and loads the current user, which setHeaderTitle, isLoggedIn and the
 * tasks then rely on. It styles a header with a back button, adds forward and back transitions to
 * launches and finishes, and turns a fast rightward swipe into a back press. Background work runs
 * through ProgressTask, whose callbacks fire only while the screen is still alive. While the
 * screen is resumed, a local broadcast with action "filter_verify_error" sends a logged-in user to
 * the login screen.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import com.norsato.StatLogger;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.norsato.R;
import app.cache.core.CodecUtil;
import com.norsato.ui.app.BitmapCache;
import com.norsato.ui.myview.LoadingDialog;
import com.norsato.ui.myview.LoadingPopup;
import com.norsato.ui.myview.LoadingPopup.PopupCancelListener;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.user.ZuocheUser;

/**
 * 基础Activity：标题栏、右滑返回、异步任务等公共功能
 */
@SuppressWarnings("rawtypes")
public class FragmentBaseActivity extends FragmentActivity implements
		LoadingPopup.PopupListener{
	protected TextView titleView;// 用户的头部自定义title
	protected View loadingView;// 加载更多时候使用的视图
	protected String defaultTitle;// 默认的Title

	protected AppDataManager appContainer;

	private LoadingPopup popupDialog;

	/**
	 * Set in onDestroy and combined with isFinishing by isDestroyed.
	 */
	private boolean destroyed;// 此activity是否被销毁

	private String titleText = "";// 标题的内容.

	// 右滑返回时记录的坐标
	private float downX, moveX;
	protected SharedPreferences sharedPrefs;
	// 资源文件
	protected Resources appResources;
	/**
	 * Decided by the latest MOVE event and acted on at UP.
	 */
	private boolean swipeBack;

	
	/**
	 * 自定义标题的内容...
	 * @param title
	 */
	protected final void setHeaderTitle(String title) {

		if (loadingView != null) {
			showViews(loadingView);// 显示加载标志
		}
		titleText = CodecUtil.toString(title);

		// Looks up the header views in the current content view, so subclasses must call this
		// after setContentView and after super.onCreate has set accountService.
		headerView = findViewById(R.id.tvHeaderview);
		headerView.setBackgroundColor(Color.parseColor(accountService.getUserColor()));

		loadingIcon = (ImageView) findViewById(R.id.iv_loading);

		titleView = (TextView) findViewById(R.id.tvHeaderTitle);
		titleView.setText(titleText);

		backButton = findViewById(R.id.btnBackOff);
		backButton.setOnClickListener(backButtonListener);
		backButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 停止加载
	 */
	protected final void stopLoading() {
		// Does nothing when no animation is running or the screen is going away, so a second call
		// finds no animation and returns.
		if (loadingIcon.getAnimation() != null && !isDestroyed()) {
			loadingIcon.clearAnimation();
			hideViews(loadingIcon);
			titleView.setText(titleText);
		}
	}

	/**
	 * 显示Toast 提示
	 */
	public final void showToast(final String text) {
		AppUtils.toast(this, text,0);
	}

	/**
	 * 此activity此时是否已经进入了销毁的状态中
	 */
	@Override
	public boolean isDestroyed() {
		// Reports true as soon as finish() has been called, before onDestroy runs, so tasks stop
		// touching views early.
		return isFinishing() || destroyed;
	}

	/**
	 * 显示弹出框
	 */
	protected final void showPopup(CharSequence text) {
		// Relies on the popupDialog built in onCreate; each show clears the cancel listener and
		// reports dismissal to this activity, whose onPopupDismiss does nothing.
		popupDialog.setMessage(text);
		popupDialog.setCancelListener((PopupCancelListener) null);
		popupDialog.setPopupListener(this);
		popupDialog.show();
	}

	/**
	 * 使用动画,
	 */
	public final void applyForwardTransition() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public final void applyBackTransition() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * 返回
	 */
	@Override
	public void onBackPressed() {
		finish();
		applyBackTransition();
	}

	@Override
	public final void onPopupDismiss(LoadingPopup popup) {
	}

	protected View headerView;
	protected View backButton;
	/** 动画效果的,此是处于Loading状态 */
	private ImageView loadingIcon;
	/**
	 *  true:表示用户已经登录 false:表示用户没有登录
	 */
	protected final boolean isLoggedIn() {
		// Also refreshes currentUser as a side effect; a system user counts as not logged in.
		currentUser = accountService.getCurrentUser();
		return currentUser != null && !currentUser.isSystemUser();
	}

	/**
	 * 隐藏视图
	 */
	public static void hideViews(View... views) {
		for (View v : views) {
			v.setVisibility(View.GONE);
		}
	}

	public static void showViews(View... views) {
		for (View v : views) {
			// Null entries are skipped, so callers can pass optional views.
			if (v != null)
				v.setVisibility(View.VISIBLE);
		}
	}

	protected static void setBackgroundColors(String color, View... views) {
		for (View v : views) {
			v.setBackgroundColor(Color.parseColor(color));
		}
	}

	/**
	 * 图片缓存
	 */
	private BitmapCache imageCache = BitmapCache.getInstance();

	/**
	 * 获取缓存的数据
	 */
	protected final Bitmap getCachedBitmap(Object key) {
		return imageCache.get(key);
	}

	/***
	 * 放入缓存中，key或bitmap为空时忽略
	 */
	protected final void cacheBitmap(Object key, Bitmap bitmap) {
		// A null key or bitmap is dropped rather than stored.
		if (key != null && bitmap != null) {
			imageCache.put(key, bitmap);
		}
	}

	private View.OnClickListener backButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			applyBackTransition();
		}
	};

	@Override
	public void startActivity(Intent intent) {
		// Routes through startActivityWithAnimation, which calls super.startActivity directly;
		// calling this.startActivity there would recurse.
		startActivityWithAnimation(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		applyForwardTransition();
	}

	public final void startActivityWithAnimation(Intent intent) {
		super.startActivity(intent);
		applyForwardTransition();
	}// 为了方便。

	private VelocityTracker mVelocityTracker;

	/**
	 * 设置返回的转态信息
	 */
	public final void finishWithResult(int resultCode, Intent data) {
		// Uses the overload without data when data is null, then finishes with the back
		// transition.
		if (data != null) {
			setResult(resultCode, data);
		} else {
			setResult(resultCode);
		}
		finish();
		applyBackTransition();
	}

	/**
	 * 右滑屏幕返回上一个Activity
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The tracker is created lazily on the first event and recycled on UP, so each gesture
		// starts with a fresh one.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}

		mVelocityTracker.addMovement(event);

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			swipeBack = false;
			break;

		case MotionEvent.ACTION_UP:
			mVelocityTracker.recycle();
			mVelocityTracker = null;

			if (swipeBack) {
				onBackPressed();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			moveX = event.getRawX();
			// This is a signed distance, so only a rightward move is positive and a leftward swipe
			// never triggers back.
			int absX = (int) (moveX - downX);

			// A unit of 1000 gives pixels per second. For example, down at x=100 and a move to
			// x=300 at 1200 px/s give 200 > 150 and 1200 > 1000, so swipeBack becomes true and the
			// following UP calls onBackPressed.
			mVelocityTracker.computeCurrentVelocity(1000);
			int xVelocity = Math.abs((int) mVelocityTracker.getXVelocity());

			if (absX > 150 && xVelocity > 1000) {
				swipeBack = true;
			} else {
				swipeBack = false;
			}
			break;
		}
		// The event is always passed on to the superclass, whatever the swipe handling decided.
		return super.onTouchEvent(event);
	}

	protected final void clearFullscreenFlags() {
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Clears the fullscreen bit in the window attributes, then the no-limits layout flag, so
		// the status bar shows again.
		layout.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(layout);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * 页面统计
	 */
	public final void reportPageEvent(String pageId) {
		StatLogger.onPageStart(pageId);
	}
	
	/**
	 * 初始化共享配置、各服务及当前用户
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen as current; onResume does the same, so the value follows whichever
		// screen returns to the front.
		ZuocheApplication.setCurrentActivity(this);
		sharedPrefs = getSharedPreferences("share_value",
				Context.MODE_PRIVATE);
		appContainer = ((ZuocheApplication) getApplication()).getDataStore();
		// 初始化各个服务
		accountService = (CityVisibility) appContainer.getService(SystemProvider.class);
		trafficService = (TrafficRepository) appContainer.getService(Plannable.class);
		currentUser = accountService.getCurrentUser();
		popupDialog = new LoadingPopup(this, null, null);

		// Links the loaded user to the data store and account service; currentUser is passed as
		// read and may be null.
		ZuocheUser.attach(currentUser, appContainer, accountService);
		
		
	}


	public CityVisibility accountService;

	protected TrafficRepository trafficService;

	/**
	 * 登录后的用户信息
	 */
	protected ZuocheUser currentUser;

	protected final void refreshUser() {
		currentUser = accountService.getCurrentUser();
	}

	protected final void gotoLogin() {
		startLoginActivity("");
	}

	/**
	 * The result of doInBackground must be a Boolean, since onPostExecute casts it; true runs
	 * onSuccess, and false or null runs onFailure.
	 */
	protected abstract class ProgressTask extends AsyncTask {
		private boolean showDialog;// 是否展示对话框
		protected Dialog progressDialog;

		@Override
		protected void onPostExecute(Object result) {
			handleResult((Boolean) result);
		}

		public ProgressTask(Activity aty) {
			// This form shows no dialog, so progressDialog stays null.
			this(aty, null, false, false);
		}

		public ProgressTask(Activity aty, String message, boolean showDialog,
				boolean cancelable) {
			if (showDialog) {

				this.showDialog = showDialog;
				// A null message falls back to defaultTitle.
				progressDialog = new LoadingDialog(aty,
						message == null ? defaultTitle : message, cancelable, R.drawable.loading, null);
				// Only a cancelable dialog gets the listener, and cancelling it cancels the task
				// with interruption.
				if (cancelable) {
					progressDialog
							.setOnCancelListener(new DialogTaskOnCancelListener());
				}
				progressDialog.setOwnerActivity(aty);

			}
		}

		final class DialogTaskOnCancelListener implements
				DialogInterface.OnCancelListener {
			DialogTaskOnCancelListener() {
			}

			@Override
			public void onCancel(DialogInterface dialog) {
				ProgressTask.this.onCancel();
			}
		}

		protected void handleResult(Boolean result) {
			// Callbacks run only if the task was not cancelled and the screen is still alive, and
			// onFinally follows either outcome inside that check.
			if (isTaskActive(this)) {
				if (result != null && result.booleanValue()) {
					onSuccess();
				} else {
					onFailure();
				}
				onFinally();
			}
			// The dialog is dismissed whether or not the callbacks ran, but this step is skipped
			// once the screen is finishing or destroyed.
			if (showDialog && progressDialog != null && !isDestroyed()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			super.onPostExecute(result);
		}

		protected void onCancel() {
			super.cancel(true);
		}

		/**
		 * 通过可变的参数进行某种的更新
		 */
		@Override
		protected void onProgressUpdate(Object... progress) {
			super.onProgressUpdate(progress);
		}

		/**
		 * 线程还没有进入后台状态的时候变进入此
		 */
		@Override
		protected void onPreExecute() {
			// Shows the dialog before background work starts, and not a second time if it is
			// already visible.
			if (isTaskActive(this) && showDialog && progressDialog != null
					&& isTaskActive(this) && !progressDialog.isShowing()) {
				progressDialog.show();
			}
			super.onPreExecute();
		}

		/***
		 * 不管该线程执行是否成功，最后都会执行此,可以做一些不管是否执行成功后都需要的
		 */
		protected void onFinally() {
		};

		/***
		 * 执行成功后,需要执行的任务
		 */
		protected void onSuccess() {
		}

		/***
		 * 执行不成功时执行此函数
		 */
		protected void onFailure() {
		}

	}

	/**
	 * 任务是否仍然有效（未取消且页面未结束）
	 */
	protected final boolean isTaskActive(AsyncTask task) {
		// Used by handleResult and onPreExecute to decide whether callbacks may touch the screen.
		return !task.isCancelled() && !isFinishing() && !isDestroyed();
	}

	public final AppDataManager getServiceContainer() {
		return appContainer;
	}

	

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		ZuocheApplication.LOG.debug(getClass().getName()
				+ ":onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 检测权限错误的广播接受者
	 */
	BroadcastReceiver verifyErrorReceiver = new BroadcastReceiver() {

		// Only a logged-in user is sent to login; isLoggedIn also refreshes currentUser.
		@Override
		public void onReceive(Context context, Intent intent) {
			// 权限有错误,此时就得重新启动登录界面
			if (isLoggedIn()) {
				startLoginActivity("");
			}
		}

	};

	/**
	 * 开始登录的页面
	 * 
	 * @param error错误
	 */
	protected final void startLoginActivity(String error) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("message", error);
		// The error text travels as the "message" extra, and the login result comes back under
		// loginRequestCode 1000.
		startActivityForResult(intent, loginRequestCode);
	}

	/**
	 * 网络是否不可用
	 * 
	 * @return true : 网络不可用
	 */
	protected final boolean isNetworkUnavailable() {
		return !AppUtils.isNetworkConnected(this);
	}

	public final String networkHint = "请查看是否开启了网络";// 连接不上服务器

	protected final int loginRequestCode = 1000;

	@Override
	protected void onResume() {
		ZuocheApplication.setCurrentActivity(this);
		MobclickAgent.onResume(this);
		StatLogger.onResume(this);
		// The receiver is registered after super.onResume and removed in onPause, so only the
		// screen in front reacts to the verify-error broadcast.
		super.onResume();
		// 广播接受者检测是否有错误 (ToastHandler sends it through the local broadcast manager)
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(verifyErrorReceiver, new IntentFilter(
				"filter_verify_error"));
	}

	@Override
	protected void onPause() {
		StatLogger.onPause(this);
		MobclickAgent.onPause(this);
		super.onPause();
		// 取消广播接受者
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyErrorReceiver);
	}

	/** 日志标签 */
	public final String TAG = "MYTAG";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy, so isDestroyed reports true from here on even if isFinishing
		// was false.
		destroyed = true;
	}
}
