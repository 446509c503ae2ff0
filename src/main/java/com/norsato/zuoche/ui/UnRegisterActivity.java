/*
 * Lets a logged-in user cancel their account. It shows the account masked, loads a captcha image
 * and, on tap, checks that a code was entered and that the typed account matches the current one
 * in full. Only then does it prepare a confirmation dialog whose listener carries out the
 * cancellation. A timer shows the keyboard shortly after creation and is cancelled on destroy.
 */
package com.norsato.zuoche.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.zuoche.system.KeyedImage;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.user.ZuocheUser;

import java.util.Timer;

import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;

/**
 * 用户注销页面
 */
public class UnRegisterActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * account holds the current user's full account, filled in by showAccountInfo and compared
	 * with the typed one. verifyKey is passed whenever the captcha is reloaded.
	 */
	String verifyKey, account;
	ClearEditText accountInput, codeInput; 				// 账号、验证码
	ImageView codeImage;					// 验证码图像
	private TextView unregisterButton, tipsText;					// 注销按钮、提示
	
	Bitmap codeBitmap;
	KeyedImage captcha;
	private Timer timer;

	
	@Override
	public void onClick(View v) {
		if(v == codeImage) {//验证码
			// Tapping the captcha image loads a new one using verifyKey.
			new CaptchaLoadTask(this,this).execute(new String[]{verifyKey});
		}else if(v == unregisterButton) {// 注销
				String account = AppUtils.toText(accountInput.getEditableText());		// 当前账号, 其他账号无效
				if(CodecUtil.isNullOrEmpty(account)) {
					showToast("请输入完整的账号");
					return;
				}
				
				String vCode = AppUtils.toText(codeInput.getEditableText());
				if(CodecUtil.isNullOrEmpty(vCode)) {
					showToast("请输入右侧验证码");
					return;
				}
				
				// The comparison ignores case, so a typed account that differs only in letter case
				// passes.
				if(account.equalsIgnoreCase(this.account)==false){
					showToast("账号错误");
					return;
				}
				
				AlertDialogHelper confirm = new AlertDialogHelper(this);
				confirm.setTitle("操作提示");
				confirm.setCancelable(true);
				confirm.setCanceledOnTouchOutside(true);
				confirm.setMessage("注销账号为不可恢复操作，您确认要注销账号吗？");
				confirm.setListener(new UnRegisterDialogListener(UnRegisterActivity.this));
				
		}
	}
	
	/** While the cancellation runs, the button takes no second tap. */
	void load(boolean loading) {
		unregisterButton.setEnabled(!loading);
	}

	private void showAccountInfo(){
		if(!isNormalUser()){
			showToast("未登录！");
			this.finish();
		}
		
		ZuocheUser user = ((CityVisibility)systemManager).getCurrentUser();
		account = user.getAccount();
		String shownAccount = user.getAccount();
		// 账号只显示首尾各3位
		tipsText.setText(CacheKeyUtils.builder("即将注销账号为").append(shownAccount.substring(0, 3)+"*****"+shownAccount.substring(shownAccount.length()-3)).append("请输入完整的账号进行验证").toString());

		new CaptchaLoadTask(this,this).execute(new String[]{""});
		
		// Only three theme colors have button drawables; any other color keeps the layout's
		// default background.
		if(themeColor.equals("#55c677")){
			unregisterButton.setBackgroundResource(R.drawable.btn_green);
		}else if(themeColor.equals("#dd3f5e")){
			unregisterButton.setBackgroundResource(R.drawable.btn_red);
		}else if(themeColor.equals("#3398CC")){
			unregisterButton.setBackgroundResource(R.drawable.btn_blue);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unregister);
		getIntent();
		setupHeader("注销账号",true);
		
		accountInput = (ClearEditText)findViewById(R.id.user_account);
		codeInput = (ClearEditText)findViewById(R.id.find_key_view_code);
		codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
		codeInput.setOnClickListener(this);
		codeImage = (ImageView)findViewById(R.id.unregister_code_img);
		codeImage.setOnClickListener(this);
		unregisterButton = (TextView)findViewById(R.id.btn_unregister);
		tipsText = (TextView)findViewById(R.id.txt_tips);
		
		View[] views = new View[]{unregisterButton};
		for(View v : views) {
			v.setOnClickListener(this);
		}
		
		timer = new Timer();
		// Runs ShowKeyboardTask once after 998 ms on the timer's thread. onDestroy cancels the
		// timer so the task does not fire after the activity is gone.
		timer.schedule(new ShowKeyboardTask(this), 998L);

		showAccountInfo();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only warns on each resume; nothing else is blocked when the network is down.
		if(BaseActivity.isNetworkAvailable(this)==false){
			 Toast.makeText(this,"无网络连接", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		if(timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
}
