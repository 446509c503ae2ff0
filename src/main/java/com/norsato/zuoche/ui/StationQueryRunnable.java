package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;
import com.norsato.zuoche.system.account.CityVisibility;

import java.util.List;

class StationQueryRunnable implements Runnable {
    
    private String keyword;
    final StationChooseActivity activity;

    /**
     * The focus listener argument is not kept.
     */
    StationQueryRunnable(StationChooseActivity a, StationChooseFocusListener s) {
        activity = a;
    }

    synchronized void setKeyword(String k) {
        keyword = k;
        this.notifyAll();// 唤醒run方法
    }

    /**
     * Sleeps while the keyword is empty and wakes on setKeyword. Each pass takes and clears the current
     * keyword, queries it and posts the cities to the UI thread. The loop ends once the activity is
     * destroyed or paused.
     */
    public void run() {
        // 循环处理查询请求，如果listener空闲，等待
        while (!activity.destroyed && !activity.paused) {
            String reqCity;// 字串
            synchronized (this) {
                if (CodecUtil.isNullOrEmpty(keyword)) {// 如果空闲，等待
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // 记录本次查询结果
                reqCity = keyword;
                keyword = "";
            }
            List cities = ((CityVisibility) activity.systemManager).findCitiesByPrefix(reqCity);
            // 回调方法更新适配器的列表
            activity.runOnUiThread(new SearchResultUpdater(this, cities));
        }
    }
}
