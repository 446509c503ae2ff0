/*
 * Shows the current user's avatar and display name and launches the edit screens for avatar,
 * nickname and password. onCreate binds the rows, makes this activity their click listener and
 * fills the header from the current user. onClick starts the sub-screens with request codes 106,
 * 102 and 104. onActivityResult uses the same codes to reload the header, update the name or close
 * this screen. The logout button builds a confirmation dialog with a UserEditListener.
 * logoutAndFinish ends the session, swaps in the system user and closes.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.service.PushService;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.ui.myview.CircleImageView;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.ZuocheUser;
import com.norsato.zuoche.user.impl.UserManager;

import app.cache.core.CodecUtil;
import app.util.CommonUtils;

/**
 * app 用户信息
 *
 */
public class UserEditActivity extends BaseActivity implements View.OnClickListener {

	private View changeIconView, changeNameView, changeMobileView,
			changePwdView, changeThirdView;
	private TextView logoutButton;
	private CircleImageView iconImage;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit_view);
		setupHeader("用户信息", true);
		changeIconView = findViewById(R.id.user_edit_change_icon);
		changeNameView = findViewById(R.id.user_edit_view_change_name);
		changeMobileView = findViewById(R.id.user_edit_view_change_mobile);
		changePwdView = findViewById(R.id.user_edit_view_change_pwd);
		changeThirdView = findViewById(R.id.user_edit_view_change_third);

		iconImage = (CircleImageView) findViewById(R.id.user_edit_view_icon);
		logoutButton = (TextView) findViewById(R.id.user_login_view_btn);
		nameText = (TextView) findViewById(R.id.user_edit_view_name);

		// Each view is null-checked, so a layout without one of these rows still loads without a
		// NullPointerException.
		View[] views = new View[] { changeIconView, changeNameView,
				changeMobileView, changePwdView, changeThirdView, logoutButton,
				nameText };

		for (View v : views) {
			if (v != null) {
				v.setOnClickListener(this);
			}
		}

		ZuocheUser user = ((CityVisibility) systemManager).getCurrentUser();
		// For a missing user or the system user (the one set after logout), the layout's default
		// avatar and name stay.
		if (user != null && !user.isSystemUser()) {
			// The avatar is looked up by the user's id in the bitmap cache. On a miss, the default
			// image is kept.
			Bitmap bitmap = getCachedBitmap(user.getKey().getId());
			if (bitmap != null) {
				iconImage.setImageBitmap(bitmap);
			}
			// The name falls back to the login name when the nickname is null or empty. For
			// example, nickname "" and login name "abc" shows "abc".
			nameText.setText(CodecUtil
					.isNullOrEmpty(((CityVisibility) systemManager)
							.getCurrentUser().getNickName()) ? ((CityVisibility) systemManager)
							.getCurrentUser().getLoginName() : ((CityVisibility) systemManager)
							.getCurrentUser().getNickName());
		}
		// Only these three exact hex strings change the button; any other color keeps the layout's
		// background.
		if (themeColor.equals("#55c677")) {
			logoutButton.setBackgroundResource(R.drawable.btn_green);
		} else if (themeColor.equals("#dd3f5e")) {
			logoutButton.setBackgroundResource(R.drawable.btn_red);
		} else if (themeColor.equals("#3398CC")) {
			logoutButton.setBackgroundResource(R.drawable.btn_blue);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request codes must match those in onClick: 102 is the name, 106 the avatar and 104
		// the password. Results with any other resultCode are ignored.
		if (requestCode == 102
				&& resultCode == RESULT_OK) {
			// The edit screen returns the new name in the "extra_value" extra of the result
			// intent.
			String name = data
					.getStringExtra("extra_value");
			nameText.setText(name);
		} else if (requestCode == 106
				&& resultCode == RESULT_OK) {
			// After an avatar change, both the avatar and the name are reloaded from the current
			// user, in the same way as onCreate.
			ZuocheUser user = ((CityVisibility) systemManager).getCurrentUser();
			if (user != null && !user.isSystemUser()) {
				Bitmap bitmap = getCachedBitmap(user.getKey().getId());
				if (bitmap != null) {
					iconImage.setImageBitmap(bitmap);
				}
				nameText.setText(CodecUtil
						.isNullOrEmpty(((CityVisibility) systemManager)
								.getCurrentUser().getNickName()) ? ((CityVisibility) systemManager)
								.getCurrentUser().getLoginName() : ((CityVisibility) systemManager)
								.getCurrentUser().getNickName());
			}
		} else if (requestCode == 104
				&& resultCode == RESULT_OK) {
			// A successful password change also closes this screen, using the same exit animation
			// as logout.
			finish();
			exitAnimation();
		}

	}

	@Override
	public void onClick(View v) {

		if (v == changeIconView) {
			Intent iconIntent = new Intent(this, EditUserIconActivity.class);
			startActivityForResult(iconIntent, 106);
		} else if (v == changeNameView) {
			Intent nameIntent = new Intent(this, EditUserInfoActivity.class);
			startActivityForResult(nameIntent, 102);
		} else if (v == changeMobileView) {

		} else if (v == changePwdView) {
			Intent pwdIntent = new Intent(this, EditUserPwdActivity.class);
			startActivityForResult(pwdIntent, 104);
		} else if (v == logoutButton) {

			// The dialog can be dismissed with back or by touching outside it. Its listener is
			// given this activity.
			AlertDialogHelper alertDialogHelper = new AlertDialogHelper(
					this);
			alertDialogHelper.setCancelable(true);
			alertDialogHelper.setCanceledOnTouchOutside(true);
			alertDialogHelper.setTitle("温馨提示");
			alertDialogHelper.setMessage("确认要退出登录吗？");
			alertDialogHelper.setListener(new UserEditListener(this));
		}
	}

	/**
	 * 退出登录：停止推送服务，切换为默认用户并关闭界面
	 */
	void logoutAndFinish() {
		((CityVisibility) systemManager).logout();
		// Logout runs first, then the push polling service for "com.norsato.zuoche.push" is
		// stopped.
		CommonUtils.stopPollingService(this, PushService.class,
				"com.norsato.zuoche.push");
		// logout() runs before this, and then the system user from UserManager becomes the current
		// user. That way the current user is replaced, not left as the account that just signed
		// out.
		ZuocheUser user = ((UserManager) appComponent
				.getService(UserService.class)).getOrCreateSystemUser();
		((CityVisibility) systemManager).setCurrentUser(user);
		// The screen that started this one gets RESULT_CANCELED after logout.
		setResult(RESULT_CANCELED);
		finish();
		exitAnimation();
	}
}
