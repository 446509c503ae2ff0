/*
 * Receives WeChat payment results and passes them on as a broadcast with action "pay_result" and a
 * "status" extra of succ, cancel or fail. Responses of other types broadcast nothing, and every
 * response closes the screen. Cancelled and failed payments also show a toast and are logged.
 */
package com.norsato.wxapi;

import android.content.Intent;
import android.os.Bundle;

import app.cache.core.CodecUtil;

import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付，客户端回调函数
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		this.wxApi.registerApp("YOUR_WX_APP_ID");
		this.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the result this reused screen was just handed;
		// that result is then dispatched the same way as the first one in onCreate.
		setIntent(intent);
		this.wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("pay_result");
		// This default stands for denied and unknown errors, whose branches leave the extra
		// untouched.
		intent.putExtra("status", "fail");
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {// 支付
			String result = null;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK: // 成功
				intent.putExtra("status", "succ");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				intent.putExtra("status", "cancel");
				result = "用户取消操作";
				break;

			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = "支付失败，认证被否决";
				break;

			default:
				result = "支付失败，未知错误";
				break;
			}

			sendBroadcast(intent); // 发送广播通知

			// result stays null only on success, so a successful payment shows no toast and writes
			// no log line.
			if (!CodecUtil.isNullOrEmpty(result)) {
				showToast(result);
				ZuocheApplication.LOG.info(new StringBuilder("onPayFinish, errCode = ").append(resp.errCode).append("   result===>").append(result).toString());
			}
		}

		finish(); // 返回应用页面
	}

}
