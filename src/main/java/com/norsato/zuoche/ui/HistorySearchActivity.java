/*
 * Shows past route searches grouped by day. onCreate asks the traffic repository for recent plan
 * modes and either shows the empty view or starts HistorySearchLoadTask. showHistoryList rebuilds
 * the container from the schedules list, with one inflated group per schedule holding a day
 * heading and one row per plan mode, each row wired to a PlanSearchClickListener. The header's
 * right button builds a confirmation dialog whose listener is HistorySearchCallback.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.zuoche.traffic.PlanMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.model.Schedule;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.norsato.util.StringUtils;
import com.norsato.util.DateUtils;

@SuppressLint({"UseSparseArrays"})
public class HistorySearchActivity extends BaseActivity
        implements View.OnClickListener {
    private TextView headRightButton;
    ViewGroup historyContainer;
    TextView emptyView;
    // schedules is read by showHistoryList and must be filled before that call. recentPlanModes is
    // used only in onCreate, to decide whether loading starts at all.
    List schedules, recentPlanModes;
    private LayoutInflater inflater;

    /**
     * 加载历史信息列表
     */
    public void showHistoryList() {
        // Clearing first lets the method run again without duplicating groups.
        historyContainer.removeAllViews();
        int size = schedules.size();
        for (int index = 0; index < size; index++) {
            Schedule schedule = (Schedule) schedules.get(index);
            if (schedule == null)
                continue;
            // With attachToRoot set to false, the group gets the container's layout params but is
            // added only after it is filled.
            ViewGroup parentGroup = (ViewGroup) inflater.inflate(R.layout.travel_history_viewgroup, historyContainer, false);
            TextView timeText = (TextView) parentGroup.findViewById(R.id.travel_history_view_title);
            ViewGroup childGroup = (ViewGroup) parentGroup.findViewById(R.id.travel_history_view_group);
            Date scheduleDate = schedule.getTime();
            // The heading is built from the schedule's date together with its daysBetween count to
            // the current date.
            timeText.setText(AppUtils.describeDay(scheduleDate, DateUtils.daysBetween(scheduleDate, new Date())));
            List planModes = schedule.getItems();
            // itemCount counts only non-null plan modes; for example, items [null, A, B] give A no
            // line and put one line before B.
            int itemCount = 0;
            for (Iterator iterator = planModes.iterator(); iterator.hasNext(); ) {
                PlanMode planMode = (PlanMode) iterator.next();
                if (planMode == null)
                    continue;
                itemCount++;
                ViewGroup itemGroup = (ViewGroup) inflater.inflate(R.layout.travel_history_view_item, childGroup, false);
                TextView contentText = (TextView) itemGroup.findViewById(R.id.travel_history_view_item_content);
                // Each row reads the start name, " -- ", then the middle name.
                contentText.setText(new StringBuilder().append(planMode.getStartName())
                        .append(" -- ")
                        .append(planMode.getMidName())
                        .toString());
                // Every non-null item after the first adds a line, placed ahead of it, so lines
                // fall between items.
                if (itemCount > 1) {
                    View lineView = inflater.inflate(R.layout.travel_history_view_line, childGroup, false);
                    childGroup.addView(lineView);
                }
                contentText.setOnClickListener(new PlanSearchClickListener(this, planMode));
                childGroup.addView(itemGroup);
            }
            historyContainer.addView(parentGroup);
        }
    }

    @Override
    public void onClick(View view) {
    /*
     * 清空历史
     */
        if (view == headRightButton) {
            // The dialog is configured here with title, message, cancel-on-touch-outside and
            // HistorySearchCallback as its listener.
            AlertDialogHelper dialogHelper = new AlertDialogHelper(this);
            dialogHelper.setTitle("温馨提示");
            dialogHelper.setCancelable(true);
            dialogHelper.setCanceledOnTouchOutside(true);
            dialogHelper.setMessage("您要清空历史数据吗?");
            dialogHelper.setListener(new HistorySearchCallback(this));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_history_view);
        setupHeader("查询历史",true);
        headRightButton = (TextView) findViewById(R.id.v_headRight);
        historyContainer = (ViewGroup) findViewById(R.id.travel_history_view_group);
        emptyView = (TextView) findViewById(R.id.travel_history_view_nofind);
        headRightButton.setOnClickListener(this);
        inflater = getLayoutInflater();

        recentPlanModes = ((TrafficRepository) trafficService).listRecentPlanModes();
        // An empty result hides the container and shows the empty view without starting the load
        // task.
        if (StringUtils.isEmpty(recentPlanModes)) {
            historyContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            // The task gets an empty String array as its arguments.
            new HistorySearchLoadTask(this, this).execute(new String[0]);
        }
    }
}
