/*
 * Fetches another batch of recent chats for ServiceOnline starting at the stored offset and merges
 * it into the chat adapter. onPreExecute starts the loading animation, and doInBackground queries
 * the message manager. onSuccess appends the batch, sorts everything with
 * ChatRecordTimeComparator, resets the data and scrolls. onFinish stops the animation and hides
 * the header views.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;

import com.norsato.zuoche.message.service.MessageServiceImpl;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.base.LoadingTask;

import com.norsato.util.StringUtils;

import java.util.Collections;
import java.util.List;

class LoadMoreTask extends LoadingTask {

	/** 判断是否有更多消息 */
	List list;
	final ServiceOnline serviceOnline;
	int offset;

	public LoadMoreTask(ServiceOnline serviceOnline, Activity activity, int offset) {
		super(serviceOnline, activity, "", true);
		this.serviceOnline = serviceOnline;
		this.offset = offset;
	}

	@Override
	protected void onFinish() {
		serviceOnline.loadingImage.clearAnimation();
		serviceOnline.hideViews(serviceOnline.headerView8, serviceOnline.loadingHeader);
	}

	protected void onFailure() {
		serviceOnline.showToast("没有更多的咨询记录了");
	}

	protected Object doInBackground(Object[] params) {
		// parameters is never read; the offset comes from the constructor.
		Integer[] parameters = (Integer[]) params;
		list = ((MessageServiceImpl) ((BaseActivity) serviceOnline).messageManager).listRecentChats(offset);
		return !StringUtils.isEmpty(list);
	}

	protected void onPreExecute() {
		serviceOnline.loadingImage.startAnimation(serviceOnline.loadingAnimation);
		super.onPreExecute();
	}

	protected void onSuccess() {
		List data = serviceOnline.chatAdapter.getData();
		data.addAll(list);
		// The sort runs on the combined list, so new and existing records are interleaved by the
		// comparator rather than kept in arrival order.
		Collections.sort(data, new ChatRecordTimeComparator(serviceOnline));
		serviceOnline.chatAdapter.setData(data);
		// Scrolls to the index equal to the number of records just loaded; for example, a batch of
		// 20 scrolls to position 20.
		serviceOnline.chatAdapter.scrollToPosition(list.size());
	}
}
