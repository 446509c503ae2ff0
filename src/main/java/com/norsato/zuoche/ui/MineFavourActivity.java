/*
 * Shows a favourites screen with three tabs (trip plans, bus courses and places) that share one
 * SwipeMenuListView. A tab click swaps the list's adapter and swipe listener, slides a bar under
 * the tabs, and posts a load runnable when that adapter has no data yet. Tapping a row opens a
 * detail screen with startActivityForResult, and onActivityResult merges the returned JSON back
 * into the matching adapter's list. A swipe action reopens or invalidates the chosen item, flushes
 * it and drops it from its adapter. The sync button starts MineFavourSyncTask only when the
 * network is up and a normal user is logged in.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.myview.ItemActionListener;
import com.norsato.ui.myview.ContextMenuPopup;
import com.norsato.ui.myview.slidelist.SwipeItemListener;
import com.norsato.ui.myview.slidelist.SwipeMenuListView;
import com.norsato.zuoche.dialog.PoiEditDialog;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.traffic.ZcPlan;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.model.NamedEntry;
import com.norsato.zuoche.ui.adapter.CourseAdapter;
import com.norsato.zuoche.ui.adapter.PlanAdapter;
import com.norsato.zuoche.ui.adapter.PoiAdapter;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.user.StampedValue;
import com.norsato.zuoche.user.ZuocheUser;

import com.norsato.util.StringUtils;
import app.common.text.util.CacheKeyUtils;
import app.cache.core.CodecUtil;
import geo.GeoPoint;

import java.util.Date;
import java.util.List;

/**
 * 收藏夹
 *
 */
