/*
 * Handles WeChat callbacks delivered in the intent that starts this screen: the response's error
 * code is mapped to a string resource, shown as a short toast, and the screen is then closed.
 */
package com.norsato.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		this.wxApi.registerApp("YOUR_WX_APP_ID");
		// handleIntent parses the launching intent and calls onReq or onResp on this handler.
		this.wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		int result = 0;
		// Denied, cancelled and success codes each get their own message; any other code falls to
		// errcode_unknown, so result is never still 0 when the toast is built.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, getResources().getString(result), Toast.LENGTH_SHORT).show();
		finish();
	}
}
