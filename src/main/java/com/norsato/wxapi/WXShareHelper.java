/*
 * Wraps one WeChat API handle, created and registered with the app id in the constructor, and
 * builds requests to share text or a web page, to launch a mini program, and to check the
 * installed WeChat's level. Each send fills a request object and hands it to sendReq. The two
 * share methods read their boolean in opposite ways: true sends text to the timeline but sends a
 * web page to a chat session.
 */
package com.norsato.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXShareHelper {
	private IWXAPI wxApi;

	public WXShareHelper(Context ctx) {
		this.wxApi = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID");
		this.wxApi.registerApp("YOUR_WX_APP_ID");
	}

	public void sendText(String text, boolean scene) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is a type prefix plus the current time in milliseconds, so two text
		// shares made in the same millisecond get the same id.
		req.transaction = new StringBuilder("text").append(System.currentTimeMillis()).toString();
		req.message = msg;
		req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}

	/** A web page with its thumbnail, to a chat session (isSession) or to the timeline. */
	public void shareWebPage(Bitmap thumb, String url, String title, String description, boolean isSession) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = description;
		msg.setThumbImage(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = new StringBuilder("webpage").append(System.currentTimeMillis()).toString();
		req.message = msg;
		req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}

	public boolean isSupported() {
		// Needs WeChat installed and a reported API level strictly above 0x21020001; a level equal
		// to it returns false, unlike the >= test in isMiniProgramSupported.
		return this.wxApi.isWXAppInstalled() && this.wxApi.getWXAppSupportAPI() > 0x21020001;
	}

	/** WeChat installed at a level that can open a mini program (BookingGuideFragment). */
	public boolean isMiniProgramSupported() {
		return this.wxApi.isWXAppInstalled()
				&& this.wxApi.getWXAppSupportAPI() >= Build.LAUNCH_MINIPROGRAM_SUPPORTED_SDK_INT;
	}

	public void launchMiniProgram(String userName, String path) {
		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = userName;
		req.path = path;
		// Always targets the released mini program, never a development or trial build.
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		wxApi.sendReq(req);
	}
}
