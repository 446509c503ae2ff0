/*
 * Hosts a trip-planning tab: it shows an editable start and destination, keeps them located and
 * themed, and opens the search, route-list and other transport screens from its buttons. A
 * location fix fills a start place in onCreate's listener, broadcasts and activity results set
 * either field, and the search button turns the two displayed texts back into places. placeCache
 * is the shared state linking them: every path that shows a place in a field also stores that
 * place under the field's trimmed text, and every lookup uses the current text. The location
 * tracker is created in onCreate, stopped in onPause and onDestroy, and restarted in onResume.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.umeng.analytics.MobclickAgent;

import com.norsato.R;
import com.norsato.zuoche.system.City;
import geo.Place;
import com.norsato.location.LocationListener;
import location.LocationResult;
import com.norsato.location.LocationService;
import app.cache.core.CodecUtil;
import com.norsato.ui.app.MyTabActivity;
import com.norsato.ui.myview.MessageDialogBuilder;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.traffic.SearchMode;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.traffic.place.TrafficPlace;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for every button registered in initTabViews and as a tab-intent
 * listener, so one onClick dispatches on which view was pressed.
 */
public class TravelActivity extends MyTabActivity implements View.OnClickListener, MyTabActivity.TabIntentListener {

    TextView startText;
    TextView endText;
    private View busView;
    private ImageView startIcon;
    private ImageView endIcon;
    private ImageView exchangeIcon;
    private View headerView;
    private View startView;
    private View destView;
    private View subwayView;
    private View historyView;
    private View stationView;
    private View searchButton;
    private View exchangeButton;
    /**
     * Hex colour string read from systemManager, reread in onResume and passed to
     * Color.parseColor, so it must stay parseable.
     */
    private String themeColor;
    private ImageButton backButton;
    private ImageButton rightButton;
    private LocationService locationTracker;
    /**
     * Assigned only in CityLoadTask.onSuccess; until that runs, the city extras sent by onClick
     * and onActivityResult paths carry null.
     */
    private String cityName;
    String cityCode;
    private TextView titleView;
    private TrafficRepository trafficService;
    /**
     * Both start at 0 and only seed the Place built in onCreate; later fixes update that Place,
     * not these fields.
     */
    double latitude = 0d;
    double longitude = 0d;
    /**
     * Holds the latest fix; its coordinates stay at 0 until updateLocation runs, which is why
     * onClick checks for positive values before sending it.
     */
    Place location;
    /**
     * Maps the trimmed text shown in a field to the TrafficPlace behind it, so a field's text
     * doubles as its lookup key.
     */
    Map placeCache = new HashMap();

    /**
     * The place built from the location fix; updateLocation reuses this one object and re-caches
     * it under its district.
     */
    TrafficPlace startPlace;

    /**
     * Set to false by the broadcast receivers once a field is filled from a broadcast instead of
     * from location.
     */
    boolean startLocated = true;
    boolean destLocated = true;// 终点的定位

