/*
 * Background loop that filters stations by the latest typed prefix for StationChooseActivity.
 * setKeyword stores a prefix and wakes the loop. Each pass takes and clears the keyword under the
 * lock, runs the query outside it and posts a StationResultUpdater to the UI thread. The loop
 * stops once the activity is destroyed or paused.
 */
package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;
import com.norsato.zuoche.system.account.CityVisibility;

import java.util.List;

class StationQueryWorker implements Runnable {
    
    private String keyword;
    final StationChooseActivity activity;

    StationQueryWorker(StationChooseActivity a, StationChooseFocusListener s) {
        activity = a;
    }

    synchronized void setKeyword(String k) {
        keyword = k;
        this.notifyAll();// 唤醒run方法
    }

    public void run() {
        // 循环处理查询请求，如果listener空闲，等待
        while (!activity.destroyed && !activity.paused) {
            String reqCity;
            synchronized (this) {
                if (CodecUtil.isNullOrEmpty(keyword)) {// 如果空闲，等待
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 记录本次查询结果
                reqCity = keyword;// 字串
                // Clearing the keyword makes the next pass wait for a new setKeyword; when several
                // calls come quickly, only the latest prefix is queried.
                keyword = "";
            }
            List stations = ((CityVisibility) activity.systemManager).filterStationsByPrefix(reqCity);
            // 回调方法更新适配器的列表
            activity.runOnUiThread(new StationResultUpdater(this, stations));
        }
    }
}
