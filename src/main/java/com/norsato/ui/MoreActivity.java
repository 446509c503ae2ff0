/*
 * Shows the "more" tab: account header, a toggle for the open_around preference, and buttons that
 * open feedback, favorites, sharing and other screens. The account header is refreshed on each
 * onResume from the session user, so a login done elsewhere shows up on return. Tapping the avatar
 * of a password-logged-in user runs UserInfoUploadTask, which reloads the user by id through
 * UserStore and then refreshes the header. Back and activity results are passed on to the hosting
 * tab activity.
 */
package com.norsato.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.StatLogger;
import com.norsato.system.ZuocheUser;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.app.MyTabActivity;

public class MoreActivity extends BaseActivity implements View.OnClickListener, MyTabActivity.TabDispatcher {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		findViewById(R.id.btnFavorites).setOnClickListener(this);
		findViewById(R.id.btnAbout).setOnClickListener(this);
		findViewById(R.id.btnFeedback).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);
		findViewById(R.id.btnAttention).setOnClickListener(this);
		findViewById(R.id.btnCommonPoi).setOnClickListener(this);
		findViewById(R.id.btnFun).setOnClickListener(this);
		findViewById(R.id.btnApps).setOnClickListener(this);
		findViewById(R.id.btnScore).setOnClickListener(this);
		loginButton=(Button)findViewById(R.id.btnLogin);
		loginButton.setOnClickListener(this);
		userIcon=(ImageView)findViewById(R.id.ivUserIcon);
		userNameView=(TextView)findViewById(R.id.tvUserName);
		userInfoView=(TextView)findViewById(R.id.tvUserInfo);
		preferences=getSystemPreferences();
		// The option defaults to on; the value read here is kept so onDestroy can tell whether the
		// user switched it off.
		openAround=preferences.getBoolean("open_around", true);
		openAroundCheck=(CheckedTextView)findViewById(R.id.chkOpenAround);
		openAroundCheck.setChecked(openAround);
		openAroundCheck.setOnClickListener(this);
	}
	private SharedPreferences preferences;
	@Override
	protected void onResume() {
		setChangeUserTips();
		super.onResume();
	}
	private Button loginButton;
	private ImageView userIcon;
	private TextView userNameView,userInfoView;
	private CheckedTextView openAroundCheck;
	private boolean openAround;
	private void multishare()
	{
		String shareinfo=    "【出行通客户端2.0】一如既往好用的出行方案及到站提醒功能，加上全新的方案分组界面及视觉化的方案详情，使用体验全面革新！还有“常用地点”和“摇一摇周边公交”等人性化功能等你体验！立即猛击右边链接免费下载：http://download.example/ardownload.jspx"; 
    
		MultiShareActivity.ShareData shareInfo = new MultiShareActivity.ShareData(shareinfo,"share.jpg", "");
        Intent intent = new Intent(this,MultiShareActivity.class);
        intent.putExtra("object", shareInfo);
        startActivity(intent);
		
	}
	private void setChangeUserTips(){
		final ZuocheUser user=userSession.getUser();
		// Users without a password login are shown the login prompt and a generic icon.
		if(user.hasPasswordLogin()) {
			String username=user.getNickname();
			// Falls back to the login name when there is no nickname.
			if(TextUtils.isEmpty(username)) username=user.getLoginName();
			userNameView.setText(username);
			final Bitmap avatar=user.getAvatar();
			if(avatar!=null) userIcon.setImageBitmap(avatar);
			else userIcon.setImageResource(R.drawable.ic_account);
			// The avatar becomes clickable only for a logged-in user; onClick checks the login
			// again, because the listener stays set after the user changes.
			userIcon.setOnClickListener(this);
			userInfoView.setText(user.getInfo());
			loginButton.setText("切换");
		}else{
			userIcon.setImageResource(R.drawable.ic_account);
			loginButton.setText("登录");
			userNameView.setText("请登录");
			userInfoView.setText(null);
		}
	}
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		switch (id) {
		case R.id.btnFavorites: {
			final Intent intent=new Intent(this,HistoryActivity.class);
			// Opens the history screen on the tab at index 2.
			intent.putExtra("index", 2);
			startActivity(intent);
		}break;
		case R.id.btnAttention: {
			final Intent intent=new Intent(this,AttentionActivity.class);
			startActivity(intent);
		}break;
		case R.id.btnAbout: {
			final Intent intent=new Intent(this,AboutActivity.class);
			startActivity(intent);
		}break;
		case R.id.btnLogin: {
			gotoLogin();
		} break;
		case R.id.btnScore:{
            score();
		}break;
		case R.id.btnFeedback:{
            goToFeedback();
		}break;
		case R.id.ivUserIcon:{
			final ZuocheUser user=userSession.getUser();
			if(user.hasPasswordLogin()) {
				new UserInfoUploadTask().execute(new ZuocheUser[]{user});
			}
		} break;
		case R.id.chkOpenAround:{
			// A CheckedTextView does not toggle itself on click, so it is flipped here and the new
			// state is committed at once.
			openAroundCheck.toggle();
			final SharedPreferences.Editor editor=preferences.edit();
			editor.putBoolean("open_around", openAroundCheck.isChecked());
			editor.commit();
		}break;
		case R.id.btnShare:{
			multishare();
		}break;
		case R.id.btnCommonPoi:{
			startActivity(new Intent(this,CommonPoiActivity.class));
		}break;
		case R.id.btnApps:{
			startActivity(new Intent(this, RecommendAppActivity.class));
		}break;
		case R.id.btnFun:{
			startActivity(new Intent(this, FunActivity.class));
		}break;
		}
		
	}
	private final class UserInfoUploadTask extends LoadingTask {
		private MoreActivity activity;{activity=MoreActivity.this;}
		public UserInfoUploadTask() { super(MoreActivity.this, "更新用户信息..."); }
		@Override
		protected final Object doInBackground(Object... params) {
			// Forwards to the typed overload; the caller passes a ZuocheUser[] so the cast holds.
			return doInBackground((ZuocheUser[]) params);
		}
		protected final Boolean doInBackground(ZuocheUser... params) {
			final ZuocheUser userInfo=((com.norsato.system.UserStore) activity.dataSource.getService(com.norsato.system.UserStore.class)).getUserById(params[0].getUserId());
			// Reports success only when the server lookup finds the user.
			if(userInfo!=null) return true;
			return false;
		}
		@Override
		protected final void onSuccess() {
			activity.setChangeUserTips();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logs an event only when the option was on at creation and is off now, not for every
		// change.
		if(openAround&&!openAroundCheck.isChecked()) {
			StatLogger.onEvent(this, "CLOSE_AROUND", null);
		}
	}
	@Override
	public void onBackPressed() {
		// Delegates to the hosting tab activity so this child does not finish on its own.
		getParent().onBackPressed();
	}
	@Override
	public void dispatchNewIntent(Intent newIntent) {
	}
	@Override
	public void dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Forwards results the tab host receives to this activity's own result handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