    // 定位失败时提示开启定位权限
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is posted from the location listener's onFailed; showing dialog 13 here
            // keeps it on the thread that owns this handler.
            if (msg.what == 0) {
                showDialog(13);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_view);
        // The theme colour must be read before applyThemeColor, and initTabViews must run before
        // both, because those calls touch the views it looks up.
        themeColor = systemManager.getUserColor();
        initTabViews();
        setTitleText();
        applyThemeColor();
        trafficService = trafficManager;
        // Created once per activity; onPause, onResume and onDestroy all act on this same tracker.
        locationTracker = new LocationService(this);
        location = new Place(longitude, latitude, 9998);
        // Its address is the Place's string form, so updateLocation resets the address after
        // changing coordinates.
        startPlace = new TrafficPlace(location.toString(), "");
        // Stores the start field's initial text as the district; updateLocation later caches the
        // located place under that same value, so the untouched start text finds it.
        startPlace.setDistrict(CodecUtil.toString(startText.getText()).trim());
        // 注册监听函数 (running: the shared service locates in high accuracy for this screen)
        locationTracker.setLocationListener(new LocationListener() {

            @Override
            public void onLocation(LocationResult result) {
                // Passes the fix's name along, which becomes the start place's name.
                updateLocation(result.latitude, result.longitude, result.name);
            }

            @Override
            public String getKey() {
                // The key is the class's simple name, so every instance of this screen registers
                // under the same key.
                return TravelActivity.class.getSimpleName();
            }

            @Override
            public boolean isRunning() {
                // Both flags are constants, so the service always sees this listener as running
                // and never as stopped.
                return true;
            }

            @Override
            public boolean isStopped() {
                return false;
            }

            @Override
            public void onFailed() {
                // Failure is only signalled here; the dialog itself is shown by uiHandler.
                uiHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Colours the icons and header with themeColor; the search button gets a drawable only for the
     * three matching colours, otherwise it keeps its current background.
     */
    private void applyThemeColor() {

        startIcon.setBackgroundColor(Color.parseColor(themeColor));
        endIcon.setBackgroundColor(Color.parseColor(themeColor));
        exchangeIcon.setBackgroundColor(Color.parseColor(themeColor));
        // 大标题背景
        headerView.setBackgroundColor(Color.parseColor(themeColor));

        // String comparison is exact and case-sensitive, so a colour with different letter case
        // matches no branch.
        if (themeColor.equals("#55c677")) {// 绿色主题
            searchButton.setBackgroundResource(R.drawable.btn_green);

        } else if (themeColor.equals("#dd3f5e")) {// 红色主题
            searchButton.setBackgroundResource(R.drawable.btn_red);

        } else if (themeColor.equals("#3398CC")) {// 蓝色主题
            searchButton.setBackgroundResource(R.drawable.btn_blue);
        }
    }

    private void setTitleText() {
        titleView.setText("出行");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 13 comes from a location failure; dialog 14 is built here but is not requested
        // anywhere in this class.
        if (id == 13) {
            new MessageDialogBuilder(TravelActivity.this)
                    .create()
                    .setTitle("进入“定位权限”允许“坐车网”的定位请求")
                    .showTitle()
                    .showMessage()
                    .setMessage("坐车网需要开启“定位服务”和获得“定位权限”的授权才能提供准确的乘车路线，现在去打开吗？")
                    .setTitleColor("#283c4f").setMessageColor("#283c4f").showPositiveButton().showNegativeButton()
                    .setPositiveColor("#55c677").setNegativeColor("#7d8488")
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // The tracker is restarted before leaving for the system
                                    // location settings, and onResume restarts it again on return.
                                    locationTracker.restart();
                                    startActivity(new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }

                    }).show();
        } else if (id == 14) {
            new MessageDialogBuilder(TravelActivity.this)
                    .create()
                    .setTitle("请检查网络状态")
                    .showTitle()
                    .showMessage()
                    .setMessage("抱歉亲，检测到网络状态不佳，无法提供相应的查询服务，现在去检查手机网络状态吗？")
                    .setTitleColor("#283c4f").setMessageColor("#283c4f").showPositiveButton().showNegativeButton()
                    .setPositiveColor("#55c677").setNegativeColor("#7d8488")
                    .setPositiveButton("去检查", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Opens the general system settings screen; unlike the other
                                    // dialog, this button does not dismiss it.
                                    startActivity(new Intent(
                                            Settings.ACTION_SETTINGS));
                                }
                            })
                    .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }

                    }).show();
        }
        // The dialog is shown directly by the builder, and the superclass result is what this
        // method returns.
        return super.onCreateDialog(id);
    }

    // 监听起点设置的广播
    private BroadcastReceiver startReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramAnonymousContext,
                              Intent paramAnonymousIntent) {
            // The start is now set by broadcast rather than by location, and the field shows the
            // sent place's name.
            startLocated = false;
            // Guards against a broadcast arriving before the views are found.
            if (TravelActivity.this.startText != null) {

                // The text is set to the place's name, or cleared when the extra is missing.
                TravelActivity.this.startText.setText(paramAnonymousIntent
                        .getSerializableExtra("object") == null ? null
                        : ((TrafficPlace) paramAnonymousIntent.getSerializableExtra("object")).getName());
                // Caching under the displayed text keeps the field and the cache in step; a
                // missing extra changes the text but caches nothing.
                if (paramAnonymousIntent.getSerializableExtra("object") != null) {
                    placeCache.put(CodecUtil.toString(TravelActivity.this.startText.getText()).trim(),
                            (TrafficPlace) paramAnonymousIntent.getSerializableExtra("object"));
                }
            }
        }
    };

    // 监听目的地设置的广播
    private BroadcastReceiver destReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramAnonymousContext,
                              Intent paramAnonymousIntent) {
            // The destination is now set by broadcast, and the field shows the sent place's name.
            destLocated = false;
            if (TravelActivity.this.endText != null) {
                // Same handling as the start receiver but for the destination field and its own
                // flag.
                TravelActivity.this.endText.setText(paramAnonymousIntent
                        .getSerializableExtra("object") == null ? null
                        : ((TrafficPlace) paramAnonymousIntent.getSerializableExtra("object")).getName());
                if (paramAnonymousIntent.getSerializableExtra("object") != null) {
                    placeCache.put(CodecUtil.toString(TravelActivity.this.endText.getText()).trim(),
                            (TrafficPlace) paramAnonymousIntent.getSerializableExtra("object"));
                }
            }
        }
    };

    @Override
    protected void onStart() {
        // 注册监听上车地点设置成功广播
        IntentFilter paramBundle = new IntentFilter();
        // Each receiver gets its own filter and action, so start and destination broadcasts never
        // reach the wrong field.
        paramBundle.addAction("start_action");
        registerReceiver(this.startReceiver, paramBundle);

        // 注册监听下车目的地设置成功广播
        IntentFilter paramBundle1 = new IntentFilter();
        paramBundle1.addAction("dest_action");
        registerReceiver(this.destReceiver, paramBundle1);
        // Registration happens on every start, while unregistering happens only in onDestroy.
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop whenever the screen leaves the foreground; onResume starts them
        // again.
        locationTracker.stop();
    }

    // 定位成功后更新起点的坐标和名称
    private void updateLocation(double latitude, double longitude, String name) {
        // Mutates the shared Place in place, so any later intent that sends location sees these
        // coordinates.
        location.lat = latitude;
        location.lng = longitude;
        startPlace.setName(name);
        startPlace.setAddress(location.toString());
        // Re-putting under the same district replaces the previous entry, so repeated fixes keep
        // one start entry.
        placeCache.put(startPlace.getDistrict(), startPlace);
        uiHandler.sendEmptyMessage(2);
    }

    @Override
    protected void onDestroy() {
        // Both receivers were registered in onStart and are removed here before the tracker is
        // stopped.
        unregisterReceiver(this.startReceiver);
        unregisterReceiver(this.destReceiver);
        // Stops only a started tracker.
        if (locationTracker != null) {
            if (locationTracker.isStarted()) {
                locationTracker.stop();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 主题色可能已改变
        themeColor = systemManager.getUserColor();
        setTitleText();
        applyThemeColor();
        // Resumes the location updates stopped in onPause.
        if (locationTracker != null) {
            locationTracker.restart();
        }
    }

    @Override
    protected final void initTabViews() {
        // Each lookup assumes the id exists in travel_view; a missing view makes later calls on it
        // fail.
        this.searchButton = findViewById(R.id.travel_view_search);
        this.startIcon = ((ImageView) findViewById(R.id.travelview_start_icon));
        this.endIcon = ((ImageView) findViewById(R.id.travelview_end_icon));
        this.exchangeIcon = ((ImageView) findViewById(R.id.travel_view_img_exchange));
        this.startView = findViewById(R.id.travel_view_search_start);
        this.destView = findViewById(R.id.travel_view_dest);
        this.subwayView = findViewById(R.id.travel_view_subway);
        this.busView = findViewById(R.id.travel_view_bus);
        this.stationView = findViewById(R.id.travel_view_sstation);
        this.startText = ((TextView) findViewById(R.id.travelview_start_tv));
        this.endText = ( (TextView) findViewById(R.id.travelview_end_tv));
        this.historyView = findViewById(R.id.travel_view_history);
        this.exchangeButton = findViewById(R.id.travel_view_exchange);
        this.backButton = ((ImageButton) findViewById(R.id.btnBackOff));
        this.rightButton = ((ImageButton) findViewById(R.id.v_headRight));
        this.titleView = ((TextView) findViewById(R.id.tvHeaderTitle));
        this.headerView = findViewById(R.id.tvHeaderview);
        // The back button gets a listener and is then hidden, so its ScanActivity branch in
        // onClick runs only if some other code shows it again.
        setClickListeners(new View[] { this.backButton, this.rightButton });
        setClickListeners(new View[] { this.searchButton, this.startView,
                this.destView, this.subwayView, this.busView, this.stationView,
                this.historyView, this.exchangeButton });
        hideViews(new View[] { this.backButton });
    }

    /**
     * Walks the array and sets this activity as listener on each view; the loop stops when the
     * index reaches the length, so an empty array does nothing and a null element throws.
     */
    private void setClickListeners(View... paramVarArgs) {
        int i = paramVarArgs.length;
        for (int j = 0;; j++) {
            if (j >= i) {
                return;
            }
            paramVarArgs[j].setOnClickListener(this);
        }
    }

    @Override
    public final void handleIntent(Intent paramIntent) {
        // Replacing the stored intent lets later getIntent calls see the intent delivered to this
        // tab.
        setIntent(paramIntent);
    }

    @Override
    public void onClick(View paramView) {
        Intent screenIntent;
        // Start search screen: current start and destination places from the cache go along so it
        // can show both; either is null when its text has no cache entry.
        if (paramView == this.startView) {
            MobclickAgent.onEvent(this, "event_poi_input");
            String startTextStr = CodecUtil.toString(this.startText.getText()).trim();
            String endTextStr = CodecUtil.toString(this.endText.getText()).trim();
            screenIntent = new Intent(this, SearchStartActivity.class);

            TrafficPlace startVo = (TrafficPlace) placeCache
                    .get(startTextStr);
            TrafficPlace destVo = (TrafficPlace) placeCache.get(endTextStr);
            screenIntent.putExtra("startvo", startVo);
            screenIntent.putExtra("destvo", destVo);
            screenIntent.putExtra("city", cityName);
            // Location is sent only when both coordinates are positive, so the initial 0,0 Place
            // is never passed; e.g. lat 0, lng 116 sends nothing.
            if (location.lat > 0 && location.lng > 0) {
                screenIntent.putExtra("location", location);
            }
            // Request code 11 is what onActivityResult matches for start results; 12 is used for
            // the destination.
            startActivityForResult(screenIntent, 11);
        } else if (paramView == this.destView) {
            MobclickAgent.onEvent(this, "event_poi_input");
            screenIntent = new Intent(this, SearchDestActivity.class);
            String startTextStr = CodecUtil.toString(this.startText.getText()).trim();
            String endStrText = CodecUtil.toString(this.endText.getText()).trim();
            TrafficPlace destVo = (TrafficPlace) placeCache
                    .get(endStrText);
            TrafficPlace startVo = (TrafficPlace) placeCache.get(startTextStr);
            screenIntent.putExtra("destvo", destVo);
            screenIntent.putExtra("startvo", startVo);
            screenIntent.putExtra("city", cityName);
            if (location.lat > 0 && location.lng > 0) {
                screenIntent.putExtra("location", location);
            }
            startActivityForResult(screenIntent, 12);
        } else if (paramView == this.busView) {
            MobclickAgent.onEvent(this, "event_course");
            // The bus route screen receives the city and a travel flag, with the same
            // positive-coordinate rule for location.
            screenIntent = new Intent(this, SearchCourseActivity.class);
            screenIntent.putExtra("currentCity", this.cityName);
            screenIntent.putExtra("flag", "travel");
            if (location.lat > 0 && location.lng > 0) {
                screenIntent.putExtra("extra_value", location);
            }
            startActivity(screenIntent);
        } else if (paramView == this.searchButton) {
            String startStrText = CodecUtil.toString(this.startText.getText()).trim();
            String endStrText = CodecUtil.toString(this.endText.getText()).trim();
            // Texts still containing a placeholder fragment are rejected before any cache lookup.
            if (startStrText.contains("输入出发地")) {
                AppUtils.toast(this,
                        "请输入出发地", 0);
            } else if (endStrText.contains("输入目的地")) {
                AppUtils.toast(this,
                        "请输入目的地", 0);
            } else if (startStrText.equals(endStrText)) {
                AppUtils.toast(this,
                        "出发地和目的地相同了~", 0);
            } else {
                screenIntent = new Intent(this, PlanListActivity.class);
                TrafficPlace startVo = (TrafficPlace) placeCache
                        .get(startStrText);
                TrafficPlace destVo = (TrafficPlace) placeCache
                        .get(endStrText);

                // A missing start place has one recovery path: the text 我的位置 restarts location and
                // opens the start search with the destination and a search flag.
                if (startVo == null) {
                    if ("我的位置".equals(startStrText)) {
                        if (locationTracker != null) {
                            locationTracker.restart();
                        }
                        Intent intent = new Intent(this,
                                SearchStartActivity.class);
                        intent.putExtra("destvo", destVo);
                        intent.putExtra("search", "search");
                        startActivity(intent);
                    } else {
                        AppUtils.toast(this,
                                "亲，您还没输入出发地呢", 0);
                    }
                } else if (destVo == null) {
                    // The destination gets the same recovery path, passing the start place
                    // instead.
                    if ("我的位置".equals(endStrText)) {
                        Intent intent = new Intent(this,
                                SearchDestActivity.class);
                        intent.putExtra("startvo", startVo);
                        intent.putExtra("search", "search");
                        startActivity(intent);
                        if (locationTracker != null) {
                            locationTracker.restart();
                        }
                    } else {
                        AppUtils.toast(this,
                                "亲，您还没输入目的地呢", 0);
                    }
                } else {
                    // 跳转到路线列表
                    screenIntent.putExtra("START", startVo);
                    screenIntent.putExtra("DEST", destVo);
                    screenIntent.putExtra("CITY", cityName);
                    // Only a start place with a name updates history; the lookup key is its
                    // district when present, otherwise its name.
                    if (!CodecUtil.isNullOrEmpty(startVo.getName())) {
                        String key;
                        if (!CodecUtil.isNullOrEmpty(startVo.getDistrict())) {
                            key = startVo.getDistrict();
                        } else {

                            key = startVo.getName();
                        }
                        // true selects the start history record, false the destination one; a null
                        // result skips the update.
                        SearchMode searchMode = trafficService
                                .getSearchMode(true, key);
                        // A record never stored has no timestamp yet.
                        if (searchMode != null && searchMode.getTimestamp() != null) {
                            searchMode.setName(startVo.getName());
                            searchMode.setAddress(startVo.getAddress());
                            // The start record's district is set to the displayed start text, so
                            // that text is what the record shows next time.
                            searchMode.setDistrict(startStrText);

                            searchMode.setTimestamp(new Date());
                            searchMode.flush();
                        }
                    }
                    // Same history update for the destination, keyed by district or, failing that,
                    // by name.
                    if (!CodecUtil.isNullOrEmpty(destVo.getName())) {
                        String key;
                        if (!CodecUtil.isNullOrEmpty(destVo.getDistrict())) {
                            key = destVo.getDistrict();
                        } else {

                            key = destVo.getName();
                        }
                        SearchMode searchMode = trafficService
                                .getSearchMode(false, key);
                        if (searchMode != null && searchMode.getTimestamp() != null) {
                            searchMode.setName(destVo.getName());
                            searchMode.setAddress(destVo.getAddress());
                            searchMode.setTimestamp(new Date());
                            searchMode.flush();
                        }
                    }
                    // The route list opens whether or not any history record was found.
                    startActivity(screenIntent);
                }
            }
        } else if (paramView == this.exchangeButton) {
            // Swaps the two field texts; a side that still shows a placeholder becomes the other
            // side's placeholder and turns grey.
            String start = CodecUtil.toString(this.startText.getText()).trim();

            String end = CodecUtil.toString(this.endText.getText()).trim();

            // Example: start A, end 输入目的地的名称: end contains 输入, so the new start text is 输入出发地的名称
            // in grey, and the destination shows A in dark colour.
            if (end.contains("输入")) {
                end = "输入出发地的名称";
                startText.setTextColor(Color.parseColor("#c1c1c1"));
            } else {
                startText.setTextColor(Color.parseColor("#283c4f"));
            }
            if (start.contains("输入")) {
                start = "输入目的地的名称";
                endText.setTextColor(Color.parseColor("#c1c1c1"));
            } else {
                endText.setTextColor(Color.parseColor("#283c4f"));
            }
            // Only the texts are swapped; the cache entries follow because lookups use the text
            // now shown.
            this.startText.setText(end);
            this.endText.setText(start);

        } else if (paramView == this.historyView) {
            MobclickAgent.onEvent(this, "event_planset_history");
            startActivity(new Intent(this, HistorySearchActivity.class));
        } else if (paramView == this.subwayView) {
            MobclickAgent.onEvent(this, "event_metro_map");
            screenIntent = new Intent(this, SubwaySearchActivity.class);
            screenIntent.putExtra("currentCity", this.cityName);
            startActivity(screenIntent);
        } else if (paramView == this.stationView) {
            MobclickAgent.onEvent(this, "event_station");
            screenIntent = new Intent(this, SearchStationActivity.class);
            screenIntent.putExtra("currentCity", this.cityName);
            // Unlike the other screens, the station search always receives location, even at 0,0.
            screenIntent.putExtra("object", location);
            startActivity(screenIntent);
        } else if (paramView == this.backButton) {
            this.startActivity(new Intent(this, ScanActivity.class));
        } else if (paramView == this.rightButton) {
            this.startActivity(new Intent(this, UserMessageActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Every branch below takes a TrafficPlace from a different extra, shows its district or
        // else its name, greys the text when the name is empty, and caches it under the shown
        // text.
        if ((requestCode == 11) && (resultCode == 111)) {
            TrafficPlace startVo = (TrafficPlace) data.getSerializableExtra("startvo");
            if (startVo != null) {
                // Example: district X and name Y show X and cache under X; an empty district with
                // name Y shows and caches Y.
                if (!CodecUtil.isNullOrEmpty(startVo.getDistrict())) {
                    startText.setText(startVo.getDistrict());
                } else {

                    startText.setText(startVo.getName());
                }
                if (CodecUtil.isNullOrEmpty(startVo.getName())) {
                    startText.setTextColor(Color.parseColor("#c1c1c1"));
                } else {
                    startText.setTextColor(Color.parseColor("#283c4f"));
                }
                // Keying by the displayed text is what lets the search button find this place
                // again.
                placeCache.put(CodecUtil.toString(startText.getText()).trim(),
                        startVo);
            }
        } else if (requestCode == 11 && resultCode == 112) {

            TrafficPlace startVo = (TrafficPlace) data.getSerializableExtra("extra_value");
            if (startVo != null) {
                if (!CodecUtil.isNullOrEmpty(startVo.getDistrict())) {
                    startText.setText(startVo.getDistrict());
                } else {

                    startText.setText(startVo.getName());
                }
                if (CodecUtil.isNullOrEmpty(startVo.getName())) {
                    startText.setTextColor(Color.parseColor("#c1c1c1"));
                } else {
                    startText.setTextColor(Color.parseColor("#283c4f"));
                }
                placeCache.put(CodecUtil.toString(startText.getText()).trim(),
                        startVo);
            }
        } else if (requestCode == 11 && resultCode == 121) {
            // Result 121 for the start delivers the place under startMode instead of startvo.
            TrafficPlace tempMode = (TrafficPlace) data
                    .getSerializableExtra("startMode");
            if (tempMode != null) {

                if (!CodecUtil.isNullOrEmpty(tempMode.getDistrict())) {
                    startText.setText(tempMode.getDistrict());
                } else {

                    startText.setText(tempMode.getName());
                }
                if (CodecUtil.isNullOrEmpty(tempMode.getName())) {
                    startText.setTextColor(Color.parseColor("#c1c1c1"));
                } else {
                    startText.setTextColor(Color.parseColor("#283c4f"));
                }
                placeCache.put(CodecUtil.toString(startText.getText()).trim(),
                        tempMode);
            }
        } else if ((requestCode == 12) && (resultCode == 113)) {
            // Request 12 results fill the destination field; 113, 123 and 114 differ only in the
            // extra they read.
            TrafficPlace destVo = (TrafficPlace) data
                    .getSerializableExtra("destvo");
            if (destVo != null) {
                if (!CodecUtil.isNullOrEmpty(destVo.getDistrict())) {
                    endText.setText(destVo.getDistrict());
                } else {

                    endText.setText(destVo.getName());
                }
                if (CodecUtil.isNullOrEmpty(destVo.getName())) {
                    endText.setTextColor(Color.parseColor("#c1c1c1"));
                } else {
                    endText.setTextColor(Color.parseColor("#283c4f"));
                }
                placeCache.put(CodecUtil.toString(endText.getText()).trim(),
                        destVo);
            }
        } else if (requestCode == 12 && resultCode == 123) {
            TrafficPlace tempMode = (TrafficPlace) data
                    .getSerializableExtra("destMode");
            if (tempMode != null) {

                if (!CodecUtil.isNullOrEmpty(tempMode.getDistrict())) {
                    endText.setText(tempMode.getDistrict());
                } else {

                    endText.setText(tempMode.getName());
                }
                if (CodecUtil.isNullOrEmpty(tempMode.getName())) {
                    endText.setTextColor(Color.parseColor("#c1c1c1"));
                } else {
                    endText.setTextColor(Color.parseColor("#283c4f"));
                }
                placeCache.put(CodecUtil.toString(endText.getText()).trim(),
                        tempMode);
            }
        } else if ((requestCode == 12) && (resultCode == 114)) {

            TrafficPlace destVo = (TrafficPlace) data
                    .getSerializableExtra("extra_value");
            if (destVo != null) {

                if (!CodecUtil.isNullOrEmpty(destVo.getDistrict())) {
                    endText.setText(destVo.getDistrict());
                } else {

                    endText.setText(destVo.getName());
                }
                if (CodecUtil.isNullOrEmpty(destVo.getName())) {
                    endText.setTextColor(Color.parseColor("#c1c1c1"));
                } else {
                    endText.setTextColor(Color.parseColor("#283c4f"));
                }
                placeCache.put(CodecUtil.toString(endText.getText()).trim(),
                        destVo);
            }
        }
    }

    /**
     * Finds the city whose name equals the first argument and makes it the current selection.
     */
    final class CityLoadTask extends
            LoadTask {
        City city;

        @Override
        protected final Object doInBackground(Object... paramArrayOfObject) {
            // The varargs array is cast whole to String[], so the task must be started with a
            // String array.
            String cityName = ((String[]) paramArrayOfObject)[0];
            // The loop does not stop at a match, so with duplicate names the last matching city
            // wins.
            for (Object o : TravelActivity.this.systemManager.getCityGroups()) {
                if (cityName.equals(((City) o).getName())) {
                    this.city = (City) o;
                }
            }
            // Returns true only when some city matched; false when none did or the group list was
            // empty.
            if (this.city != null) {
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected final void onSuccess () {
            // Reads city without a null check, so it assumes a match was found in doInBackground.
            TravelActivity.this.cityName = this.city.getName();
            TravelActivity.this.systemManager
                    .setCurrentSelectCity(TravelActivity.this.cityName);
        }
    }

}
