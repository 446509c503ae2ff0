/*
 * Sends a feedback title and content through the activity's message service on a background
 * thread, adding the activity's bitmap as bytes when one is set. On success it thanks the user and
 * closes the activity; on failure it only shows a toast, so the form stays open.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.LoadingTask;

class FeedbackSubmitTask extends LoadingTask{

	final UserFeedBackActivity feedbackActivity;
	boolean submitted;
	
	public FeedbackSubmitTask(UserFeedBackActivity activity, Activity context) {
		super(activity, context, "请稍候", true);
		feedbackActivity=activity;
	}


	@Override
	protected Object doInBackground(Object[] params) {
		// The task must be executed with a String[] holding the title first and the content
		// second.
		String[] args=(String[]) params;
		String title=args[0];
		String content=args[1];
		if(feedbackActivity.bitmap!=null) {
			byte[] imageByte=AppUtils.bitmapToBytes(feedbackActivity.bitmap);
			submitted=((MessageServiceImpl)feedbackActivity.messageService).sendFeedback(title, content, imageByte);
		}else {
			submitted=((MessageServiceImpl)feedbackActivity.messageService).sendFeedback(title, content, null);
		}
		return submitted;
	}

	@Override
	protected void onSuccess() {
		feedbackActivity.showToast("感谢您对坐车网的支持，我们将持续改进，谢谢");
		feedbackActivity.finish();
		feedbackActivity.exitAnimation();
	}

	@Override
	protected void onFailure() {
		feedbackActivity.showToast("抱歉呀，亲，提交失败了");
	}
	 
	
}