@SuppressLint("HandlerLeak")
public class MineFavourActivity extends BaseActivity implements
        View.OnClickListener, ItemActionListener, AdapterView.OnItemClickListener {

    TextView tipView;
    ImageButton addButton;
    SwipeMenuListView listView;
    CourseAdapter courseAdapter;
    PlanAdapter planAdapter;
    PoiAdapter poiAdapter;
    /**
     * Tab shown in the list: 0 plans, 1 courses, 2 places; onItemAction reads it to pick which
     * adapter a swipe action applies to.
     */
    int currentTab = 0;
    private View moveBar;
    /**
     * Tab the moving bar currently sits under, kept apart from currentTab so switchTab can detect
     * a repeat click on the same tab.
     */
    private int tabIndex = 0;
    /**
     * Translate animations reused per tab move, keyed by fromTab * 10 + toTab.
     */
    private SparseArray animationCache = new SparseArray<>();
    private TextView planTab, busTab, placeTab;
    private TextView syncTimeView;
    private View sureView;
    Date lastSyncDate;
    private ContextMenuPopup swipeMenuView;
    /**
     * Built once in onCreate and handed to the list again on each tab switch.
     */
    SwipeItemListener planSwipeListener;
    SwipeItemListener poiSwipeListener;
    private int planPosition;
    private int coursePosition;
    private int poiPosition;

    /**
     * 切换标签
     */
    private void switchTab(int toTab) {
        // A click on the tab already shown returns at once, so neither the colours nor the bar
        // animation restart.
        int fromTab = tabIndex;
        if (fromTab == toTab) {
            return;
        }
        tabIndex = toTab;

        // 更改文字颜色
        if (tabIndex == 0) {
            planTab.setTextColor(Color.parseColor(themeColor));
            placeTab.setTextColor(getResources()
                    .getColor(R.color.one_tx_color));
            busTab.setTextColor(getResources()
                    .getColor(R.color.one_tx_color));
        } else if (1 == tabIndex) {
            planTab.setTextColor(getResources()
                    .getColor(R.color.one_tx_color));
            busTab.setTextColor(Color.parseColor(themeColor));
            placeTab.setTextColor(getResources()
                    .getColor(R.color.one_tx_color));
        } else {
            planTab.setTextColor(getResources()
                    .getColor(R.color.one_tx_color));
            busTab.setTextColor(getResources()
                    .getColor(R.color.one_tx_color));
            placeTab.setTextColor(Color.parseColor(themeColor));
        }

        // 切换动画
        View anchor = moveBar;
        // With tabs 0 to 2 every move gets its own key: 0 to 2 gives 2, 2 to 0 gives 20, 1 to 2
        // gives 12.
        int code = fromTab * 10 + toTab;
        Animation animation = (Animation) animationCache.get(code);
        if (animation == null) {
            // Same third-of-screen width that onCreate gives the bar. On a 1080 px wide screen a
            // move from tab 1 to tab 2 slides from 360 to 720 px.
            int lineWidth = getMetrics().widthPixels / 3;
            animation = new TranslateAnimation(lineWidth * fromTab, lineWidth
                    * toTab, 0, 0);
            // The bar's layout position never changes and stays at tab 0, so fill-after is what
            // keeps it under the new tab. The offsets are measured from tab 0 for the same reason.
            animation.setFillAfter(true);
            animation.setDuration(300);
            animation.setInterpolator(AnimationUtils.loadInterpolator(this,
                    android.R.anim.decelerate_interpolator));
            animationCache.put(code, animation);
        }
        anchor.startAnimation(animation);
    }

    /**
     * A logged-in, non-system user sees the last sync time, or a not-yet-synced note when none is
     * stored. Anyone else gets a prompt to log in before syncing.
     */
    final void refreshSyncTime() {
        ZuocheUser u = ((CityVisibility) systemManager).getCurrentUser();
        if (u != null && !u.isSystemUser()) {
            Date ld = getLastSyncTime();
            if (ld == null) {
                syncTimeView.setText("还未同步");
            } else {
                syncTimeView.setText(AppUtils.formatTime(ld));
            }
        } else {
            syncTimeView.setText("登录后可同步收藏到坐车网");
        }
    }

    /**
     * 获取最后一次同步时间
     */
    public Date getLastSyncTime() {
        // Null when the user config has no "final_synctime" entry; otherwise the stored text is
        // parsed as a date.
        StampedValue v = appComponent.getUserConfig("final_synctime");
        return v == null ? null : CodecUtil.parseDate(v.value);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 11 comes back from the place view opened in onItemClick. The returned Poi
        // replaces the equal entry in the list, going by Poi.equals. A Poi not found in the list
        // is ignored.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            String poiJson = data.getStringExtra("extra_value");
            Poi p = (Poi) CacheKeyUtils.fromJson(appComponent, Poi.class,
                    poiJson);
            List<Poi> values = poiAdapter.getData();
            if (values.contains(p)) {
                values.set(values.indexOf(p), p);
                poiAdapter.notifyDataSetChanged();
            }
            showViews(listView);
            hideViews(tipView);
            return;
        }

        // 新增收藏
        if (requestCode == 12 && resultCode == RESULT_OK) {
            // Request 12 comes from the add button. The new Poi is appended and the same list is
            // handed back through setData to redraw.
            String poiJson = data.getStringExtra("extra_value");
            Poi e = (Poi) CacheKeyUtils.fromJson(appComponent, Poi.class,
                    poiJson);
            List<Poi> values = poiAdapter.getData();
            values.add(e);
            poiAdapter.setData(values);
            showViews(listView);
            hideViews(tipView);
            return;
        }

        // Request 13 comes from the plan detail screen and must carry result code 33. An empty
        // JSON extra leaves the list untouched.
        if (requestCode == 13 && resultCode == 33) {
            String json = data.getStringExtra("zcPlanJson");
            if (CodecUtil.isNullOrEmpty(json)) {
                return;
            }
            ZcPlan p = (ZcPlan) CacheKeyUtils.fromJson(appComponent, ZcPlan.class,
                    json);
            List<ZcPlan> list = planAdapter.getData();
            // A finished plan is updated in place. Any other plan is removed, and the tip text
            // replaces the list once it is empty.
            if (p.isFinished()) {
                if (list.contains(p)) {
                    list.set(list.indexOf(p), p);
                }
            } else {
                if (list.contains(p)) {
                    list.remove(p);
                }
                if (StringUtils.isEmpty(list)) {
                    showViews(tipView);
                    hideViews(listView);
                    tipView.setText("暂无收藏数据");
                } else {
                    showViews(listView);
                    hideViews(tipView);
                }
            }
            planAdapter.notifyDataSetChanged();
        } else if (requestCode == 14 && resultCode == 4) {
            String json = data.getStringExtra("courseJson");
            if (CodecUtil.isNullOrEmpty(json)) {
                return;
            }
            Course p = (Course) CacheKeyUtils.fromJson(appComponent, Course.class,
                    json);
            List<Course> list = courseAdapter.getData();
            if (p.isValid()) {
                if (list.contains(p)) {
                    list.set(list.indexOf(p), p);
                }
            } else {
                if (list.contains(p)) {
                    list.remove(p);
                }
                if (StringUtils.isEmpty(list)) {
                    showViews(tipView);
                    hideViews(listView);
                    tipView.setText("暂无收藏数据");
                } else {
                    showViews(listView);
                    hideViews(tipView);
                }
            }
            courseAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (planTab == v) {
            switchTab(0);
            // Each tab branch records the tab, swaps the adapter and tags the bar with the tab
            // index. The add button stays hidden except on the place tab.
            currentTab = 0;
            hideViews(addButton);
            listView.setAdapter(planAdapter);
            moveBar.setTag(0);
            if (StringUtils.isEmpty(planAdapter.getData())) {
                // An empty list is filled by a task posted 10 ms later on the bar's queue. When
                // the list already has data it is shown straight away instead.
                moveBar.postDelayed(new MineFavourReloadTask(this), 10);
            } else {
                showViews(listView);
                hideViews(tipView);
            }

            listView.setSwipeListener(planSwipeListener);
            refreshSyncTime();
            return;
        }

        if (busTab == v) {
            switchTab(1);
            currentTab = 1;
            hideViews(addButton);
            listView.setAdapter(courseAdapter);
            moveBar.setTag(1);
            if (StringUtils.isEmpty(courseAdapter.getData())) {
                moveBar.postDelayed(new MineFavourLoadRunnable(this), 10);
            } else {
                showViews(listView);
                hideViews(tipView);
            }
            // Courses use the same swipe listener as plans; only the place tab gets
            // poiSwipeListener.
            listView.setSwipeListener(planSwipeListener);
            refreshSyncTime();
            return;
        }

        if (placeTab == v) {
            // Here the adapter is set before switchTab, while the other two tabs set it after.
            listView.setAdapter(poiAdapter);
            switchTab(2);
            currentTab = 2;
            showViews(addButton);
            moveBar.setTag(2);
            if (StringUtils.isEmpty(poiAdapter.getData())) {
                moveBar.postDelayed(new MineFavourRefreshRunnable(this),
                        10);
            } else {
                showViews(listView);
                hideViews(tipView);
            }

            listView.setSwipeListener(poiSwipeListener);
            refreshSyncTime();
            return;
        }

        if (v == sureView) {
            // Syncing needs a network first and then a normal user. Without a login the login
            // screen opens with request 1000, which onActivityResult does not handle.
            if (!isNetworkAvailable(this)) {
                Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!isNormalUser()) {
                openLogin(1000);
                return;
            }

            new MineFavourSyncTask(this, this).execute();
        } else if (v == addButton) {
            // The picked place returns under request 12 and is appended in onActivityResult.
            startActivityForResult(new Intent(this, PoiSelectActivity.class),
                    12);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_favour_view);
        setupHeader("收藏夹", true);
        tipView = (TextView) findViewById(R.id.tv_tip);
        addButton = (ImageButton) findViewById(R.id.v_headRight);
        listView = (SwipeMenuListView) findViewById(R.id.lv_listbox);
        syncTimeView = (TextView) findViewById(R.id.sync_time_tv);
        sureView = findViewById(R.id.view_sure);
        sureView.setBackgroundColor(Color.parseColor(themeColor));
        // Alpha 220 of 255 makes the theme-coloured sync button slightly see-through.
        sureView.getBackground().setAlpha(220);
        sureView.setOnClickListener(this);

        addButton.setImageResource(R.drawable.nav_add);
        addButton.setOnClickListener(this);

        swipeMenuView = new ContextMenuPopup(this);
        // The context popup has one menu item, and this activity receives its item clicks through
        // onItemAction.
        swipeMenuView.getMenuView().addItems("删除");
        listView.setOnItemClickListener(this);
        swipeMenuView.getMenuView().setItemClickListener(this);
        planSwipeListener = new DeleteSwipeMenuCreator(this);
        poiSwipeListener = new RenameDeleteSwipeMenuCreator(this);

        planAdapter = new PlanAdapter(this);
        courseAdapter = new CourseAdapter(this);
        poiAdapter = new PoiAdapter(this);
        listView.setAdapter(planAdapter);
        listView.setSwipeListener(planSwipeListener);
        listView.setSwipeListener(new MineFavourSlideListener(this));
        listView.setOnItemLongClickListener(new MineFavourLongClickListener(this));

        // 跟随页面切换的线
        moveBar = findViewById(R.id.v_login_moveBar);
        moveBar.setBackgroundColor(Color.parseColor(themeColor));
        // The bar is one third of the screen wide, matching the three tabs and the offsets
        // switchTab computes.
        int lineWidth = getMetrics().widthPixels / 3;
        ViewGroup.LayoutParams layoutParams = moveBar.getLayoutParams();
        layoutParams.width = lineWidth;
        moveBar.setLayoutParams(layoutParams);
        moveBar.setTag(0);
        // Starts on tab 0 and posts the first load 10 ms later, the same way the tab clicks do.
        moveBar.postDelayed(new MineFavourRefreshTask(this), 10);

        planTab = (TextView) findViewById(R.id.mine_favour_view_fangan);
        busTab = (TextView) findViewById(R.id.mine_favour_view_gongjiao);
        placeTab = (TextView) findViewById(R.id.mine_favour_view_didian);
        planTab.setOnClickListener(this);
        busTab.setOnClickListener(this);
        placeTab.setOnClickListener(this);

        refreshSyncTime();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The adapter changes with the tab, so the item's type decides which detail screen opens.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ZcPlan) {
            ZcPlan p = (ZcPlan) item;
            Intent i = new Intent(this, PlanDetailActivity.class);
            // The plan is passed to the detail screen as JSON, using the ZcPlan mapping that the
            // event bus finds. Its result comes back under request 13.
            i.putExtra("extra_value", JsonNode.toJson(p, appComponent.getEventBus()
                    .find(ZcPlan.class)));
            startActivityForResult(i, 13);
            return;
        }
        if (item instanceof Course) {
            Course c = (Course) item;
            String courseId = c.getKey().toString();
            Intent intent = new Intent(this, CourseDetailActivity.class);
            // The course detail screen gets a NamedEntry with the course key and name, plus source
            // "favourite". Its result comes back under request 14.
            NamedEntry f = new NamedEntry(courseId);
            f.setName(c.getName());
            c.getCity();
            intent.putExtra("source", "favourite");
            intent.putExtra("object", f);
            startActivityForResult(intent, 14);
            return;
        }
        if (item instanceof Poi) {
            Poi poi = (Poi) item;
            // Serialised the same way as plans and opened under request 11, so an edited place can
            // replace its entry on return.
            String poiJson = JsonNode.toJson(poi, appComponent.getEventBus()
                    .find(Poi.class));
            Intent intent = new Intent(this, PoiWatchActivity.class);
            intent.putExtra("extra_value", poiJson);
            startActivityForResult(intent, 11);
            return;
        }
    }

    final void showPoiEditDialog(Poi t) {
        // The dialog can be cancelled and reports back through PoiEditCallback, which holds both
        // this activity and the dialog. It is shown as a fragment tagged with its class name.
        PoiEditDialog d = PoiEditDialog.newInstance(t);
        d.setCancelable(true);
        d.setListener(new PoiEditCallback(this, d));
        showFragment(d, PoiEditDialog.class.getName());
    }

    // 根据行程信息匹配出起点、终点的名字
    final void geocodePlans(List<ZcPlan> plans) {
        // Null plans are skipped, and so is any plan that already has both a start name and a
        // destination. Only plans missing at least one name get looked up.
        for (ZcPlan z : plans) {
            if (z == null) {
                continue;
            }
            String startName = z.getStartName();
            String endName = z.getDestination();
            if (!(CodecUtil.isNullOrEmpty(startName) || CodecUtil.isNullOrEmpty(endName))) {
                continue;
            }
            // Both points are parsed by the traffic repository, and a plan is skipped when either
            // one cannot be parsed.
            Poi start = ((TrafficRepository) trafficService).getPoiFromString(z.getStart());
            Poi end = ((TrafficRepository) trafficService).getPoiFromString(z.getStartCode());
            if (start == null || end == null) {
                continue;
            }
            GeoPoint startGp = start.lookupArea(1);
            GeoPoint endGp = end.lookupArea(1);
            // Each point gets its own GeocodeSearch so its listener knows whether it fills the
            // start or the end of plan z. Both lookups run asynchronously, and results can arrive
            // after this loop ends.
            GeocodeSearch search = new GeocodeSearch(this);
            search.setOnGeocodeSearchListener(new StartPoiGeocodeListener(this, z));
            reverseGeocode(new LatLonPoint(startGp.lat, startGp.lng), search);
            GeocodeSearch endSearch = new GeocodeSearch(this);
            endSearch.setOnGeocodeSearchListener(new TargetPoiGeocodeListener(this, z));
            reverseGeocode(new LatLonPoint(endGp.lat, endGp.lng), endSearch);
        }
    }

    // dp 转 px
    static int dp2px(MineFavourActivity activity, int dp) {
        // Scales by screen density and truncates: at density 3.0, 10 dp gives 30 px, and at 1.5, 7
        // dp gives 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                activity.getResources().getDisplayMetrics());
    }

    @Override
    public void onItemAction(View swipeView, int tag) {
        // Only an action whose view tag is 0 is handled. Here tag is the row index in the current
        // tab's adapter.
        if ((int) (swipeView.getTag()) == 0) {
            if (currentTab == 0) {
                ZcPlan p = planAdapter.getPlanItem(tag);
                // A plan is reopened, while courses and places are marked invalid. Each item is
                // then notified and flushed before its row is removed from the adapter.
                p.reopen();
                p.notifyChanged();
                p.flush();
                planAdapter.remove(tag);
            } else if (currentTab == 1) {
                Course c = courseAdapter.getCourseItem(tag);
                c.markInvalid();
                c.notifyChanged();
                c.flush();
                courseAdapter.remove(tag);
            } else if (currentTab == 2) {
                Poi c = poiAdapter.getPoiItem(tag);
                c.markInvalid();
                c.notifyChanged();
                c.flush();
                poiAdapter.remove(tag);
            }
        }
    }

    public void reverseGeocode(LatLonPoint latLonPoint, GeocodeSearch search) {
        // Looks within 200 m of the point using AMap coordinates. The result goes to the listener
        // already set on the search, not back to this method.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200F,
                GeocodeSearch.AMAP);
        search.getFromLocationAsyn(query);// 设置异步解析接口
    }

}
