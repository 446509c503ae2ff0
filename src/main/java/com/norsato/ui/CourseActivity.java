/*
 * Shows the details of one transit line: title with direction, operating hours, a fare or a
 * metro-map button, start station, a follow toggle and the station list. The line arrives by one
 * of two paths, a key in the "unite_id" extra loaded through the data source, or a CourseQuery
 * whose matches are shown directly, offered in a choice dialog or reported as missing. Each path
 * sets the shared course field and calls initView, and the click handlers, the adapter and the
 * refresh loop all read that field. A background RefreshTask, created once, is paused and resumed
 * with the screen and redraws the station list about once a minute. onResume reloads the shown
 * line by key.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import app.cache.core.CodecUtil;
import app.value.QualifiedName;
import com.norsato.StatLogger;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseQuery;
import com.norsato.traffic.CourseStop;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.ClickBinder;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.route.RouteFormatter;
import com.norsato.ui.app.Formatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路详情界面
 */
public class CourseActivity extends BaseActivity implements android.view.View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Looked up from the data source in onCreate; only QueryCourseTask uses it, to find lines from
     * a query.
     */
    private TrafficRepository courseQuery;
    // 界面布局填充器
    private LayoutInflater inflater;
    /**
     * Key of the line to load: taken from the intent, else from the saved state, and filled from
     * course in onResume when the screen was opened by a query.
     */
    private QualifiedName uniteId;
    /**
     * Line currently shown; null until a load task, the query task or the choice dialog sets it.
     * initView, the click handlers and StationAdapter read it directly, so they should run only
     * once it is set.
     */
    Course course;
    private ListView stationList;
    private View attentionButton;
    private ClickBinder buttonBinder;
    /**
     * Created once by restartGetCheckInTask, paused in onPause, resumed on each restart, stopped
     * and dropped in onDestroy.
     */
    private RefreshTask refreshTask;
    /**
     * Lines matched by a query when more than one matched; onCreateDialog reads it to build the
     * choice list.
     */
    List candidates;// 候选线路

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseQuery = (TrafficRepository) getDataSource().getService(TrafficRepository.class);
        setContentView(R.layout.course);
        // header bar
        initHeader("线路详情", true);            
        attentionButton = findViewById(R.id.btnAttention);
        stationList = (ListView) findViewById(R.id.lvStation);
        stationList.setOnItemClickListener(this);
        // 列表底部留白
        View footer = new View(this);
        // Footer height is 80 dp turned into pixels for the current screen metrics.
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AppUtils.dipToPx(getMetrics(), 80)));
        // False makes the footer unselectable, so clicks on it don't reach onItemClick. Adding a
        // footer makes the list wrap its adapter in a HeaderViewListAdapter, which RefreshTask
        // unwraps.
        stationList.addFooterView(footer, null, false);
        inflater = getLayoutInflater();
        // 取数据

        uniteId = (QualifiedName) getIntent().getSerializableExtra("unite_id");
        // The intent extra wins. The saved key is used only when the intent has none, e.g. a
        // screen opened by a query and recreated after onSaveInstanceState stored the shown line's
        // key.
        if ((uniteId == null) && (savedInstanceState != null)) {
            uniteId = (QualifiedName) savedInstanceState.getSerializable("unite_id");
        }
        
        if (uniteId != null) {
            new LoadCourseTask().execute(uniteId);
        } else {
            // With no key, search by the query object; the result decides between showing one
            // line, offering a choice or closing.
            CourseQuery query = (CourseQuery) getIntent().getSerializableExtra("object");
            new QueryCourseTask().execute(query);
        }

    }

    /**
     * Fills the views from the current course and is called again each time course changes (load,
     * choice, return trip). The views are set on every call, but the floating buttons are bound
     * only once.
     */
    final void initView() {
        Course _course = course;
        restartGetCheckInTask();
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(_course.getName() + "[" + RouteFormatter.getDirectionLabel(_course) + "]");
        tv = (TextView) findViewById(R.id.tvOperTime);
        tv.setText(RouteFormatter.formatTime(_course.getStartIndex()) + " - "
                + RouteFormatter.formatTime(_course.getEndIndex()));
        tv = (TextView) findViewById(R.id.tvFare);
        Button btnMetro = (Button) findViewById(R.id.btnShowMetro);
        // Metro lines get the map button instead of a fare.
        if ("metro".equals(_course.getType())) {
            tv.setVisibility(View.GONE);
            btnMetro.setVisibility(View.VISIBLE);
            btnMetro.setOnClickListener(this);
        } else {
            tv.setText(Formatter.formatPrice(_course.getPrice()));
            btnMetro.setVisibility(View.GONE);
        }
        tv = (TextView) findViewById(R.id.tvDepartInfo);
        // The start-station line is hidden when there is no text for it.
        if (!CodecUtil.isNullOrEmpty(_course.getStartStation())) {
            tv.setText(_course.getStartStation());
        } else {
            tv.setVisibility(View.GONE);
        }

        // 收藏按钮
        attentionButton.setOnClickListener(this);
        // The button's selected state mirrors whether the line is followed.
        attentionButton.setSelected(_course.isActive());

        // 站点列表
        stationList.setAdapter(new StationAdapter());

        // 浮动按钮
        if (buttonBinder == null) {
            // Guarded by the null check so repeated initView calls don't bind the buttons twice.
            buttonBinder = new ClickBinder(this);
            buttonBinder.bind(R.id.btnSearchBack, this);
            buttonBinder.bind(R.id.btnComment, this);

            buttonBinder.bind(R.id.btnFeedback, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        restartGetCheckInTask();
        // 重刷线路
        if (course != null) {
            // A screen opened by a query has no key yet; take it from the shown line so later
            // reloads go by key.
            if (uniteId == null) {
                uniteId = course.getKey();
            }
            // Reloads only once a line has been shown; before that, the task started in onCreate
            // is the one loading it.
            new LoadCourseTask().execute(uniteId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTask != null) {
            // Pausing stops refreshes while the screen is hidden; the loop keeps running until
            // stop.
            refreshTask.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            // stop ends the loop, and clearing the field makes a later restart create a new task.
            refreshTask.stop();
            refreshTask = null;
        }
    }

    /**
     * 启动签到信息获取
     */
    private void restartGetCheckInTask() {
        // At most one refresh task per activity: it is created lazily and afterwards only resumed.
        if (refreshTask == null) {
            refreshTask = new RefreshTask();
            // Its own thread: the loop lasts as long as the screen, and execute() would hold up every
            // later task of the app behind it.
            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // resume resets the due time, so the next loop pass refreshes at once.
        refreshTask.resume();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;
        // Id 1 is the line choice that QueryCourseTask opens; other ids, or no candidates, fall
        // back to the base dialog.
        if (1 == id && candidates != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("请确认线路");

            builder.setAdapter(new CourseNameAdapter(this, candidates), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The picked row index matches the candidate index because CourseNameAdapter
                    // keeps the list's order.
                    course = (Course) candidates.get(which);

                    initView();
                }
            });
            d = builder.create();
            // Outside touches don't dismiss it; cancelling it another way closes the whole screen,
            // since no line has been chosen.
            d.setCanceledOnTouchOutside(false);
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            d = super.onCreateDialog(id);
        }
        return d;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // 关注
        if (R.id.btnAttention == id) {
            // Toggles the follow state, flushes the course, then mirrors the new state on the
            // button.
            if (course.isActive()) {
                course.deactivate();
                Toast.makeText(this, "很累，感觉不会再关注了……", Toast.LENGTH_LONG).show();
                StatLogger.onEvent(this, "UNATT_COURSE", null);
            } else {
                course.activate();
                Toast.makeText(this, "已关注  " + course.getName(), Toast.LENGTH_LONG).show();
                StatLogger.onEvent(this, "ATT_COURSE", null);
            }

            course.flush();
            attentionButton.setSelected(course.isActive());
        } else if (R.id.btnShowMetro == id) {
            Intent intent = new Intent(this, MetroActivity.class);
            // The metro map of the chosen city
            String[] cities = userSession.getLastCities();
            // Uses the first of the session's last cities, or null when that array is empty.
            intent.putExtra("city", cities.length > 0 ? cities[0] : null);
            startActivity(intent);
        }
        // 公交搜往返
        else if (R.id.btnSearchBack == id) {
            StatLogger.onEvent(this, "BACK_COURSE", null);
            // Shows the line returned by getParentCourse in place of the current one.
            new ReturnTripTask().execute();
        }
        // 反馈
        else if (R.id.btnFeedback == id) {
            goToFeedback();
        }
        // 评论
        else if (R.id.btnComment == id) {
            Intent intent = new Intent(this, CourseCommentActivity.class);
            intent.putExtra("unite_id", course.getKey());
            startActivity(intent);
        }
    }

    @Override
    protected String getFeedbackSource() {
        // E.g. name "12" and last station "X" give "12[往 X]"; before any line is loaded, the base
        // text is used.
        return (course != null) ? (course.getName() + "[往 " + course.getLastStationName() + "]")
                : super.getFeedbackSource();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(this, StationActivity.class);
        intent.putExtra("unite_id", course.getKey());
        // The list position is the station index; the footer can't be selected, so it doesn't
        // reach here.
        intent.putExtra("index", position);
        startActivity(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (course != null) {
            // Only the key is saved; onCreate reloads the line from it when the intent carries
            // none.
            outState.putSerializable("unite_id", course.getKey());
        }
    }

    // 返程线路
    private final class ReturnTripTask extends LoadingTask<Void, Void> {
        private CourseActivity activity = CourseActivity.this;
        private Course returnCourse;

        public ReturnTripTask() {
            super(CourseActivity.this, "查询中...");
        }

        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread and returns true only when a return line exists.
            returnCourse = activity.course.getParentCourse();
            return (returnCourse != null) ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }

        protected void onSuccess() {
            // Swaps the shown line and rebuilds every view from it.
            activity.course = returnCourse;
            activity.initView();
        }

        protected void onFail() {
            Toast.makeText(activity, "找不到返程线路", Toast.LENGTH_LONG).show();
        }
    }

    // 线路名称查询
    private final class QueryCourseTask extends LoadingTask<CourseQuery, Void> {
        private CourseActivity activity = CourseActivity.this;
        private List results;
        private CourseQuery query;

        public QueryCourseTask() {
            super(CourseActivity.this, "查询中...");
        }

        protected Boolean doInBackground(final CourseQuery... params) {
            query = params[0];
            // A null result counts as failure; an empty list counts as success and is handled in
            // onSuccess.
            results = courseQuery.findCourses(params[0]);
            return results != null ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }

        protected void onSuccess() {
            // One match is shown at once, several open the choice dialog, and none shows a message
            // and then fails.
            if (1 == results.size()) {
                activity.course = (Course) results.get(0);
                activity.initView();
            } else if (results.size() > 1) {
                activity.candidates = results;
                activity.showDialog(1);
            } else {
                Toast.makeText(activity, "找不到线路:" + query.city + " " + query.name, Toast.LENGTH_LONG)
                        .show();
                onFail();
            }

            // The base success step runs after each of the three branches.
            super.onSuccess();
        }

        protected void onFail() {
            // Closes the screen only when no line is shown yet, so a failed query never leaves it
            // empty.
            if (activity.course == null) {
                activity.finish();
            }
        }

        @Override
        protected void onCannel() {
            // Cancelling the search is handled like a failure.
            onFail();
        }
    }

    // 取线路
    private final class LoadCourseTask extends LoadingTask<QualifiedName, Void> {
        private CourseActivity activity = CourseActivity.this;
        private Course loadedCourse;

        public LoadCourseTask() {
            super(CourseActivity.this, "加载中...");
        }

        protected Boolean doInBackground(final QualifiedName... params) {
            // Loads by key through the data source; a null entity means failure.
            loadedCourse = (Course) dataSource.getEntityById(params[0]);
            return loadedCourse != null ? Boolean.valueOf(true) : Boolean.valueOf(false);
        }

        protected void onSuccess() {
            activity.course = loadedCourse;
            activity.initView();
        }

        protected void onFail() {
            // On failure, any line already shown stays in place.
            Toast.makeText(activity, "加载失败", Toast.LENGTH_LONG).show();
        }

        @Override
        protected void onCannel() {
            // Cancelling closes the screen, on a reload from onResume too.
            activity.finish();
        }
    }

    // 定时刷新线路数据
    private final class RefreshTask extends AsyncTask<Void, Void, Void> {
        private CourseActivity activity = CourseActivity.this;
        // 暂停开关 (set on the UI thread and read by the loop, so volatile: else the loop may never
        // see them change)
        private volatile boolean paused = true;
        // 停止开关
        private volatile boolean stopped = false;
        // 下次可刷新时间
        private volatile long lastRefreshTime = 0;

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs until stop. Each pass rereads course and does nothing while paused, before the
            // due time or with no line shown.
            while (!stopped) {
                Course _course = activity.course;
                if (paused || System.currentTimeMillis() <= lastRefreshTime || _course == null)
                    continue;
                // Called on the background thread on each refresh; its result is not used here.
                _course.getDirection();
                this.publishProgress();
                // The next refresh is due 60000 ms, one minute, later.
                lastRefreshTime = System.currentTimeMillis() + 60000; // 1min
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Progress that arrives after stop is ignored.
            if (stopped) {
                return;
            }
            if (activity.stationList != null) {
                ListAdapter adapter = activity.stationList.getAdapter();
                // The footer makes the list wrap StationAdapter, so unwrap before notifying.
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }

        final void pause() {
            paused = true;
        }

        final void resume() {
            // A due time of zero makes the loop's time check pass at once.
            lastRefreshTime = 0;
            paused = false;
        }

        final void stop() {
            stopped = true;
        }
    }

    // 站点列表适配
    private final class StationAdapter extends BaseAdapter {
        private CourseActivity activity = CourseActivity.this;

        // 数据个数
        public int getCount() {
            // Count and items come straight from the current line's stations, so changing course
            // and notifying shows the new list.
            return activity.course.getStations().size();
        }

        // 某条数据
        public CourseStop getItem(int pos) {
            return (CourseStop) activity.course.getStations().get(pos);
        }

        // 数据ID
        public long getItemId(int pos) {
            return pos;
        }

        // 显示界面
        public View getView(int pos, View v, ViewGroup parent) {
            StationViewHolder holder;
            if (v == null) {
                // A row is inflated only when no recycled view is passed in; its holder keeps the
                // child views so reused rows skip the lookups.
                v = activity.inflater.inflate(R.layout.course_station_item, parent, false);
                holder = activity.new StationViewHolder();
                holder.indexView = (TextView) v.findViewById(R.id.station_item_index);
                holder.nameView = (TextView) v.findViewById(R.id.station_item_name);
                holder.nearMetroView = (TextView) v.findViewById(R.id.station_item_near_metro);

                v.setTag(holder);
            } else {
                holder = (StationViewHolder) v.getTag();
            }

            CourseStop station = getItem(pos);
            // Rows are numbered from 1: position 0 shows "1".
            holder.indexView.setText(String.valueOf(pos + 1));
            holder.indexView.setSelected(station.selected);
            holder.nameView.setText(station.getName());

            String nearMetro = station.getNote();
            // An empty or null note hides the near-metro line; the note "0" keeps it visible but
            // with no text.
            if (CodecUtil.isNullOrEmpty(nearMetro)) {
                holder.nearMetroView.setVisibility(View.GONE);
            } else {
                holder.nearMetroView.setText("0".equals(nearMetro) ? null : nearMetro);
                holder.nearMetroView.setVisibility(View.VISIBLE);
            }
            return v;
        }
    }

    // 站点视图缓存
    private final class StationViewHolder {
        TextView indexView;
        TextView nameView;
        TextView nearMetroView;
    }

    // 名称选择
    private final static class CourseNameAdapter extends BaseAdapter {
        private List names;
        private List orientations;
        private LayoutInflater inflater;

        CourseNameAdapter(Activity activity, List courses) {
            // Both lists are built up front in the order of courses, so dialog row i stands for
            // candidates.get(i).
            names = new ArrayList(courses.size());
            orientations = new ArrayList(courses.size());

            for (Object courseObj : courses) {
                Course course = (Course) courseObj;
                names.add(course.getName());

                // Reads "first stop - last stop"; a line without stations gets an empty start,
                // e.g. " - X".
                String start = "";
                List<CourseStop> stops = (List<CourseStop>) course.getStations();
                if (stops != null && stops.size() > 0) {
                    start = stops.get(0).getName();
                }
                orientations.add(start + " - " + course.getLastStationName());
            }

            inflater = activity.getLayoutInflater();
        }

        public final int getCount() {
            return names.size();
        }

        public final String getItem(final int pos) {
            return (String) names.get(pos);
        }

        public final long getItemId(final int pos) {
            return pos;
        }

        public final View getView(final int pos, View v, final ViewGroup parent) {
            // Recycled rows are reused, but with no holder the two text views are looked up on
            // every call.
            if (v == null) {
                v = inflater.inflate(R.layout.simple_course_item, parent, false);
            }
            TextView name = (TextView) v.findViewById(R.id.tv_course_name);
            TextView orientation = (TextView) v.findViewById(R.id.tv_course_orientation);
            name.setText((String) names.get(pos));
            orientation.setText((String) orientations.get(pos));
            return v;
        }
    }
}
