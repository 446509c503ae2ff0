/*
 * Shares the plan shown by the detail activity through WeChat, the clipboard, email, SMS or QQ,
 * answering the share dialog's callbacks. The text channels build much the same message from the
 * start and destination names and the plan content. The content is run through the activity's
 * highlighting and flattened to plain text. Clipboard, email and SMS join a title and the content
 * with a full-width colon. Each share does nothing while the activity has no plan. QQ instead gets
 * a link built from the start and destination ids, and the bundle is handed back to the activity.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import com.norsato.wxapi.WXShareHelper;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.dialog.ShareDialog;
import com.norsato.zuoche.dialog.ShareListener;

import java.net.URLEncoder;

import app.value.QualifiedName;
import app.common.text.util.CacheKeyUtils;

class PlanShareHandler implements ShareListener {
	final PlanDetailActivity outer;
	final ShareDialog shareDialog;

	PlanShareHandler(PlanDetailActivity outer, ShareDialog shareDialog) {
		this.outer = outer;
		this.shareDialog = shareDialog;
	}
	
	/**
	 * 微信
	 */
	@Override
	public void onWeChatShare() {
		if(outer.plan!=null){
			String origin = outer.plan.getContent();
			SpannableStringBuilder highlighted = outer.highlightText(origin);
			String shareText = "【@示例出行 方案分享】从"+outer.plan.getStartName()+"到"+outer.plan.getDestination()+"的坐车方案："+highlighted.toString();
			WXShareHelper wxShareHelper = ((ZuocheApplication)outer.getApplication()).getWxShareHelper();
			// Stops with a toast before sending when the helper reports that WeChat sharing is
			// unsupported.
			if(wxShareHelper.isSupported()==false){
				Toast.makeText(outer,"未安装微信，或微信版本不支持分享到朋友圈",Toast.LENGTH_LONG).show();
				return;
			}
			wxShareHelper.sendText(shareText, false);
		}
	}

	/**
	 * 拷贝链接
	 */
	@Override
	public void onCopyLink() {
		if(outer.plan!=null){
			String state = outer.plan.getStartName();
			String destination = outer.plan.getDestination();
			@SuppressWarnings("deprecation")
			ClipboardManager myClipboard = (ClipboardManager)outer.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			String title = "【@示例出行 方案分享】由"+state+"到"+destination+"的坐车方案";
			String origin = outer.plan.getContent();
			SpannableStringBuilder highlighted = outer.highlightText(origin);
			String tp = title ;
			StringBuilder spanbuilder = CacheKeyUtils.builder(tp).append("：");
			spanbuilder.append(highlighted.toString());
			String content=spanbuilder.toString();
			myClipboard.setText(content);
			outer.showToast("已复制到剪贴板");

		}
	}

	/**
	 * 取消分享
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCancelShare() {
		// Skips the dismiss once the activity has been destroyed.
		if(outer.isDestroyed()==false){
			shareDialog.dismissDialog();
		}
	}

	/**
	 * 邮件分享
	 */
	@Override
	public void onEmailShare() {
		if(outer.plan!=null){
			String title = "【@示例出行 方案分享】由"+outer.plan.getStartName()+"到"+outer.plan.getDestination()+"的坐车方案";
			String origin = outer.plan.getContent();
			SpannableStringBuilder highlighted = outer.highlightText(origin);
			String tp = title ;
			StringBuilder spanbuilder = CacheKeyUtils.builder(tp).append("：");
			spanbuilder.append(highlighted.toString());
			String content=spanbuilder.toString();
			// A bare mailto URI with ACTION_SENDTO limits the chooser to apps that handle email
			// and leaves the recipient for the user to fill in.
			String uriText = "mailto:";
			Uri uri = Uri.parse(uriText);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			String[] emailReciver = new String[] {""};
			it.putExtra(Intent.EXTRA_CC, emailReciver);
			it.putExtra(Intent.EXTRA_SUBJECT, title);
			it.putExtra(Intent.EXTRA_TEXT, content);
			// If no app can handle the intent, the exception is caught and a toast is shown
			// instead.
			try {
				outer.startActivity(Intent.createChooser(it, "请选择邮件类应用"));
			} catch(ActivityNotFoundException e) {
				outer.showToast("没有可分享的应用");
			}
		}
	}

	/**
	 * 短信分享
	 */
	@Override
	public void onMessageShare() {
		if(outer.plan!=null){
			String title = "【@示例出行 方案分享】由"+outer.plan.getStartName()+"到"+outer.plan.getDestination()+"的坐车方案";
			String origin = outer.plan.getContent();
			SpannableStringBuilder highlighted = outer.highlightText(origin);
			String tp = title ;
			StringBuilder spanbuilder = CacheKeyUtils.builder(tp).append("：");
			spanbuilder.append(highlighted.toString());
			String content=spanbuilder.toString();
			String uriText = "smsto:";
			Uri uri = Uri.parse(uriText);
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra(Intent.EXTRA_SUBJECT, title);
			// sms_body is the extra that messaging apps read as the message text; a subject is
			// added as well.
			it.putExtra("sms_body", content);
			try {
				outer.startActivity(Intent.createChooser(it, "请选择短信类应用"));
			} catch(ActivityNotFoundException e) {
				outer.showToast("没有可分享的应用");
			}
		}
	}

	/**
	 * QQ分享
	 */
	@Override
	public void onQqShare() {
		if(outer.plan!=null){
			Bundle bundle = new Bundle();
			String summary = "从"+outer.plan.getStartName()+"到"+outer.plan.getDestination()+"的坐车方案";
			String targetUrl;
			// The start and destination ids are URL-encoded as UTF-8. The start id comes from
			// getStart, while the summary uses the start name.
			try {
				targetUrl = "http://www.transit.example/traffic/?si="+URLEncoder.encode(QualifiedName.valueOf(outer.plan.getStart()).getId(),"utf-8")
						+"&di="+URLEncoder.encode(QualifiedName.valueOf(outer.plan.getDestination()).getId(),"utf-8");
			} catch (Exception e) {
				targetUrl = CacheKeyUtils.builder("http://www.transit.example/traffic/?si=")
						.append(QualifiedName.valueOf(outer.plan.getStart()).getId()).append("&di=")
						.append(QualifiedName.valueOf(outer.plan.getDestination()).getId()).toString();
			}
			bundle.putString("title", "[@示例出行 方案分享]"); // 标题
			bundle.putString("targetUrl", targetUrl); // 跳转地址
			bundle.putString("summary", summary); // 内容
			// The request type and flag are read from the activity's fields at the moment of
			// sharing.
			bundle.putInt("req_type", outer.pendingState);
			bundle.putInt("cflag",outer.selectedState);

			// The bundle goes to the activity's runOnMainHandler rather than being sent from here.
			outer.runOnMainHandler(bundle);
		}
	}

}
