/*
 * Background loop that runs live course matching as the user types. setKeyword stores the newest
 * keyword and wakes the loop. The loop waits while the keyword is empty and skips a query until
 * 250 ms have passed since the previous one. It then matches the city name plus the keyword and
 * posts the result to the UI thread through SearchResultRunnable. It ends once the activity is
 * destroyed or paused.
 */
package com.norsato.zuoche.ui;

import java.util.Date;
import java.util.List;

import com.norsato.zuoche.traffic.data.TrafficRepository;
import app.cache.core.CodecUtil;

// 启动的查询线程
class SearchCourseThread implements Runnable {
    final SearchCourseActivity activity;

    private String keyword;
    private Date lastQueryTime;

    SearchCourseThread(SearchCourseActivity activity, ShowKeyboardTask2 task) {
        this.activity = activity;

        // Starting the clock at construction means a keyword set within 250 ms of creation is
        // queried only after that window has passed.
        this.lastQueryTime = new Date();
    }

    /**
     * Synchronized so the write and notifyAll happen under the monitor the loop waits on.
     */
    public synchronized void setKeyword(String keyword) {
        this.keyword = keyword;
        this.notifyAll();
    }

    @Override
    public void run() {
        Date currTime;
        // Exit is checked at the top of each pass, and again after each wait.
        while (!activity.destroyed && !activity.paused) {
            synchronized (this) {// 监视器，没有搜索关键字暂停线程
                if (CodecUtil.isNullOrEmpty(this.keyword)) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }

            currTime = new Date();
            if (currTime.getTime() - lastQueryTime.getTime() <= 250) {// 距上次查询不足250毫秒则不查询
                continue;
            }

            // 进行查询
            String query = keyword;
            // The match string is the city name, a space, then the keyword; for example city "A"
            // with keyword "b" gives "A b".
            String city = activity.cityName + " " + query;
            List list = ((TrafficRepository) activity.trafficService).matchCourses(city);
            this.activity.runOnUiThread(new SearchResultRunnable(this, list));
            synchronized (this) {
                // Reference comparison: the keyword is cleared only if setKeyword did not replace
                // it during the query, so a newer keyword still gets its own query on the next
                // pass.
                if (query == keyword) {
                    keyword = "";
                }
            }
            lastQueryTime = new Date();
        }
    }
}
