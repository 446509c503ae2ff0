/*
 * Handles a tap on the chat history header by showing the loading header and then either merging
 * history records held in ServiceOnline or starting LoadMoreTask for later pages, always advancing
 * historyPage afterwards.
 */
package com.norsato.zuoche.ui;

import android.view.View;

import com.norsato.util.StringUtils;

import java.util.Collections;
import java.util.List;

/**
 * 
 * @Description:关于历史的点击事件
 */  
class ServiceOnlineClickListener implements View.OnClickListener {
	final ServiceOnline serviceOnline;
 
	ServiceOnlineClickListener(ServiceOnline serviceOnline) {
		this.serviceOnline=serviceOnline;
	}
 
	@Override
	public void onClick(View v) {
		serviceOnline.hideViews(serviceOnline.headerView8);
		serviceOnline.showViews(serviceOnline.loadingHeader);
		// Page 1 is served from the historyRecords field with no load, and the loading header is
		// hidden at once; from page 2 on, LoadMoreTask receives the current page number.
		if (serviceOnline.historyPage == 1) {
			List viewData = serviceOnline.chatAdapter.getData();
            if (!StringUtils.isEmpty(serviceOnline.historyRecords)) {
            	viewData.addAll(serviceOnline.historyRecords);
				// Sorting by record time puts the merged history in order with the current
				// messages before the adapter gets the list.
				Collections.sort(viewData, new ChatRecordTimeComparator(serviceOnline));
				serviceOnline.chatAdapter.setData(viewData);
				// The scroll target equals the number of history records added, so with 5 records
				// it moves to position 5.
				serviceOnline.chatAdapter.scrollToPosition(serviceOnline.historyRecords.size());//添加数据进适配器
			}
			serviceOnline.hideViews(serviceOnline.loadingHeader);
		} else {
			new LoadMoreTask(serviceOnline, serviceOnline, serviceOnline.historyPage).execute(new Integer[0]);
		}
		serviceOnline.historyPage++;
	}
}
