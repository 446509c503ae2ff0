/*
 * Shows three tabbed lists read from the TrafficRepository: searched plan sets, course history,
 * and favourite plans grouped under date headers. onCreate wires the tab buttons, lists and
 * adapters, while onResume starts a LoadTask that fills each list in the background and then opens
 * the tab chosen by the "index" extra. The tab methods switch which views are visible and slide
 * the underline bar using cached animations. Context-menu items remove one entry or all entries of
 * a list by clearing a time field and flushing it. Syncing requires a password login and reloads
 * the lists afterwards.
 */
package com.norsato.ui;

import com.norsato.util.StringUtils;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.StatLogger;
import com.norsato.system.Record;
import com.norsato.system.Token;
import com.norsato.system.ZuocheUser;
import app.cache.core.CodecUtil;
import app.value.PagedIterator;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.tern.ext.AbstractPersistent;
import com.norsato.traffic.Course;
import com.norsato.traffic.TrafficPlan;
import com.norsato.traffic.TrafficPlanSet;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 显示当前应用已查询过的线路方案。
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set in onCreate and used by both adapters through their owner reference to inflate rows.
     */
    private LayoutInflater inflater;
    private TrafficRepository dataSource;

    /**
     * Both stay null until LoadTask publishes them; the tab methods treat null the same as an
     * empty list.
     */
    private List planHistory, courseHistory;
    /**
     * Set by FavoritesAdapter.changeData for non-empty input, with records in the order they are
     * displayed but without headers, so that FavoritesAdapter.getItemId values index into it.
     */
    List favoritePlans;

    private ListView planList, courseList, favoritesList;
    private TextView emptyTips, syncTips;

    private View planButton, courseButton, favoritesButton, syncLayout, translateBar;
    private Button syncButton;

    /**
     * Fixed when the activity is created and used as "now" for the relative times in
     * HistoryAdapter rows, so those times do not advance while the screen stays open.
     */
    private Date startDate;

    /**
     * Cached sync time, filled lazily from getQueryTime in showSyncDate or from getSyncTime by
     * SyncTask.
     */
    private Date lastSyncDate = null;

    /**
     * selectedTab is the tab to show next: 0 plans, 1 courses, any other value favourites.
     * currentTab is the tab the bar now sits on, and it starts at 0.
     */
    private int selectedTab, currentTab;

    /**
     * Holds bar animations keyed by from*10+to, so each pair of tabs builds its animation only
     * once.
     */
    private SparseArray animationCache = new SparseArray();

    TrafficPlan pendingPlan; // 临时保存点击时等待显示详情的方案。

    /**
     * Context-menu items report their list through getOrder (1, 2, 3), which onContextItemSelected
     * dispatches on.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new HistoryContextMenuListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new HistoryItemClickListener(this);

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        initHeader("历史与收藏", true);

        dataSource = (TrafficRepository) getDataSource().getService(TrafficRepository.class);

        planButton = findViewById(R.id.btnPlan);
        planButton.setOnClickListener(this);

        courseButton = findViewById(R.id.btnCourse);
        courseButton.setOnClickListener(this);

        favoritesButton = findViewById(R.id.btnFavorites);
        favoritesButton.setOnClickListener(this);

        planList = (ListView) findViewById(R.id.lvPlan);
        planList.setAdapter(new HistoryAdapter());
        planList.setOnItemClickListener(this);
        planList.setOnCreateContextMenuListener(contextMenuListener);
        courseList = (ListView) findViewById(R.id.lvCourse);
        courseList.setAdapter(new HistoryAdapter());
        courseList.setOnItemClickListener(this);
        courseList.setOnCreateContextMenuListener(contextMenuListener);

        favoritesList = (ListView) findViewById(R.id.lvFavorites);
        favoritesList.setAdapter(new FavoritesAdapter());
        // This listener applies only until LoadTask publishes the favourites, when the activity
        // itself replaces it.
        favoritesList.setOnItemClickListener(itemClickListener);
        favoritesList.setOnCreateContextMenuListener(contextMenuListener);

        emptyTips = (TextView) findViewById(R.id.tvTips);

        inflater = getLayoutInflater();
        syncLayout = findViewById(R.id.lay_async);
        syncTips = (TextView) findViewById(R.id.tvPlanTips);
        syncButton = (Button) findViewById(R.id.btnSync);
        syncButton.setOnClickListener(this);

        translateBar = findViewById(R.id.vTranslateBar);

        // The bar is one third of the screen wide, less the padding on both sides; for example,
        // 1080px wide with 48px padding gives 360 - 96 = 264px.
        DisplayMetrics dm = getMetrics();
        int padding = AppUtils.dipToPx(dm, 16);
        int width = dm.widthPixels / 3 - padding*2;
        ViewGroup.LayoutParams lp = translateBar.getLayoutParams();
        lp.width = width;
        translateBar.setLayoutParams(lp);
        translateBar.setTag(0);

        startDate = new Date();

        // The tab is read here but shown only in LoadTask.onPostExecute, once data is loaded.
        selectedTab = getIntent().getIntExtra("index", 0);
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on every resume, so entries changed on other screens are re-read when the user
        // returns.
        new LoadTask().execute();
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSync:
            readySync();
            break;
        case R.id.btnPlan:
            showPlan();
            break;
        case R.id.btnCourse:
            showCourse();
            break;
        case R.id.btnFavorites:
            showFavorites();
        }
    }

    /** 从收藏列表同步方案。 */
    private void readySync() {
        // Syncing needs a password login; otherwise the login flow starts, and onLoginSuccess
        // begins the sync.
        ZuocheUser user = userSession.getUser();

        if (user != null && user.hasPasswordLogin()) {
            new SyncTask().execute();
        } else {
            gotoLogin();
        }
    }

    public void onItemClick(AdapterView a, android.view.View v, int position,	long id) {
        // For the favourites list, position includes date headers, but getItem returns the header
        // String for those rows, and isEnabled keeps them from being clicked.
        AbstractPersistent ip = (AbstractPersistent) a.getAdapter().getItem(position);

        if (ip instanceof TrafficPlan) {
            TrafficPlan plan = (TrafficPlan) ip;

            // A plan with no extras cannot open a detail screen, so dialog 1 offers a new search
            // or deletion instead.
            if (StringUtils.isEmpty(plan.getExtras())) {
                pendingPlan = plan;
                removeDialog(1); // the dialog kept from another plan would search that one again
                showDialog(1);
                return;
            }
        }

        // All other items open the activity mapped to their class, passing their key as
        // "unite_id"; a null mapping does nothing.
        Class clazz = AppUtils.getActivityClass(ip.getClass());

        if (clazz != null) {
            Intent intent = new Intent(this, clazz);
            intent.putExtra("unite_id", ip.getKey());
            startActivity(intent);
        }
    }

    @Override protected Dialog onCreateDialog(int id) {
        // The plan is copied into a final local so the re-search listener keeps the plan this
        // dialog was built for.
        if (1 == id && pendingPlan != null) {
            final TrafficPlan plan = pendingPlan;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setTitle("提示");
            builder.setMessage("很抱歉，旧版的收藏方案不支持查看详情。");
            builder.setPositiveButton("重新查询", new PlanDetailListener(this, plan));
            builder.setNegativeButton("删除此项", new HistoryClearListener(this));

            return builder.create();
        } else {
            return super.onCreateDialog(id);
        }
    }

    /** 显示线路查询方案。 */
    private void showPlan() {
        // Each tab method records the tab for onPostExecute, selects its button, and uses the
        // shared emptyTips view with its own text when its data is missing.
        selectedTab = 0;
        syncLayout.setVisibility(View.GONE);

        planButton.setSelected(true);
        courseButton.setSelected(false);
        favoritesButton.setSelected(false);
        moveBar(0);

        if (planHistory == null || planHistory.size() == 0) {
            emptyTips.setVisibility(View.VISIBLE);
            emptyTips.setText("没有方案历史");
        } else {
            emptyTips.setVisibility(View.GONE);
            planList.setVisibility(View.VISIBLE);
        }

        courseList.setVisibility(View.GONE);
        favoritesList.setVisibility(View.GONE);
        syncTips.setVisibility(View.GONE);
    }

    /** 显示班次查询历史。 */
    private void showCourse() {
        selectedTab = 1;
        syncLayout.setVisibility(View.GONE);

        courseButton.setSelected(true);
        planButton.setSelected(false);
        favoritesButton.setSelected(false);
        moveBar(1);

        if (courseHistory == null || courseHistory.size() == 0) {
            emptyTips.setVisibility(View.VISIBLE);
            emptyTips.setText("没有线路历史");
        } else {
            emptyTips.setVisibility(View.GONE);
            courseList.setVisibility(View.VISIBLE);
        }

        planList.setVisibility(View.GONE);
        syncTips.setVisibility(View.GONE);
        favoritesList.setVisibility(View.GONE);
    }

    /** 显示收藏方案的历史。 */
    private void showFavorites() {
        selectedTab = 2;
        // Only the favourites tab shows the sync controls.
        syncLayout.setVisibility(View.VISIBLE);

        courseButton.setSelected(false);
        planButton.setSelected(false);
        favoritesButton.setSelected(true);
        moveBar(2);

        if (favoritePlans == null || favoritePlans.size() == 0) {
            emptyTips.setVisibility(View.VISIBLE);
            emptyTips.setText("没有收藏方案");
        } else {
            emptyTips.setVisibility(View.GONE);
            favoritesList.setVisibility(View.VISIBLE);
        }

        planList.setVisibility(View.GONE);
        courseList.setVisibility(View.GONE);

        syncTips.setVisibility(View.VISIBLE);
        showSyncDate();
    }

    /**
     * 移动tab上的translateBar。
     * @param nextTab 动画播放后处于的tab位置。
     */
    private void moveBar(int nextTab) {
        // Returning early when the tab is unchanged prevents a zero-length animation, for example
        // on the first showPlan.
        int currentPosition = this.currentTab;
        if (currentPosition == nextTab) {
            return;
        }

        this.currentTab = nextTab;
        translateBar.startAnimation(getAnimation(currentPosition, nextTab));
    }

    /**
     * 取一个从<i>fromPosition</i>到<i>toPosition</i>位移的动画.如果有需要则新建。
     * @param fromPosition tab动画的起始位置。
     * @param toPosition tab动画的结束位置。
     * @return 在指定起止位置的tab动画。
     */
    private Animation getAnimation(int fromPosition, int toPosition) {
        // Tabs run 0 to 2, so keys are unique: 0→2 gives 2 and 2→0 gives 20.
        int postion = fromPosition*10 + toPosition;
        Animation animation = (Animation) animationCache.get(postion);

        if (animation == null) {
            // The translation is measured from the bar's layout position at tab 0. With a 1080px
            // screen, tabWidth is 360, so 0→2 moves it from 0 to 720; setFillAfter keeps it there
            // after the animation ends.
            int tabWidth = getMetrics().widthPixels / 3;
            animation = new TranslateAnimation(fromPosition*tabWidth, toPosition*tabWidth, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setInterpolator(AnimationUtils.loadInterpolator(this,
                    android.R.anim.decelerate_interpolator));
            animationCache.put(postion, animation);
        }

        return animation;
    }

    @Override protected void onDestroy() {
        // LoadTask checks isDestroyed before touching these lists.
        courseList = planList = null;
        super.onDestroy();
    }

    @Override protected void onLoginSuccess() {
        // Reached after the login started by readySync, so the sync the user asked for goes ahead.
        new SyncTask().execute();
    }

    private void showSyncDate() {
        // Picks one of three texts: the login prompt, the never-synced text, or the time since the
        // last sync.
        ZuocheUser user = userSession.getUser();

        if (user == null || !user.hasPasswordLogin()) {
            syncTips.setText("登录后可同步方案到示例站");
        } else {
            if (lastSyncDate == null) {
                lastSyncDate = dataSource.getQueryTime();
            }

            if (lastSyncDate == null) {
                syncTips.setText("尚未同步过");
            } else {
                syncTips.setText("上次同步时间：" + AppUtils.formatTimeAgo(lastSyncDate, new Date()));
            }
        }
    }

    public boolean onContextItemSelected(MenuItem item) {
        // The menu info id is the adapter's getItemId. That is the row position for HistoryAdapter
        // and the header-free record index for FavoritesAdapter, or -1 for a header, which fails
        // the range checks below.
        int position = (int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id;

        if (1 == item.getOrder()) {
            // The list is copied and then swapped in whole, so the adapter's current list is never
            // changed in place. A non-zero item id clears the whole list; zero removes the single
            // entry.
            List values = new ArrayList(planHistory);

            if (item.getItemId() != 0) { // 清空。
                // Clearing everything resets each plan set the repository returns, not just the
                // listed ones, and then empties the copy.
                for (TrafficPlanSet plan : (List<TrafficPlanSet>) dataSource.listAll(TrafficPlanSet.class, -1)) {
                    plan.clearUpdatedAt();
                    plan.flush();
                }

                values.clear();
            } else {
                if (position >= 0 && position < planHistory.size()) {
                    TrafficPlanSet plan = (TrafficPlanSet) planHistory.get(position);
                    plan.clearUpdatedAt();
                    plan.flush();
                    values.remove(plan);
                }
            }

            HistoryAdapter adapter = (HistoryAdapter) planList.getAdapter();
            planHistory = values;
            adapter.changeData(planHistory);
        } else if (2 == item.getOrder()) {
            List values = new ArrayList(courseHistory);

            if (item.getItemId() != 0) { // 清空。
                for (Course course : (List<Course>) dataSource.listAll(Course.class, -1)) {
                    course.clearAccessTime();
                    course.flush();
                }

                values.clear();
            } else {
                if (position >= 0 && position < courseHistory.size()) {
                    Course course = (Course) courseHistory.get(position);
                    course.clearAccessTime();
                    course.flush();
                    values.remove(course);
                }
            }

            ((HistoryAdapter) courseList.getAdapter()).changeData(values);
            courseHistory = values;
        } else if (3 == item.getOrder()) {
            List values = new ArrayList(favoritePlans);

            if (item.getItemId() != 0) { // 清空。
                // Favourites are cleared by walking the whole TrafficPlan table in pages of 16 and
                // clearing each plan's plan time, which is what LoadTask uses to pick favourites.
                PagedIterator all = dataSource.tableFor(TrafficPlan.class);
                all.setPageSize(16);

                for (int page = 1; all.hasPage(page); page++) {
                    while (all.hasNext()) {
                        TrafficPlan tp = (TrafficPlan) all.next();
                        tp.clearPlanTime();
                        tp.flush();
                    }
                }

                values.clear();
            } else {
                if (position >= 0 && position < favoritePlans.size()) {
                    TrafficPlan plan = (TrafficPlan) favoritePlans.get(position);
                    plan.clearPlanTime();
                    plan.flush();
                    values.remove(plan);
                }
            }

            ((FavoritesAdapter) favoritesList.getAdapter()).changeData(values);
            favoritePlans = values;
        }

        // The entry is handled above, but the super call's result is what is returned.
        return super.onContextItemSelected(item);
    }

    /**
     * 历史记录单项的视图持有者。
     */
    private final class ViewHolder {
        /**
         * Stored in the row's tag so that recycled rows can skip findViewById.
         */
        TextView subjectView;
        TextView dateView;

        ViewHolder(TextView subjectView, TextView dateView) {
            this.subjectView = subjectView;
            this.dateView = dateView;
        }

        private HistoryActivity owner = HistoryActivity.this;
    }

    /**
     * 线路方案和班次查询历史适配器。
     */
    private final class HistoryAdapter extends BaseAdapter {

        /**
         * Starts empty so getCount works before LoadTask delivers data.
         */
        private HistoryAdapter() {
            plans = Collections.emptyList();
        }

        /** 替换数据并刷新。 */
        final void changeData(List plans) {
            this.plans = plans;
            notifyDataSetChanged();
        }

        public final int getCount() {
            return plans.size();
        }

        /**
         * Every element must be a Token, since both lists are cast here.
         */
        public final Token getItem(int position) {
            return (Token) plans.get(position);
        }

        public final long getItemId(int position) {
            // The position is used as the id, which onContextItemSelected reads back as an index
            // into planHistory or courseHistory.
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View row;

            if (convertView == null) {
                // Layouts are inflated without a parent only when no recycled row is available.
                row = owner.inflater.inflate(R.layout.history_item, null);
                TextView subject = (TextView) row.findViewById(R.id.tvSubject);
                TextView date = (TextView) row.findViewById(R.id.tvDate);
                holder = new ViewHolder(subject, date);
                row.setTag(holder);
            } else {
                row = convertView;
                holder = (ViewHolder) row.getTag();
            }

            Token history = getItem(position);
            holder.subjectView.setText(history.getTokenValue());
            // Times are shown relative to startDate, not to the current time.
            holder.dateView.setText(AppUtils.formatTimeAgo(history.getTokenTime(), owner.startDate));

            return row;
        }

        private List plans;

        private HistoryActivity owner = HistoryActivity.this;
    }

    /**
     * 收藏方案列表适配器，按日期分组显示。
     */
    final class FavoritesAdapter extends BaseAdapter {

        FavoritesAdapter() {
            items = Collections.emptyList();
        }

        /** 按照dateComparator改变数据。 */
        final void changeData(List tmp) {
            // Empty input clears the list and invalidates it; favoritePlans is not touched in this
            // case.
            if (StringUtils.isEmpty(tmp)) {
                items = Collections.emptyList();
                notifyDataSetInvalidated();
            } else if (tmp.size() == 1) {
                // A single record gets one date header without any grouping.
                items = new ArrayList(2);
                items.add(AppUtils.formatChineseDate(((Record) tmp.get(0)).getRecordDate()));
                items.add(tmp.get(0));

                owner.favoritePlans = tmp;
                notifyDataSetChanged();
            } else {
                Object value;
                HashMap history = new HashMap();

                // Records are grouped under their formatted date, and null records are skipped.
                for (Record record : (List<Record>) tmp) {
                    if (record == null) {
                        continue;
                    }

                    String date = AppUtils.formatChineseDate(record.getRecordDate());
                    value = history.get(date);

                    if (value == null) {
                        value = new ArrayList();
                        history.put(date, value);
                    }

                    ((List) value).add(record);
                }

                // Dates are sorted with dateComparator and then walked from last to first. For
                // example, with r1 and r3 on day A and r2 on day B sorted as [A, B], items becomes
                // [B, r2, A, r1, r3] and favoritePlans becomes [r2, r1, r3].
                List array = new ArrayList(history.keySet());
                Collections.sort(array, dateComparator);
                tmp = new ArrayList();
                items = new ArrayList();

                for (int i = array.size() - 1; i >= 0; i--) {
                    String date = (String) array.get(i);
                    items.add(date);
                    items.addAll((List) history.get(date));
                    tmp.addAll((List) history.get(date));
                }

                owner.favoritePlans = tmp;
                notifyDataSetChanged();
            }
        }

        public final int getCount() {
            return items.size();
        }

        public final Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Headers return -1. A record returns its position minus the headers above it, so in the
         * example r1 at position 3, with headers at 0 and 2, gets 1, and favoritePlans.get(1) is
         * r1. Each call scans all earlier rows.
         */
        public final long getItemId(int position) {
            if (isEnabled(position)) {
                int subtract = 0;

                for (int i = 0; i < position; i++) {
                    if (!isEnabled(i)) {
                        subtract++;
                    }
                }

                return position - subtract;
            } else {
                return -1l;
            }
        }

        public final boolean isEnabled(int position) {
            // Only Record rows count as enabled, so date headers cannot be clicked.
            return (getItem(position) instanceof Record);
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            Object value = getItem(position);
            TextView row;

            if (value instanceof String) {
                // Rows are always freshly inflated, because headers and records use different
                // layouts.
                row = (TextView) owner.inflater.inflate(R.layout.favorites_plan_title, parent, false);
                row.setText((String) value);
            } else {
                Record record = (Record) value;
                row = (TextView) owner.inflater.inflate(R.layout.favorites_plan_item, parent, false);
                // A literal "null" in the decoded key is replaced with the "my location" label.
                row.setText(CodecUtil.toString(record.getRecordKey()).replace("null", "我的位置"));
            }

            return row;
        }

        /** 按日期倒序排列的日期标题与方案。 */
        private List items;

        private Comparator dateComparator = new HistoryDateComparator(this);

        private HistoryActivity owner = HistoryActivity.this;
    }

    /**
     * 加载历史方案和班次数据。
     */
    final class LoadTask extends AsyncTask<Integer, Integer, Void> {

        /**
         * Each list is published as soon as it is loaded, with progress codes 0 for plans, 2 for
         * favourites and 1 for courses; onProgressUpdate routes them on the UI thread.
         */
        protected final Void doInBackground(Integer... p) {
            plans = dataSource.listAll(TrafficPlanSet.class, 20);
            publishProgress(0);

            // Every row of the TrafficPlan table is taken here before filtering.
            favorites = new ArrayList(AbstractPagedIterator.takeItems(dataSource.tableFor(TrafficPlan.class), -1));
            // the table also keeps the plans of the searches; the favourites are those given a plan time
            for (java.util.Iterator i = favorites.iterator(); i.hasNext();) {
                TrafficPlan plan = (TrafficPlan) i.next();
                if (plan == null || !plan.hasPlanTime()) i.remove();
            }
            publishProgress(2);

            courses = dataSource.listAll(Course.class, 20);
            publishProgress(1);

            return null;
        }

        protected final void onProgressUpdate(Integer... p) {
            // onDestroy nulls the lists, so progress arriving after destruction is dropped.
            if (owner.isDestroyed()) {
                return;
            }

            if (p[0] == 0) {
                owner.planHistory = plans;
                ((HistoryAdapter) owner.planList.getAdapter()).changeData(plans);
            }

            if (1 == p[0]) {
                owner.courseHistory = courses;
                ((HistoryAdapter) owner.courseList.getAdapter()).changeData(courses);
                // From here on the activity handles item clicks for this list.
                owner.courseList.setOnItemClickListener(owner);
            }

            if (2 == p[0]) {
                ((FavoritesAdapter) owner.favoritesList.getAdapter()).changeData(favorites);
                // This replaces the itemClickListener set in onCreate.
                owner.favoritesList.setOnItemClickListener(owner);
            }

            super.onProgressUpdate(p);
        }

        protected final void onPostExecute(Void result) {
            if (owner.isDestroyed()) {
                return;
            }
            // selectedTab is also updated by tab clicks, so a reload keeps whichever tab the user
            // last chose.
            if (owner.selectedTab == 0) {
                owner.showPlan();
            } else if (1 == owner.selectedTab) {
                owner.showCourse();
            } else {
                owner.showFavorites();
            }
        }

        /** 方案历史列表。 */
        private List plans;

        /** 线路查询历史列表。 */
        private List courses;

        /** 所有收藏方案列表。 */
        private List favorites;

        private HistoryActivity owner = HistoryActivity.this;
    }

    /**
     * 同步收藏方案。
     */
    private final class SyncTask extends LoadingTask<Void, Void> {

        /**
         * Succeeds only when the repository reports a sync time, which is then cached for
         * showSyncDate.
         */
        protected Boolean doInBackground(Void... v) {
            Date date = dataSource.getSyncTime();

            if (date != null) {
                owner.lastSyncDate = date;
                return true;
            } else {
                return false;
            }
        }

        public final void onSuccess() {
            // After logging the event, this reloads all lists and shows the favourites tab at once
            // with the new sync time; the list contents refresh when the reload publishes them.
            StatLogger.onEvent(owner, "SYNC_POI", null);

            owner.new LoadTask().execute();
            owner.showFavorites();
        }

        private HistoryActivity owner = HistoryActivity.this;

        private SyncTask() {
            super(HistoryActivity.this, "同步中...", false);
        }
    }
}
