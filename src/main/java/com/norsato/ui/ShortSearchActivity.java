/*
 * Lets the user pick a start, a destination and a time option, then opens PlanActivity for that
 * route through the parent tab activity. The search resolves placeholder places first. A "my home"
 * place is looked up in the saved Poi table. A "my location" place waits for a location fix, which
 * continues in onFoundLocation. Only then does searchPlan build a RouteKey. The parent tab
 * forwards results and new intents back through dispatchActivityResult and dispatchNewIntent. The
 * shared planRunning flag lets only one PlanActivity launch happen at a time, and the REQUEST_PLAN
 * result clears it.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.StatLogger;
import com.norsato.geo.AccuratePoint;
import com.norsato.location.LocationFix;
import app.value.PagedIterator;
import app.cache.core.CodecUtil;
import com.norsato.traffic.Poi;
import com.norsato.traffic.RouteKey;
import com.norsato.traffic.TrafficPlanSet;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.BannerView;
import com.norsato.ui.app.LocationTask;
import com.norsato.ui.app.MyTabActivity;
import com.norsato.ui.route.PlaceInfo;

import java.util.List;

/**
 * 路径查询入口。
 */
public class ShortSearchActivity extends BaseActivity implements View.OnClickListener,
        MyTabActivity.TabDispatcher, BannerView.BannerListener, LocationTask.LocationCallback {
    /**
     * Request codes go to the parent's startActivityForResult and come back through
     * dispatchActivityResult, where onActivityResult matches them; DLG_SCORE is the showDialog id
     * of the rating dialog.
     */
    private static final int REQUEST_CHOOSE_START = 1;
    private static final int REQUEST_CHOOSE_DEST = 2;
    private static final int REQUEST_PLAN = 4;
    private static final int REQUEST_GUIDE = 5;
    private static final int DLG_SCORE = 1;

    private TextView startText;
    private TextView destText;
    /**
     * The chosen places are validated separately from the text shown in startText and destText, so
     * a search needs both a PlaceInfo and a non-empty label on each side.
     */
    private PlaceInfo startPlace;
    private PlaceInfo destPlace;

    private View[] timeOptions;
    /**
     * Integer tag of the selected time button, copied by selectTimeOption and passed into the
     * RouteKey.
     */
    private int timeOptionValue;
    private View historyBox;
    private TextView lastHistoryText;
    private View commonPoiBox;

    private TrafficRepository dataService;
    private SharedPreferences preferences;

    /**
     * Newest TrafficPlanSet loaded in onResume; tapping lastHistoryText reopens it by its key.
     */
    private TrafficPlanSet lastPlanSet;
    /**
     * True from the moment a PlanActivity is launched until its REQUEST_PLAN result arrives;
     * preSearch, searchPlan and the history tap all return early while it is set.
     */
    private boolean planRunning;
    private BannerView bannerView;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.short_search);

        this.dataService = (TrafficRepository) dataSource.getService(TrafficRepository.class);
        this.startText = (TextView) findViewById(R.id.tvStart);
        this.startText.setOnClickListener(this);
        this.destText = (TextView) findViewById(R.id.tvDest);
        this.destText.setOnClickListener(this);

        // 默认界面
        this.startText.setText(PlaceInfo.MY_LOCATION.name);
        // The start defaults to the my-location placeholder, so the first search triggers a
        // location fix in preSearch.
        this.startPlace = PlaceInfo.MY_LOCATION;
        this.destPlace = PlaceInfo.EMPTY;

        Button searchBtn = (Button) findViewById(R.id.btnSearch);
        searchBtn.setOnClickListener(this);

        View currTime = findViewById(R.id.btnCurrTime);
        // Each time button carries its value as an Integer tag, which selectTimeOption reads back.
        currTime.setTag(Integer.valueOf(0));
        currTime.setOnClickListener(this);
        View dayTime = findViewById(R.id.btnDayTime);
        dayTime.setTag(Integer.valueOf(4096));
        dayTime.setOnClickListener(this);
        View nightTime = findViewById(R.id.btnNightTime);
        nightTime.setTag(Integer.valueOf(8192));
        nightTime.setOnClickListener(this);
        this.timeOptions = new View[]{currTime, dayTime, nightTime};
        // Preselecting the day button makes timeOptionValue 4096 before any click.
        selectTimeOption(dayTime);

        this.historyBox = findViewById(R.id.boxHistory);
        this.lastHistoryText = (TextView) findViewById(R.id.tvLastHistory);
        this.lastHistoryText.setOnClickListener(this);
        View moreHistoryBtn = findViewById(R.id.btnMoreHistory);
        moreHistoryBtn.setOnClickListener(this);

        this.commonPoiBox = findViewById(R.id.boxBannerCommonPoi);
        this.commonPoiBox.setOnClickListener(this);

        this.preferences = getSystemPreferences();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The "start" extra replaces only the start place and its label; the destination is left
        // as it was.
        this.startPlace = (PlaceInfo) intent.getSerializableExtra("start");
        this.startText.setText(startPlace.name);
    }

    /**
     * Marks only the given view as selected among the three time buttons and copies its tag into
     * timeOptionValue; the view's tag must be an Integer.
     */
    private void selectTimeOption(View view) {
        for (View v : timeOptions) {
            v.setSelected(v.equals(view));
        }

        timeOptionValue = ((Integer) view.getTag()).intValue();
    }

    /**
     * 监听用户点击
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // These checks repeat the ones in preSearch but show a toast for each failure. The
            // comparison is on displayed text, so two different PlaceInfo objects showing the same
            // label are still rejected.
            case R.id.btnSearch: {
                String startName = startText.getText().toString();
                if (null == this.startPlace || CodecUtil.isNullOrEmpty(startName)) {
                    Toast.makeText(this, "出发地呢？", Toast.LENGTH_SHORT).show();
                    return;
                }

                String destName = destText.getText().toString();
                if (null == this.destPlace || CodecUtil.isNullOrEmpty(destName)) {
                    Toast.makeText(this, "目的地呢？", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (destName.equals(startName)) {
                    Toast.makeText(this, "你输入的出发地和目的地相同", Toast.LENGTH_SHORT).show();
                    return;
                }

                preSearch();
                break;
            }

            case R.id.tvLastHistory: {
                // Reopens the stored plan by passing its key under "unite_id" instead of a new
                // RouteKey under "object", and sets planRunning like searchPlan does.
                if (!planRunning) {
                    planRunning = true;
                    StatLogger.onEvent(this, "LAST_PLAN", null);
                    // Launched through the parent tab activity, so the result reaches this screen
                    // via dispatchActivityResult.
                    getParent().startActivityForResult(
                            new Intent(this, PlanActivity.class).putExtra("unite_id", lastPlanSet.getKey()), REQUEST_PLAN);
                }
                break;
            }

            case R.id.btnMoreHistory: {
                Intent intent = new Intent(this, HistoryActivity.class);
                intent.putExtra("index", 0);
                startActivity(intent);
                break;
            }

            case R.id.tvStart: {
                Intent intent = new Intent(this, PoiInputActivity.class);
                // The first of the session's last cities is used as the search city, and the
                // current name prefills the input.
                intent.putExtra("city", userSession.getLastCities()[0]);
                intent.putExtra("object", startPlace.name);
                intent.putExtra("message", "请输入出发地");
                getParent().startActivityForResult(intent, REQUEST_CHOOSE_START);
                break;
            }

            case R.id.tvDest: {
                Intent intent = new Intent(this, PoiInputActivity.class);
                intent.putExtra("city", userSession.getLastCities()[0]);
                intent.putExtra("object", destPlace.name);
                intent.putExtra("message", "请输入目的地");
                getParent().startActivityForResult(intent, REQUEST_CHOOSE_DEST);
                break;
            }

            // Choosing a time option re-runs the search at once; preSearch silently returns if the
            // places are incomplete.
            case R.id.btnCurrTime:
            case R.id.btnDayTime:
            case R.id.btnNightTime:
                selectTimeOption(view);
                preSearch();
                break;

            case R.id.boxBannerCommonPoi:
                startActivity(new Intent(this, CommonPoiActivity.class));
                break;
        }
    }

    /**
     * 定位完成
     */
    @Override
    public void onFoundLocation(LocationFix location) {
        // A null fix leaves planRunning untouched, so the user can retry the search.
        if (null == location) {
            Toast.makeText(this, "定位失败", Toast.LENGTH_LONG).show();
            return;
        }

        // The accuracy is truncated to an int for the point.
        AccuratePoint point = AccuratePoint.create(
                location.longitude, location.latitude, (int) location.accuracy);

        // Only a place named "我的位置" receives the fix; the point's string becomes its label, which
        // searchPlan uses as the route keyword. If both ends use that name, both get the same
        // point.
        if ("我的位置".equals(this.startPlace.name)) {
            this.startPlace = new PlaceInfo(this.startPlace.name, point.toString(), this.startPlace.fullName, this.startPlace.city);
        }

        if ("我的位置".equals(this.destPlace.name)) {
            this.destPlace = new PlaceInfo(this.destPlace.name, point.toString(), this.destPlace.fullName, this.destPlace.city);
        }

        searchPlan();
    }

    /**
     * 规划前进行验证
     */
    private void preSearch() {
        // Order matters: home is resolved first, then location. The location step ends
        // asynchronously in onFoundLocation, so it must return instead of falling through to
        // searchPlan.
        if (planRunning) {
            return;
        }

        // 验证
        String startName = startText.getText().toString();
        String destName = destText.getText().toString();

        if (null == this.startPlace || null == this.destPlace || CodecUtil.isNullOrEmpty(startName) || CodecUtil.isNullOrEmpty(destName)) {
            return;
        }

        if (startName.equals(destName)) {
            return;
        }

        // 如果涉及到家里，就需要判断家的设置
        if (PlaceInfo.isMyHome(this.startPlace) || PlaceInfo.isMyHome(this.destPlace)) {
            // Loads the whole Poi table as one page by setting the page size to Integer.MAX_VALUE
            // and requesting page 1, then scans it for the first Poi displayed as "我的家".
            PagedIterator iter = dataService.tableFor(Poi.class);
            iter.setPageSize(Integer.MAX_VALUE);
            iter.hasPage(1);
            boolean found = false;
            while (iter.hasNext()) {
                Poi poi = (Poi) iter.next();
                if ("我的家".equals(poi.getDisplayName())) {
                    // When both ends are home, only the start is replaced in this pass.
                    if (PlaceInfo.isMyHome(this.startPlace)) {
                        this.startPlace = new PlaceInfo(poi, false);
                    } else {
                        this.destPlace = new PlaceInfo(poi, false);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                // Id 4098 is not DLG_SCORE, so onCreateDialog hands it to the base class; the
                // search stops here.
                showDialog(4098);
                return;
            }
        }

        // 如果涉及到我的位置，就需要定位
        if (PlaceInfo.isMyLocation(this.startPlace) || PlaceInfo.isMyLocation(this.destPlace)) {
            // The fix is high-accuracy with a duration of 10 and a progress dialog; the result
            // arrives in onFoundLocation.
            LocationTask task = new LocationTask(getZuocheApplication().getLocationProvider(), this);
            task.requireHighAccuracy();
            task.setDuration(10);
            task.setupDialog(getDailogToken(), "正在定位...");
            task.execute();
            return;
        }

        searchPlan();
    }

    /**
     * 发起规划
     */
    private void searchPlan() {
        if (null == this.startPlace || null == this.destPlace) {
            return;
        }

        if (planRunning) {
            return;
        }
        // Set before launching; only the REQUEST_PLAN branch of onActivityResult clears it again.
        planRunning = true;

        String city = userSession.getLastCities()[0];
        // 只有名称、没有具体关键字的地点，补上城市名
        if (-1 == this.startPlace.label.indexOf(" ") && this.startPlace.name.equals(this.startPlace.label)) {
            this.startPlace = new PlaceInfo(this.startPlace.name,
                    city + this.startPlace.name, this.startPlace.fullName,
                    this.startPlace.city);
        }

        if (-1 == this.destPlace.label.indexOf(" ") && this.destPlace.name.equals(this.destPlace.label)) {
            this.destPlace = new PlaceInfo(this.destPlace.name,
                    city + this.destPlace.name, this.destPlace.fullName,
                    this.destPlace.city);
        }

        RouteKey thisKey = new RouteKey(this.startPlace.name, this.destPlace.name
                , this.startPlace.label, this.destPlace.label
                , timeOptionValue, this.startPlace.fullName, this.destPlace.fullName);

        // The RouteKey travels as the "object" extra; PlanActivity is started through the parent
        // so its result returns via dispatchActivityResult.
        getParent().startActivityForResult(new Intent(this, PlanActivity.class).putExtra("object", thisKey), REQUEST_PLAN);
    }

    /**
     * 每次 Activity 被激活时，显示 Banner 并加载最近的查询历史到界面中
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The banner view is created once, with 6 and this screen as listener, and is shown again
        // on every resume.
        if (null == this.bannerView) {
            this.bannerView = new BannerView(this, 6, this);
        }
        this.bannerView.show();

        // listAll is asked for one item, and its first element is taken as the latest plan set;
        // with none, the history box is hidden.
        List list = dataService.listAll(TrafficPlanSet.class, 1);
        if (list.size() > 0) {
            this.lastPlanSet = (TrafficPlanSet) list.get(0);
            this.historyBox.setVisibility(View.VISIBLE);
            this.lastHistoryText.setText(this.lastPlanSet.getSubject());

            // The guide appears only when history exists and "guide_around" is still true (default
            // true); its REQUEST_GUIDE result writes false.
            if (preferences.getBoolean("guide_around", true)) {
                Intent intent = new Intent(this, GuideActivity.class);
                intent.putExtra("object", R.drawable.guide_around_bg);
                getParent().startActivityForResult(intent, REQUEST_GUIDE);
            }

        } else {
            this.historyBox.setVisibility(View.GONE);
        }
    }

    /**
     * 没有找到 Banner
     */
    @Override
    public void onBannerNoFound() {
        // The common-POI box shows only when no banner is available and no Poi is saved;
        // onBannerClosed repeats the same test.
        if (dataService.tableFor(Poi.class).getCount() <= 0) {
            this.commonPoiBox.setVisibility(View.VISIBLE);
        } else {
            this.commonPoiBox.setVisibility(View.GONE);
        }
    }

    /**
     * Banner 已显示
     */
    @Override
    public void onBannerShowed() {
        this.commonPoiBox.setVisibility(View.GONE);
    }

    /**
     * Banner 已关闭
     */
    @Override
    public void onBannerClosed() {
        if (dataService.tableFor(Poi.class).getCount() <= 0) {
            this.commonPoiBox.setVisibility(View.VISIBLE);
        } else {
            this.commonPoiBox.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * TabDispatcher 方法
     */
    @Override
    public void dispatchNewIntent(Intent intent) {
        // Both dispatch methods let the parent tab feed new intents and results into this screen's
        // own handlers.
        onNewIntent(intent);
    }

    /**
     * TabDispatcher 方法
     */
    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 处理子界面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (REQUEST_CHOOSE_START == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                PlaceInfo place = (PlaceInfo) intent.getSerializableExtra("object");
                this.startPlace = place;
                // A returned name containing a space is shown as is and also copied into the
                // label, so searchPlan will not prefix the city. Otherwise the display is "city
                // name", for example city "C" and name "X" give "C X", or just the name when the
                // city is empty.
                if (-1 != place.name.indexOf(" ")) {
                    this.startText.setText(place.name);
                    this.startPlace.label = place.name;
                } else {
                    this.startText.setText((CodecUtil.isNullOrEmpty(place.city) ? "" : place.city + " ") + place.name);
                }
            }

        } else if (REQUEST_CHOOSE_DEST == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                PlaceInfo place = (PlaceInfo) intent.getSerializableExtra("object");
                this.destPlace = place;
                if (-1 != place.name.indexOf(" ")) {
                    this.destText.setText(place.name);
                    this.destPlace.label = place.name;
                } else {
                    this.destText.setText((CodecUtil.isNullOrEmpty(place.city) ? "" : place.city + " ") + place.name);
                }
            }

        } else if (REQUEST_PLAN == requestCode) {
            // Cleared whatever the result code, so a cancelled plan also re-enables searching.
            this.planRunning = false;

            // 检查用户的引导打分是否需要继续
            int planSuccessForScore = preferences.getInt("plan_success_for_score", 0);
            if (planSuccessForScore >= 3) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("plan_success_for_score", -1);
                editor.commit();
                showDialog(DLG_SCORE);
            }

        } else if (REQUEST_GUIDE == requestCode) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("guide_around", false);
            editor.commit();

        } else {
            // Unknown request codes go to the base class.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * 打分对话框
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        // The rating dialog cannot be dismissed by an outside touch; its positive button is
        // handled by ShortSearchScoreListener and its negative button just closes. Other ids, such
        // as 4098, are built by the base class.
        Dialog dialog = null;
        if (DLG_SCORE == id) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getDailogToken());
            builder.setTitle("请帮我们打个分");
            builder.setMessage("畅行宝的发展离不开你的支持！你的好评，将成为我们持续改进的源源动力！");
            builder.setPositiveButton("前往打分", new ShortSearchScoreListener(this));
            builder.setNegativeButton("取消", null);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Back presses go to the hosting tab activity rather than finishing this screen.
     */
    @Override
    public void onBackPressed() {
        // 交给所在的 Tab 界面处理
        getParent().onBackPressed();
    }

}
