/*
 * Lets the user choose a place by keyword search, by typed input tips, or by moving to a map
 * picker. Keyword searches go to the AMap POI search and land in onPoiSearched, and tips land in
 * onGetInputtips. Both callbacks post their results to the UI thread through runnables. Tapping a
 * list item that has coordinates hands its name, address and position to PoiSaveTask2. The
 * searching flag blocks overlapping keyword searches until a callback arrives. A result from the
 * map picker (request 11) is passed straight back as this activity's result.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.ui.base.BaseActivity;
import app.common.text.util.CacheKeyUtils;
import geo.Place;
import app.cache.core.CodecUtil;

import java.util.List;
import java.util.Timer;

public class PoiSelectActivity extends BaseActivity implements Inputtips.InputtipsListener,AdapterView.OnItemClickListener,View.OnClickListener,PoiSearch.OnPoiSearchListener, View.OnTouchListener {
    Poi selectedPoi;
    PoiSuggestAdapter searchAdapter;

    TextView historyText;
    ListView resultList;
    View noResultView;
    View foundResultView;

    ClearEditText searchEditText;
    TipAdapter historyAdapter;

    private ImageView backButton5;
    private TextView searchButton;
    private View mapPickView;
    private View headerView4;

    /**
     * Set by searchPoi and cleared at the start of either search callback, whatever the result
     * code. While it stays true, further keyword searches are ignored.
     */
    private boolean searching = false;

    /**
     * Created in onCreate to show the keyboard after a delay, and cancelled in onDestroy so its
     * task cannot fire after the activity is gone.
     */
    private Timer keyboardTimer;

    View.OnKeyListener keyListener = new PoiSelectKeyListener(this);

    /**
     * Requests the first page, up to 30 items, for the keyword in the city of the last known
     * location, with an empty category string. The outcome arrives asynchronously in
     * onPoiSearched.
     */
    public void searchPoi(String keyword) {
        if (searching) return;
        searching = true;
        String city = ((CityVisibility) systemManager).getLastLocationCity();
        PoiSearch.Query query = new PoiSearch.Query(keyword, "",city);
        query.setPageSize(30);
        query.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(this,query);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the map picker started from onClick uses request code 11. Its data is forwarded
        // unchanged and this screen closes; a cancelled pick leaves the screen open.
        if(requestCode == 11 && resultCode == RESULT_OK) {//地图选点
            setResult(Activity.RESULT_OK, data);
            finish();
            exitAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        exitAnimation();
    }

    @Override
    protected void onDestroy() {
        if (keyboardTimer != null) keyboardTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v == backButton5) {
            onBackPressed();
        } else if(v == searchButton) { //keyword
            String keyword = AppUtils.toText(searchEditText.getEditableText());
            // An empty keyword opens the keyboard instead of starting a search.
            if(CodecUtil.isNullOrEmpty(keyword)) {
                searchEditText.showKeyboard();
                return;
            }
            searchPoi(keyword);
        } else if(v == mapPickView) {
            Intent intent = new Intent(PoiSelectActivity.this, PoiSelectMapActivity.class);
            // The current selection, if any, goes along as JSON under "object", which
            // PoiSelectMapActivity reads in onCreate to choose its starting point.
            if(selectedPoi != null) intent.putExtra("object", JsonNode.toJson(selectedPoi, appComponent.getEventBus().find(Poi.class)));
            startActivityForResult(intent, 11);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_select_view);
        String selectedPoiJson = getIntent().getStringExtra("object");
        // The "object" extra is optional; without it selectedPoi stays null and the field shows a
        // hint instead of a prefilled name.
        if(!CodecUtil.isNullOrEmpty(selectedPoiJson)) selectedPoi = (Poi) CacheKeyUtils.fromJson(appComponent, Poi.class, selectedPoiJson);

        backButton5 = (ImageView)findViewById(R.id.btnSearchBackOff);
        headerView4 = findViewById(R.id.tvSearchHeaderview);
        searchButton = (TextView) findViewById(R.id.tv_SearchheadRight);
        historyText = (TextView) findViewById(R.id.search_start_view_history_tv);
        searchEditText = (ClearEditText) findViewById(R.id.include_search_content);

        resultList = (ListView) findViewById(R.id.search_start_view_search_list);
        mapPickView = findViewById(R.id.poi_search_view_item); // 从地图选点

        noResultView = findViewById(R.id.search_nofound_view);
        foundResultView = findViewById(R.id.search_found_view);

        searchButton.setText("搜索");
        View[] clicks = new View[]{backButton5, searchButton, mapPickView};
        for(View view : clicks) view.setOnClickListener(this);

        resultList.setOnItemClickListener(this);

        historyAdapter = new TipAdapter(this);
        searchEditText.setOnKeyListener(keyListener);

        // 提供文字输入动力
        searchEditText.showKeyboard();
        searchEditText.loadClearDrawable();
        keyboardTimer = new Timer();
        // Runs PoiSelectKeyboardTask once, 998 ms after creation.
        keyboardTimer.schedule(new PoiSelectKeyboardTask(this), 998); // 提供输入

        headerView4.setBackgroundColor(Color.parseColor(themeColor));

        resultList.setOnTouchListener(this);

        if(selectedPoi == null) {
            searchEditText.setHint("地名、站名或门牌号");
        } else { // 有初始状态的值
            String poiName = selectedPoi.getName();
            searchEditText.setText(poiName);
            searchEditText.showKeyboard();
            // Places the cursor after the prefilled name so typing continues from it.
            searchEditText.setSelection(poiName.length());
        }

        searchAdapter =  new PoiSuggestAdapter(this); // 提示
        resultList.setAdapter(searchAdapter);
        // The watcher is attached after the prefill, so setting the initial name does not trigger
        // it.
        searchEditText.addTextChangedListener(new PoiSearchTextWatcher(this));
    }

    @Override
    public void onGetInputtips(List<Tip> tipList, int rCode) {
        // Cleared before the result code is checked, so a failed lookup does not block the next
        // search.
        searching = false;
        if(rCode == AMapException.CODE_AMAP_SUCCESS) {
            // On a non-success code the shown list is left unchanged.
            runOnUiThread(new PoiTipRunnable(this, tipList));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Items may be PoiItem or Tip objects; any other type is ignored. Both kinds become the
        // same name, address and Place bundle.
        Object obj = adapter.getAdapter().getItem(position);
        if(obj instanceof  PoiItem) {
            PoiItem item = (PoiItem)obj;
            LatLonPoint latLonPoint = item.getLatLonPoint();
            // Items without coordinates are skipped silently.
            if(latLonPoint != null) {
                double poiLat = latLonPoint.getLatitude();
                double poiLon = latLonPoint.getLongitude();
                String poiName = item.getTitle();
                String poiAddress = item.getSnippet();

                // Longitude is passed before latitude here.
                Place place = new Place(poiLon, poiLat, 9998);
                Bundle bundle = new Bundle();
                bundle.putString("name", poiName);
                bundle.putString("address", poiAddress);
                new PoiSaveTask2(this, this, bundle, place).execute(new String[0]);
            }
        } else if(obj instanceof Tip) {
            Tip cloudItem = (Tip) obj;
            if(cloudItem != null) {
                LatLonPoint latLonPoint = cloudItem.getPoint();
                if(latLonPoint != null) {
                    double poiLat = latLonPoint.getLatitude();
                    double poiLon = latLonPoint.getLongitude();
                    String poiName = cloudItem.getName();
                    String poiAddress = cloudItem.getAddress();

                    Place place = new Place(poiLon, poiLat, 9998);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", poiName);
                    bundle.putString("address", poiAddress);
                    new PoiSaveTask2(this, this, bundle, place).execute(new String[0]);
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        searching = false; // 结束
        if(rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Only successful searches update the list, but the flag above is cleared either way
            // so a retry can run.
            runOnUiThread(new PoiResultRunnable(this, poiResult)); // 计算结果
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only warns; the screen stays usable and searches are still attempted.
        if(!isNetworkAvailable(this)) {
            //无网络连接
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        try {
            // Hides the keyboard whenever the result list is touched. Any exception from posting
            // the runnable is swallowed.
            runOnUiThread(new HideKeyboardRunnable4(this));
        } catch (Throwable ignored) {}
        // Returning false leaves the touch unconsumed, so the list still scrolls and receives item
        // clicks.
        return false;
    }
}
