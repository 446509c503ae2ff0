/*
 * Shows the scheduled runs a user can take on one leg of a traffic plan, and opens the details or
 * a ticket page for a chosen run. onCreate reads the plan key and leg index from the intent and
 * starts LoadCoachesTask. The task cuts that leg's course down to the segments between its
 * boarding and alighting stations and sorts them as CoachItems. On success it stores them in
 * coachList, and initView picks one list adapter by the first item's transport type. All the
 * adapters read coachList through BaseCoachAdapter, so it must be set before initView runs.
 */
package com.norsato.ui;

import com.norsato.util.StringUtils;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import app.value.QualifiedName;
import app.cache.core.CodecUtil;
import com.norsato.traffic.CourseList;
import com.norsato.traffic.Course;
import com.norsato.traffic.LineInfo;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TypedValue2;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.route.CoachItem;
import com.norsato.util.TimeOffset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 可选多个班车
 */
public class PlanCoachsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater inflater;
    private AssetManager assets;
    /**
     * Holds the sorted CoachItem results; it is assigned only in LoadCoachesTask.onSuccess, and
     * only when at least one item was found.
     */
    private List coachList;
    /**
     * Ticket address taken from the first item's line description; it is set only when the buy
     * button is made clickable.
     */
    private String buyUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_coachs);
        initHeader("可选乘班次", true);

        inflater = getLayoutInflater();
        assets = getAssets();

        // 接收参数
        QualifiedName uniteId = (QualifiedName) getIntent().getSerializableExtra("unite_id");
        int index = getIntent().getIntExtra("index", 0);

        // Loading runs on the task; the view is built only from its onSuccess, so nothing reads
        // coachList before it is filled.
        new LoadCoachesTask(uniteId, index).execute();
    }

    /**
     * Needs a non-empty coachList, because the header, the adapter type and the buy link all come
     * from element 0.
     */
    private void initView() {
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        CoachItem coachItem = (CoachItem) coachList.get(0);
        // The start and end station names are looked up on the course with the values returned by
        // the line's first and last time getters.
        String startStation = coachItem.course.getStation(coachItem.lineInfo.getFirstTime()).getName();
        String endStation = coachItem.course.getStation(coachItem.lineInfo.getLastTime()).getName();
        tv.setText(startStation + "→" + endStation);

        ListView listView = (ListView) findViewById(R.id.lvCoach);
        // One adapter serves the whole list, chosen from the first item's type only; any type not
        // matched below falls back to the bus layout.
        String type = coachItem.course.getType();
        if ("coach".equals(type)) {
            listView.setAdapter(new CoachAdapter());
        } else if ("train".equals(type)) {
            listView.setAdapter(new TrainAdapter());
        } else if ("flight".equals(type)) {
            listView.setAdapter(new FlightAdapter());
        } else if (Course.isShipType(type)) {
            listView.setAdapter(new TransitAdapter());
        } else {
            listView.setAdapter(new CoachAdapter());
        }
        listView.setOnItemClickListener(this);

        // 购票
        if (!com.norsato.util.StringUtils.isBlank(coachItem.lineInfo.getDescription())) {
            // The click listener is attached only here, so a btnBuy click in onClick always finds
            // buyUrl set.
            buyUrl = coachItem.lineInfo.getDescription();
            View button = findViewById(R.id.btnBuy);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter returns CoachItem from getItem, and CoachActivity receives the course key
        // plus the chosen LineInfo as extras.
        CoachItem coachItem = (CoachItem) ((Adapter) parent.getAdapter()).getItem(position);
        Intent intent = new Intent(this, CoachActivity.class);
        intent.putExtra("unite_id", coachItem.course.getKey());
        intent.putExtra("object", coachItem.lineInfo);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBuy:// 购票
                // Parsing or starting the VIEW intent can throw, for example when no app handles
                // the address; the toast reports a missing browser instead of crashing.
                try {
                    Uri uri = Uri.parse(buyUrl);
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (Exception e) {
                    Toast.makeText(this, "找不到浏览器", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    // 班车
    private final class CoachAdapter extends BaseCoachAdapter {
        /**
         * Constructing the adapter also inflates the bus column header into boxTitle as a side
         * effect.
         */
        CoachAdapter() {
            super(R.layout.plan_coach_bus_title);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            // Standard holder reuse: a new row inflates its layout and caches its TextViews in the
            // tag, and a recycled row reads them back.
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.plan_coach_bus_item, parent, false);
                holder = new ViewHolder();
                holder.numberView = (TextView) itemView.findViewById(R.id.tvNumber);
                holder.departView = (TextView) itemView.findViewById(R.id.tvDepart);
                holder.fareView = (TextView) itemView.findViewById(R.id.tvFare);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            final CoachItem coachItem = getItem(position);
            final LineInfo lineInfo = coachItem.lineInfo;
            holder.numberView.setText(getCoachName(coachItem));
            // 出发时间 - 时间间隔 转化为 出发时间 - 到达时间
            String[] fixed = fixTime(lineInfo.getStopCount(), lineInfo.getInterval());
            // Bus rows show only the departure half of the converted times.
            holder.departView.setText(fixed[0]);

            // The fare is the text of the first stop entry, or "-" when StringUtils.isEmpty
            // reports no stops.
            if (!com.norsato.util.StringUtils.isEmpty(lineInfo.getStops())) {
                holder.fareView.setText(((TypedValue2) lineInfo.getStops().get(0)).text);
            } else {
                holder.fareView.setText("-");
            }
            return itemView;
        }
    }

    // 列车
    private final class TrainAdapter extends BaseCoachAdapter {
        public TrainAdapter() {
            super(R.layout.plan_coach_train_title);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.plan_coach_train_item, parent, false);
                holder = new ViewHolder();
                holder.numberView = (TextView) itemView.findViewById(R.id.tvNumber);
                holder.departView = (TextView) itemView.findViewById(R.id.tvDepart);
                holder.arriveView = (TextView) itemView.findViewById(R.id.tvArrive);
                holder.sumTimeView = (TextView) itemView.findViewById(R.id.tvSumTime);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            final CoachItem coachItem = getItem(position);
            final LineInfo lineInfo = coachItem.lineInfo;
            holder.numberView.setText(getCoachName(coachItem));
            // 出发时间 - 时间间隔 转化为 出发时间 - 到达时间
            String[] fixed = fixTime(lineInfo.getStopCount(), lineInfo.getInterval());
            holder.departView.setText(fixed[0]);
            holder.arriveView.setText(fixed[1]);
            // The total ride time comes from the raw stop-count and interval values, not from the
            // adjusted pair.
            holder.sumTimeView.setText(sumTime(lineInfo.getStopCount(), lineInfo.getInterval()));
            return itemView;
        }
    }

    // 航班
    private final class FlightAdapter extends BaseCoachAdapter {
        public FlightAdapter() {
            // A resource id of 0 skips the header inflation in BaseCoachAdapter, so flight lists
            // have no column header.
            super(0);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.plan_coach_flight_item, parent, false);
                holder = new ViewHolder();
                holder.numberView = (TextView) itemView.findViewById(R.id.tvNumber);
                holder.departView = (TextView) itemView.findViewById(R.id.tvDepart);
                holder.arriveView = (TextView) itemView.findViewById(R.id.tvArrive);
                holder.companyView = (TextView) itemView.findViewById(R.id.tvCompany);
                holder.iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            final CoachItem coachItem = getItem(position);
            final LineInfo lineInfo = coachItem.lineInfo;
            holder.numberView.setText(getCoachName(coachItem));
            // 出发时间 - 时间间隔 转化为 出发时间 - 到达时间
            String[] fixed = fixTime(lineInfo.getStopCount(), lineInfo.getInterval());
            holder.departView.setText(fixed[0]);
            holder.arriveView.setText(fixed[1]);
            final String companyName = getItem(position).course.getOperator();
            holder.companyView.setText(companyName);
            // The operator name doubles as the key for loading the airline icon from assets.
            holder.iconView.setImageBitmap(AppUtils.loadAssetBitmap(companyName, assets));
            return itemView;
        }
    }

    // 其他按列车样式显示的班次
    private final class TransitAdapter extends BaseCoachAdapter {
        /**
         * Shares the train header and row layouts; it is used for the types Course.isShipType
         * accepts.
         */
        public TransitAdapter() {
            super(R.layout.plan_coach_train_title);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View itemView;
            if (convertView == null) {
                itemView = inflater.inflate(R.layout.plan_coach_train_item, parent, false);
                holder = new ViewHolder();
                holder.numberView = (TextView) itemView.findViewById(R.id.tvNumber);
                holder.departView = (TextView) itemView.findViewById(R.id.tvDepart);
                holder.arriveView = (TextView) itemView.findViewById(R.id.tvArrive);
                holder.sumTimeView = (TextView) itemView.findViewById(R.id.tvSumTime);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) itemView.getTag();
            }

            final CoachItem coachItem = getItem(position);
            final LineInfo lineInfo = coachItem.lineInfo;
            holder.numberView.setText(getCoachName(coachItem));
            // 出发时间 - 时间间隔 转化为 出发时间 - 到达时间
            String[] fixed = fixTime(lineInfo.getStopCount(), lineInfo.getInterval());
            holder.departView.setText(fixed[0]);
            holder.arriveView.setText(fixed[1]);
            holder.sumTimeView.setText(sumTime(lineInfo.getStopCount(), lineInfo.getInterval()));
            return itemView;
        }
    }

    /**
     * Prefers the line's own name and falls back to the course name when that name is blank.
     */
    private String getCoachName(final CoachItem coachItem) {
        if (!com.norsato.util.StringUtils.isBlank(coachItem.lineInfo.getName())) {
            return coachItem.lineInfo.getName();
        } else {
            return coachItem.course.getName();
        }
    }

    // 出发时间 - 时间间隔 转化为 出发时间 - 到达时间
    private String[] fixTime(int depart, int interval) {
        // An invalid departure is kept as it is; a valid one is normalised by TimeOffset.
        int dt = TimeOffset.isInvalid(depart) ? depart : TimeOffset.normalize(depart);
        // The arrival moves by the same amount the departure lost in normalising, e.g. depart 100
        // normalised to 40 shifts interval 130 to 70.
        int at = TimeOffset.isInvalid(interval) ? interval : interval - (depart - dt);
        StringBuilder sb = new StringBuilder();
        TimeOffset.appendTo(sb, dt);
        sb.append(";");
        TimeOffset.appendTo(sb, at);
        // Both times are written into one buffer, separated by ";", and then split into a
        // departure and an arrival string.
        return sb.toString().split(";");
    }

    // 格式化后的总时间
    private String sumTime(int depart, int interval) {
        // The duration is only formatted when both values are valid, e.g. depart 480 and interval
        // 600 give formatDuration(120); otherwise "-".
        if (!TimeOffset.isInvalid(depart) && !TimeOffset.isInvalid(interval)) {
            return AppUtils.formatDuration((interval - depart));
        } else {
            return "-";
        }
    }

    /**
     * Caches the row views; each adapter fills only the fields its layout has, and leaves the rest
     * null.
     */
    private final class ViewHolder {
        TextView numberView;// 编号
        TextView departView;// 出发
        TextView arriveView;// 到达时间
        TextView fareView;// 票价
        TextView sumTimeView;// 总计耗时
        TextView companyView;// 航空公司
        ImageView iconView;
    }

    private abstract class BaseCoachAdapter extends BaseAdapter {

        BaseCoachAdapter(int titleLayoutResId) {
            // A positive layout id adds that layout as a column header above the list; pass 0 for
            // no header.
            if (titleLayoutResId > 0) {
                ViewGroup titleView = (ViewGroup) findViewById(R.id.boxTitle);
                titleView.addView(inflater.inflate(titleLayoutResId, titleView, false));
            }
        }

        @Override
        public int getCount() {
            return coachList.size();
        }

        @Override
        public CoachItem getItem(int position) {
            return (CoachItem) coachList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since the items carry no stable id.
            return position;
        }
    }

    private final class LoadCoachesTask extends LoadingTask<Void, Void> {
        /**
         * Set only when doInBackground completes and returns true, so onSuccess can read it
         * without a null check.
         */
        private List results;
        private TrafficPlan plan;
        private int index;

        public LoadCoachesTask(QualifiedName uniteId, int index) {
            super(PlanCoachsActivity.this, "加载中...");
            // The plan is resolved from the data source in the constructor, which runs on the
            // thread that calls new in onCreate.
            this.plan = (TrafficPlan) getDataSource().getEntityById(uniteId);
            this.index = index;
        }

        @Override
        protected final Boolean doInBackground(Void... params) {
            // Index picks the leg: its course (the plan search gives one a ride), plus the boarding
            // and alighting station names in extras at 2*index and 2*index+1. Leg 1 uses entries 2
            // and 3.
            List courses = CourseList.of(Collections.singletonList(plan.getCourses().get(index)));
            // The extras list must hold at least 2*index+2 entries for the station lookups below.
            List stations = plan.getExtras();
            List list = new ArrayList();
            for (int i = 0; i < courses.size(); i++) {
                Course c = (Course) courses.get(i);
                // A missing course makes the whole load fail rather than show a partial list.
                if (c == null) {
                    return false;
                }
                // The segments run between the station positions of the boarding and alighting
                // names on this course; null means none could be cut and the load fails.
                List segments = c.getSegments(
                        c.indexOfStation((String) stations.get(index * 2)),
                        c.indexOfStation((String) stations.get(index * 2 + 1)));
                if (segments == null) {
                    return false;
                }
                for (Iterator eit = segments.iterator(); eit.hasNext(); ) {
                    list.add(new CoachItem(c, (LineInfo) eit.next()));
                }
            }
            // The order shown on screen is whatever CoachItem.COMPARATOR defines.
            Collections.sort(list, CoachItem.COMPARATOR);
            results = list;
            return true;
        }

        @Override
        protected final void onSuccess() {
            // Zero results counts as success with nothing to show, so it gets the same message and
            // close as a failure.
            if (results.size() <= 0) {
                Toast.makeText(PlanCoachsActivity.this, "找不到相关班次", Toast.LENGTH_LONG).show();
                PlanCoachsActivity.this.finish();
            } else {
                coachList = results;
                initView();
            }
        }

        @Override
        protected final void onFail() {
            // Both onFail and onCannel close the screen, so it never stays open without data.
            Toast.makeText(PlanCoachsActivity.this, "找不到相关班次", Toast.LENGTH_LONG).show();
            PlanCoachsActivity.this.finish();
        }

        @Override
        protected final void onCannel() {
            PlanCoachsActivity.this.finish();
        }
    }
}
