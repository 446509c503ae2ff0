/*
 * Base for the app's screens. In onCreate it fetches the shared data source and the city/user
 * session service that subclasses use, and restores a user from saved state when the session has
 * none. Lifecycle callbacks log the subclass name, pause and resume feed the statistics loggers,
 * and a touch-down hides the soft keyboard. It also offers shared helpers for header setup, the
 * location and home-place dialogs, login gating with a result hook, feedback, app-store rating and
 * a private preferences file.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.norsato.StatLogger;
import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.system.CityService;
import com.norsato.system.ZuocheUser;
import common.logging.Logger;

public class BaseActivity extends Activity {

	protected static final Logger logger = ZuocheApplication.LOG;
	/**
	 * Set after onDestroy; isDestroyed combines it with isFinishing.
	 */
	private boolean destroyed = false;
	private InputMethodManager inputMethodManager;

	protected DataSource dataSource;
	protected CityService userSession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		logger.debug(getClass().getName()
				+ ":onCreate>" + savedInstanceState);
		super.onCreate(savedInstanceState);
		dataSource = ((ZuocheApplication) getApplication()).getDataSource();
		userSession = (CityService) dataSource.getService(CityService.class);
		// Only on recreation from saved state. If the session has no user, the id saved in
		// onSaveInstanceState is loaded again and handed to the session through
		// setMembershipExpiry.
		if (savedInstanceState != null) {
			if (userSession.getCurrentUser() == null) {
				String userId = savedInstanceState.getString("user_id");
				if (!TextUtils.isEmpty(userId)) {
					ZuocheUser user = ((ZuocheUser) (dataSource.getEntity(userId)));
					((CityService) dataSource.getService(CityService.class))
							.setMembershipExpiry(user);
				}
			}
		}
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	protected void initHeader(String title, boolean showBack) {
		// An empty title keeps the layout's header text. Callers need both header ids in their
		// layout when they pass a title or showBack.
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.tvHeaderTitle)).setText(title);
		}
		if (showBack) {
			findViewById(R.id.btnBackOff).setOnClickListener(
					new BackOffClickListener(this));
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	@Override
	protected void onDestroy() {
		logger.debug(getClass().getName()
				+ ":onDestroy");
		super.onDestroy();
		destroyed = true;
	}

	@Override
	protected void onPause() {
		logger.debug(getClass().getName()
				+ ":onPause");
		StatLogger.onPause(this);
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onRestart() {
		logger.debug(getClass().getName()
				+ ":onRestart");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		logger.debug(getClass().getName()
				+ ":onResume");
		StatLogger.onResume(this);
		StatService.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStart() {
		logger.debug(getClass().getName()
				+ ":onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		logger.debug(getClass().getName()
				+ ":onStop");
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logger.debug(getClass().getName()
				+ ":onSaveInstanceState");
		ZuocheUser user = userSession.getCurrentUser();
		if (user != null) {
			// Saves only the id of the user's key, which onCreate reads back under the same
			// "user_id" key.
			outState.putString("user_id", user.getKey().getId());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		logger.debug(getClass().getName()
				+ ":onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no view consumed reach here, so tapping empty space hides the keyboard
		// on press-down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hideSoftInput();
		}
		return super.onTouchEvent(event);
	}

	protected void hideSoftInput() {
		// Skips when no view has focus, because the focused view's window token is needed to hide
		// the keyboard.
		if (inputMethodManager.isActive() && getWindow() != null
				&& getWindow().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(
					getWindow().getCurrentFocus().getWindowToken(), 0);
		}
	}

	private String locationMessage;

	/**
	 * Dialog ids handled in onCreateDialog. REQUEST_LOGIN is the request code gotoLogin sends and
	 * onActivityResult checks.
	 */
	protected final static int DIALOG_SET_LOCATION_MANUAL = 4096;
	protected final static int DIALOG_TIP_HOME_WORK = 4098;
	private final static int REQUEST_LOGIN = 4097;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SET_LOCATION_MANUAL:
			dialog = createLocationDialog();
			break;
		case DIALOG_TIP_HOME_WORK:
			// Built on the top-level activity from getDailogToken, so the dialog attaches to the
			// outermost window when this screen runs inside a parent activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getDailogToken());
			builder.setIcon(android.R.drawable.ic_dialog_map)
					.setTitle("设置家的位置")
					.setMessage("在“更多>常用地点”中还可以设置更多常用地点")
					.setPositiveButton(R.string.setting,
							new HomeSettingClickListener(this));
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Walks up getParent to the root; a screen with no parent returns itself.
	 */
	protected Activity getDailogToken() {
		Activity activity = this;
		while (activity.getParent() != null) {
			activity = activity.getParent();
		}
		return activity;
	}

	protected AlertDialog createLocationDialog() {
		Activity context = this;
		// Unlike getDailogToken, this moves only one level up, and only when the parent is an
		// InCityActivity.
		if (getParent() instanceof InCityActivity) {
			context = getParent();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder
				.setTitle("开启定位")
				.setIcon(android.R.drawable.ic_menu_mylocation)
				.setMessage(locationMessage)
				.setPositiveButton("开启",
						new LocationSettingsListener(this))
				.setNegativeButton("取消", null).create();
		return dialog;
	}

	protected void goToFeedback() {
		Intent intent = new Intent(this, FeedbackActivity.class);
		intent.putExtra("from", getFeedbackSource());
		startActivity(intent);
	}

	protected String getFeedbackSource() {
		return getClass().getSimpleName();
	}

	public DisplayMetrics getMetrics() {
		return getResources().getDisplayMetrics();
	}

	protected boolean validateUser() {
		ZuocheUser user = userSession.getCurrentUser();
		// A missing user, or one without password login, starts LoginActivity and returns false.
		// Callers proceed only on true, and onLoginSuccess runs after the login succeeds.
		if (user == null || !user.hasPasswordLogin()) {
			gotoLogin();
			return false;
		} else {
			return true;
		}
	}

	public ZuocheApplication getZuocheApplication() {
		return (ZuocheApplication) getApplication();
	}

	@Override
	public boolean isDestroyed() {
		// Also true once finish has been called, before onDestroy runs.
		return destroyed || isFinishing();
	}

	public void gotoLogin() {
		startActivityForResult(new Intent(BaseActivity.this,
				LoginActivity.class), REQUEST_LOGIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// There is no super call, so only a successful login result reaches onLoginSuccess.
		// Subclasses overriding this must pass other codes up, as the course picker does, for the
		// login hook to fire.
		if (REQUEST_LOGIN == requestCode && RESULT_OK == resultCode) {
			onLoginSuccess();
		}
	}

	/**
	 * Empty hook that subclasses override to resume work after login.
	 */
	protected void onLoginSuccess() {

	}

	protected SharedPreferences getSystemPreferences() {
		// Private preferences file "system_preferences", shared by every screen that calls this.
		return getSharedPreferences("system_preferences",
				Context.MODE_PRIVATE);
	}

	protected void score() {
		try {
			// Tries the market scheme first. With no app to open it, it falls back to the store's
			// web page, and with neither it shows a toast. The SCORE event is logged after either
			// outcome.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			try {
				Uri uri = Uri
						.parse("https://play.google.com/store/apps/details?id="
								+ getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				Toast.makeText(this,
						"找不到可评分的电子市场应用", Toast.LENGTH_LONG).show();
			}
		}
		StatLogger.onEvent(this, "SCORE", null);
	}
}
