/*
 * Runs the account tab page. It shows the signed-in user's avatar and name, or a login prompt, and
 * sends taps on its entry rows to other screens or web pages. onCreate binds the views and, when a
 * user is present, starts a background load. Each onResume refreshes the user info, paints the
 * header in the user's theme color and binds the tab. The avatar shown comes from a default
 * drawable, the bitmap cache or an AvatarLoadTask whose result arrives in onAvatarChanged.
 * avatarNeedsRefresh is shared with helper classes and forces a reload after the edit screen
 * returns.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import app.cache.core.CodecUtil;
import com.norsato.ui.app.MyTabActivity;
import com.norsato.ui.myview.CircleImageView;
import com.norsato.zuoche.fqa.FqaConstants;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.ui.task.AvatarLoadTask;
import com.norsato.zuoche.user.ZuocheUser;

public class MineActivity extends MyTabActivity implements View.OnClickListener,
		MyTabActivity.TabIntentListener, AvatarLoadTask.AvatarListener {

	/**
	 * Action of the broadcast sent after the user service screen returns; it carries the unread
	 * flag under UserServiceActivity.unreadKey.
	 */
	public String chatRecordAction = "unread_chatRecord";
	/**
	 * Request code for LoginActivity. onActivityResult also compares the result code against it:
	 * RESULT_OK refreshes the page, and a result code of 14 shows the new-password toast.
	 */
	private int loginRequestCode = 14;
	CircleImageView avatarImage;
	TextView nameText;
	private View infoView;
	private View buserView;
	private View favoriteView;
	private View datagroupView;
	private View feedbackView;
	private View alarmView;
	private View settingView;
	private View loginOptionView;
	private View carOrderView;
	private View daijinjuanView;
	private View youhuijuanView;
	private View userServiceView;
	/**
	 * While true, refreshUserInfo skips the cached avatar and calls loadAvatar; it is cleared by
	 * onAvatarChanged or clearAvatarRefresh.
	 */
	boolean avatarNeedsRefresh = false;
	private boolean useDefaultAvatar = true;
	/**
	 * The handler and the worker thread are both built with this activity at construction time.
	 */
	Handler handler = new MineHandler(this);
	private Thread workerThread = new Thread(new MineWorkerRunnable(this));
	ZuocheUser user;
	MessageMarker messageManager;
	String userId;
	View newChatInfoView;
	String themeColor;

	// Helpers for the handler, receivers and runnables working on this activity
	static boolean isNotReady(MineActivity activity) {
		// Lets callbacks that run after onDestroy skip touching views.
		return activity.isDestroyed();
	}

	static void clearAvatarRefresh(MineActivity activity) {
		activity.avatarNeedsRefresh = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mine_msg);
		messageManager = (MessageMarker) serviceContainer.getService(MessageMarker.class);
		initTabViews();
		// user and userId are only set here and in refreshUserInfo, so with no valid user they
		// stay null and getAvatarBitmap returns null.
		if (hasValidUser()) {
			user = systemManager.getCurrentUser();
			userId = user.getKey().getId();
			// A new loader thread is started on every creation of the activity.
			new Thread(new MineLoadRunnable(this)).start();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		refreshUserInfo();
		// Color.parseColor throws IllegalArgumentException unless the string is a form it accepts,
		// such as "#RRGGBB".
		themeColor = systemManager.getUserColor();
		// Only the info header takes the theme color; views added to this array are colored too.
		View[] colorViews = { infoView };
		for (View view : colorViews) {
			view.setBackgroundColor(Color.parseColor(themeColor));

		}
		MyTabActivity.bindMineView(new MineTabBinder(this));

	}

	@Override
	protected final void initTabViews() {
		// The tab bar of this page is the one bindMineView binds in onResume.
		super.initTabViews();
		infoView = findViewById(R.id.mine_msg_view_info);
		avatarImage = (CircleImageView) this
				.findViewById(R.id.mine_login_img);
		nameText = (TextView) this
				.findViewById(R.id.mine_nsg_name);
		buserView = findViewById(R.id.mine_msg_buser_view);
		favoriteView = findViewById(R.id.mine_msg_favorite_view);
		datagroupView = findViewById(R.id.mine_msg_datagroup_view);
		feedbackView = findViewById(R.id.mine_msg_feedback_view);
		alarmView = findViewById(R.id.mine_msg_alarm_view);
		settingView = findViewById(R.id.mine_msg_setting_view);
		loginOptionView = findViewById(R.id.mine_login_option_view);
		carOrderView = findViewById(R.id.mine_msg_car_order);
		daijinjuanView = findViewById(R.id.mine_msg_daijinjuan);
		youhuijuanView = findViewById(R.id.mine_msg_youhuijuan);
		userServiceView = findViewById(R.id.mine_msg_userservice_view);
		newChatInfoView = findViewById(R.id.new_chat_info);
		// -1 is the ARGB int 0xFFFFFFFF, so the border is opaque white.
		avatarImage.setBorderWidth(4);
		avatarImage.setBorderColor(-1);

		// All eleven rows share onClick, which tells them apart by comparing view references.
		View[] clickViews = { buserView, favoriteView, datagroupView,
				feedbackView, alarmView, settingView, loginOptionView,
				carOrderView, daijinjuanView, youhuijuanView, userServiceView };

		for (View view : clickViews) {
			view.setOnClickListener(this);

		}

	}

	@Override
	protected void onStart() {
		// The icon and nickname receivers live from onStart to onStop, while the consult receiver
		// stays registered until onDestroy.
		registerReceiver(iconReceiver, new IntentFilter("filter_mine_icon"));
		registerReceiver(nicknameReceiver, new IntentFilter(
				"filter_mine_nickname"));

		IntentFilter filter = new IntentFilter();
		filter.addAction("new_consult_info");
		registerReceiver(consultReceiver, filter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(iconReceiver);
		unregisterReceiver(nicknameReceiver);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (consultReceiver != null)
			unregisterReceiver(consultReceiver);
		super.onDestroy();
	}

	/**
	 * Created when the activity is constructed, so the null check in onDestroy passes whenever
	 * construction succeeded.
	 */
	private BroadcastReceiver consultReceiver = new MineConsultReceiver(this);

	final void refreshUserInfo() {
		// Signed out: show the logged-out picture and the login/register label, and leave user
		// unchanged.
		if (!hasValidUser()) {
			Bitmap initialBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.head_default_logout);
			avatarImage.setImageBitmap(initialBitmap);
			nameText.setText("登录/注册");
			return;
		}
		user = systemManager.getCurrentUser();

		if (user != null) {
			userId = user.getKey().getId();
			// With no icon URL, one default drawable is shown and a different one is cached under
			// the user id.
			if (CodecUtil.isNullOrEmpty(user.getIconUrl())) { // has no avatar
				Bitmap mBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_default_white);
				Bitmap white = BitmapFactory.decodeResource(getResources(),
						R.drawable.head_default_black);
				cacheBitmap(userId, white);
				avatarImage.setImageBitmap(mBitmap);
			} else if (!avatarNeedsRefresh) {

				// Cache hit shows the bitmap at once; a miss falls back to a network load.
				Bitmap cachedBitmap = loadBitmap(user.getKey().getId());

				if (cachedBitmap != null) {

					avatarImage.setImageBitmap(cachedBitmap);

				} else {
					loadAvatar();
				}

			} else {
				loadAvatar();
			}

		}
		// Shows the nickname, or the login name when the nickname is null or empty.
		nameText
				.setText(CodecUtil.isNullOrEmpty(systemManager.getCurrentUser().getNickName()) ? systemManager
						.getCurrentUser().getLoginName() : systemManager.getCurrentUser().getNickName());

	}

	private void loadAvatar() {

		// A new task is made on each call; its result comes back through onAvatarChanged because
		// this activity is the listener.
		AvatarLoadTask avatarLoadTask = new AvatarLoadTask(this, avatarImage,
				user);
		avatarLoadTask.setAvatarListener(this);
		avatarLoadTask.execute();
	}

	@Override
	public final void handleIntent(Intent intent) {
		setIntent(intent);

	}

	@Override
	public void onClick(View v) {
		// 注册登录
		if (v == loginOptionView) {
			// Signed in opens the profile editor (request 2); otherwise opens login (request 14).
			if (hasValidUser())
				startActivityForResult(new Intent(this, UserEditActivity.class),
						2);
			else {
				startActivityForResult(new Intent(this, LoginActivity.class),
						loginRequestCode);

			}

		} else if (v == alarmView) {
			this.startActivityForResult(new Intent(this, AwokeActivity.class),
					101);
		} else if (v == favoriteView) {
			startActivity(new Intent(this, MineFavourActivity.class));
		} else if (v == settingView) {
			startActivity(new Intent(this, MineSettingActivity.class));
		} else if (v == feedbackView) {
			startActivity(new Intent(this, UserFeedBackActivity.class));
		} else if (v == carOrderView) {
			// Each web row appends its page path to the site URL; openWebUrl sends signed-out
			// users to login instead.
			openWebUrl(serviceContainer.getSiteUrl() + FqaConstants.CAR_ORDER_PAGE);
		} else if (v == daijinjuanView) {
			openWebUrl(serviceContainer.getSiteUrl() + FqaConstants.CASH_COUPON_PAGE);
		} else if (v == youhuijuanView) {
			openWebUrl(serviceContainer.getSiteUrl() + FqaConstants.DISCOUNT_COUPON_PAGE);
		} else if (v == buserView) {
			openWebUrl(serviceContainer.getSiteUrl() + FqaConstants.BUSINESS_USER_PAGE);
		}

		else if (v == userServiceView) {

			startActivityForResult(new Intent(this, UserServiceActivity.class),
					5);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == loginRequestCode && resultCode == Activity.RESULT_OK) {
			refreshUserInfo();

		}

		else if (requestCode == loginRequestCode
				&& resultCode == loginRequestCode) {
			AppUtils.toast(this, "请使用新密码登录..", Toast.LENGTH_SHORT);

		}

		else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			// These flags make refreshUserInfo skip the cache and load again until
			// onAvatarChanged resets them.
			avatarNeedsRefresh = true;
			useDefaultAvatar = false;
			if (resultCode == Activity.RESULT_OK) {
				systemManager.setCurrentUser((ZuocheUser) serviceContainer
						.getObject(this.currentUser.getKey().getId()));
				refreshUserInfo();
			} else {

				loadAvatar();
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED) {
			refreshUserInfo();
		} else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			// Defaults to true, so a result without the extra still shows the new-chat badge.
			boolean hasNew = data.getBooleanExtra(UserServiceActivity.unreadKey, true);
			if (hasNew)
				showViews(newChatInfoView);
			else
				hideViews(newChatInfoView);
			// Broadcast so that other screens can update their unread state too.
			Intent intent = new Intent();
			intent.setAction(chatRecordAction);
			intent.putExtra(UserServiceActivity.unreadKey, hasNew);
			sendBroadcast(intent);

		}

	}

	@Override
	public final Bitmap getAvatarBitmap() {
		return user != null ? user.getIconBitmap() : null;
	}

	@Override
	public final void onAvatarChanged(Bitmap newBitmap) {

		// A null bitmap or a signed-out user leaves the flags and the picture unchanged.
		if (newBitmap != null && hasValidUser()) {
			avatarNeedsRefresh = false;
			// Caching under the user id lets the next refreshUserInfo show it without a load.
			cacheBitmap(currentUser.getKey().getId(), newBitmap);
			// A user with no icon URL gets an icon value built from its escaped id.
			if (!currentUser.hasIconUrl())
				currentUser.setIcon(currentUser.getKey().getEscapedId());

			avatarImage.setImageBitmap(newBitmap);
			useDefaultAvatar = true;
		}
	}

	BroadcastReceiver iconReceiver = new MineIconReceiver(this);

	BroadcastReceiver nicknameReceiver = new MineNicknameReceiver(this);

	private void openWebUrl(String url) {
		// Signed-out users go to login with request 14, so a successful login refreshes this page
		// through onActivityResult.
		if (!hasValidUser()) {
			startActivityForResult(new Intent(this, LoginActivity.class),
					loginRequestCode);
			return;
		}
		Intent orderIntent = new Intent(this, BookingWebActivity.class);
		orderIntent.putExtra("webUrl", url);
		// The cast picks the putExtra(String, String) overload; a bare null would be ambiguous.
		orderIntent.putExtra("params", (String) null);
		startActivity(orderIntent);
	}

}
