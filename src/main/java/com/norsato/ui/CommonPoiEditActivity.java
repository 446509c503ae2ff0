/*
 * Lets the user pick a place to save as a common place, either by choosing a point on the map
 * screen or by searching place names in the city shown on the city button. The list starts with a
 * placeholder row that opens CommonPoiMapActivity, and search results follow it. Typing feeds a
 * background polling task that looks up "city keyword" and shows results only for the newest
 * keyword, while the search button runs a one-off lookup. Picking a row, or getting a map result,
 * leads to the nickname dialog, or straight to onSelectedPoi when a fixed name was passed in.
 * onSelectedPoi saves the place and returns its display name to the caller as "reference".
 */
package com.norsato.ui;

import com.norsato.util.StringUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.geo.AccuratePoint;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.traffic.PlaceKey;
import com.norsato.traffic.Poi;
import com.norsato.traffic.TrafficRepository;
import com.norsato.traffic.service2.RouteService;
import com.norsato.ui.app.LoadingTask;

import app.value.QualifiedName;

import java.util.ArrayList;
import java.util.List;

// 选择常用地点：地图选址或按名称搜索
public class CommonPoiEditActivity extends BaseActivity implements TextWatcher, OnClickListener, OnItemClickListener {

    /**
     * Place built from the map screen's result; once set, it stands in for the placeholder at
     * index 0 in onSelectedPoi and onPrepareDialog.
     */
    private Poi mapPoi;
    /**
     * Place being edited, loaded from "unite_id"; while it is set, the duplicate-nickname scan is
     * skipped, and if a different place is saved, this one's alias is reset.
     */
    private Poi existingPoi;
    /**
     * Backing list read directly by PoiAdapter: index 0 is the placeholder, and later entries are
     * search results.
     */
    private ArrayList poiList = null;
    private KeywordSearchTask keywordSearchTask;

    private ListView poiListView;
    private EditText nameInput;
    private EditText nicknameInput;
    private LayoutInflater layoutInflater;
    private Button searchButton;
    private Button cityButton;

    /**
     * Latest "city keyword" string handed to the polling task; onProgressUpdate drops results
     * whose key differs from it, so only the newest search is shown.
     */
    private String keyword;
    private TrafficRepository dataSource;

    /**
     * Row 0 that shows the map caption; being static, it is rebuilt on every onCreate.
     */
    private static Poi placeholderPoi;
    /**
     * Position picked in the list, or 0 after a map result; -1 means nothing is picked yet, which
     * keeps the nickname dialog and onSelectedPoi from acting.
     */
    private int selectedIndex = -1;
    /**
     * Fixed nickname from the caller or from the edited place; when it is non-empty, a selection
     * is saved under it without asking for a nickname.
     */
    String objectExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataSource = (TrafficRepository) getDataSource().getService(TrafficRepository.class);
        Intent intent = getIntent();
        QualifiedName uniteId = (QualifiedName) intent.getSerializableExtra("unite_id");
        // When a stored place is being edited, its display name becomes the fixed nickname, so
        // selections save without the dialog.
        if (uniteId != null) {
            existingPoi = (Poi) getDataSource().getEntityById(uniteId);
            objectExtra = existingPoi.getDisplayName();
        } else {
            objectExtra = intent.getStringExtra("object");
        }

        setContentView(R.layout.common_poi_edit);
        initHeader("选择地点", true);

        placeholderPoi = new Poi(null, "");
        placeholderPoi.setName("使用地图选址");
        poiList = new ArrayList(1);
        poiList.add(placeholderPoi);

        poiListView = (ListView) findViewById(R.id.lvPoi);
        poiListView.setAdapter(new PoiAdapter());
        poiListView.setOnItemClickListener(this);

        searchButton = (Button) findViewById(R.id.btnSearch);
        searchButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.txtName);
        nameInput.addTextChangedListener(this);
        layoutInflater = getLayoutInflater();

        cityButton = (Button) findViewById(R.id.btnChangeCity);
        // The first configured city is the default. It prefixes every keyword and city search.
        // Without one (a new user), the city the app is in, as the city tab takes it: the located
        // city, else 北京.
        String[] cities = userSession.getRecentCityNames();
        com.norsato.geo.Place located = userSession.getLocatedCity();
        cityButton.setText(cities.length > 0 ? cities[0] : located != null && located.isVisible() ? located.getName() : "北京");
        cityButton.setOnClickListener(this);

        // The caller's "message" becomes the name field's hint and is passed on to the map screen
        // through toPoiEditMap.
        String message = intent.getStringExtra("message");
        if (message != null) {
            nameInput.setHint(message);
        }
    }

    /**
     * The search button runs a one-off lookup in the shown city, the dialog's OK validates the
     * nickname through CommonPoiActivity.checkPoiNickname and either toasts its error or saves,
     * and the city button opens the picker whose result arrives in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnSearch:
            String name = nameInput.getText().toString();
            if (!TextUtils.isEmpty(name)) {
                new CitySearchTask(cityButton.getText().toString(), name).execute();
            }
            break;
        case R.id.btnOk:
            // nicknameInput exists only once the edit dialog has been created, and this OK button
            // lives in that dialog.
            String nickname = nicknameInput.getText().toString().trim();
            String errorNickname = CommonPoiActivity.checkPoiNickname(nickname);
            if (errorNickname != null) {
                Toast.makeText(this, errorNickname, Toast.LENGTH_LONG).show();
            } else {
                onSelectedPoi(nickname);
            }
            break;
        case R.id.btnChangeCity:
            Intent intent = new Intent(this, CityVisiblesActivity.class);
            startActivityForResult(intent, REQUEST_ID_CITY);
            break;
        }
    }

    /**
     * Passes on the fixed nickname, the hint and the edited place's key, so the map screen can
     * open on the current point; its result returns under REQUEST_ID_MAP.
     */
    private void toPoiEditMap() {
        Intent intent = new Intent(this, CommonPoiMapActivity.class);
        intent.putExtra("object", objectExtra);
        intent.putExtra("message", nameInput.getHint());
        if (null != existingPoi)
            intent.putExtra("unite_id", existingPoi.getKey());
        startActivityForResult(intent, REQUEST_ID_MAP);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        this.selectedIndex = position;
        // Position 0 is the placeholder and goes to the map, while other rows are search results
        // that are named through the dialog or by the fixed nickname.
        if (position == 0) {
            toPoiEditMap();
        } else {
            if (TextUtils.isEmpty(objectExtra))
                showDialog(DIALOG_ID_EDIT);
            else
                onSelectedPoi(objectExtra);
        }
    }

    /**
     * Saves the chosen place under the nickname. For a new entry, it first reads every stored Poi
     * (takeItems with -1) and stops with a toast if one already has this display name. A missing
     * custom name becomes "city  name", or just the name when the city is empty or 全国; for
     * example, city 上海 and name 人民广场 give "上海  人民广场".
     */
    protected void onSelectedPoi(String nickname) {
        if (selectedIndex >= 0 && selectedIndex < poiList.size()) {
            if (null == existingPoi) {
                List list = AbstractPagedIterator.takeItems(dataSource.tableFor(Poi.class), -1);
                if (null != list && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        Poi tmp = (Poi) list.get(i);
                        if (null != tmp && 0 == tmp.getDisplayName().compareTo(nickname)) {
                            Toast.makeText(this, "已存在\"" + nickname + "\"啦，用别的名字吧~", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
            }
            Poi poi = (Poi) poiList.get(selectedIndex);
            if (selectedIndex == 0 && mapPoi != null)
                poi = mapPoi;
            if (TextUtils.isEmpty(poi.getCustomName())) {
                if (TextUtils.isEmpty(poi.getCity()) || "全国".equals(poi.getCity()))
                    poi.setCustomName(poi.getName());
                else
                    poi.setCustomName(poi.getCity() + "  " + poi.getName());
            }
            poi.setAlias(nickname);
            poi.markCreated();
            poi.flush();
            // When a different place replaces the edited one, the old place's alias goes back to
            // its plain name and its created mark is cleared.
            if (null != existingPoi && !poi.getKey().getId().equals(existingPoi.getKey().getId())) {
                existingPoi.setAlias(existingPoi.getName());
                existingPoi.clearCreated();
                existingPoi.flush();
            }

            // The caller reads the saved place's display name under "reference".
            Intent intent = new Intent();
            intent.putExtra("reference", poi.getDisplayName());
            setResult(RESULT_OK, intent);

            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // The nickname dialog is built only after a row is chosen; its OK button reaches onClick.
        // The confirm dialog asks before overwriting a place already stored at the same point, and
        // "是" is handled by PoiConfirmListener.
        if ((DIALOG_ID_EDIT == id) && (-1 != selectedIndex)) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.common_poi_nickname_dialog);
            nicknameInput = (EditText) dialog.findViewById(R.id.txtNickname);
            dialog.findViewById(R.id.btnOk).setOnClickListener(this);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else if (DIALOG_ID_POI_CONFIRM == id) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_alert).setMessage("您已添加了相同的地理位置作为常用地点，继续操作将覆盖旧的数据，是否继续？")
                    .setPositiveButton("是", new PoiConfirmListener(this));
            ab.setNegativeButton("否", null);
            dialog = ab.create();
        } else {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // Each time the nickname dialog opens, it is prefilled with the chosen place's name and
        // fully selected, so typing replaces it.
        if ((DIALOG_ID_EDIT == id) && (-1 != selectedIndex) && (selectedIndex >= 0 && selectedIndex < poiList.size())) {
            Poi poi = (Poi) poiList.get(selectedIndex);
            if (selectedIndex == 0 && mapPoi != null)
                poi = mapPoi;
            nicknameInput.setText(poi.getName());
            nicknameInput.selectAll();
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * One-off search run through LoadingTask with a progress text. doInBackground returns true
     * whenever findPlaces gives a non-null list, and onSuccess rebuilds the list with the
     * placeholder first and toasts when nothing matched.
     */
    private final class CitySearchTask extends LoadingTask<Void, Void> {

        private String city;
        private String name;
        private List results;

        public CitySearchTask(String city, String name) {
            super(CommonPoiEditActivity.this, "查询中...");
            this.city = city;
            this.name = name;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            results = dataSource.findPlaces(new PlaceKey(city, name, 0));
            return null != results ? true : false;
        }

        @Override
        public void onSuccess() {
            poiList.clear();
            // Room for every result plus the placeholder row.
            poiList.ensureCapacity(results.size() + 1);
            poiList.add(0, placeholderPoi);
            poiList.addAll(results);
            ((PoiAdapter) poiListView.getAdapter()).notifyDataSetChanged();
            if (results.size() <= 0) {
                Toast.makeText(CommonPoiEditActivity.this, "找不到：" + city + " " + name, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pairs a result list with the keyword it answers, so the UI thread can discard answers to
     * older keywords.
     */
    private final class SearchResultHolder {
        final String key;
        final List results;

        public SearchResultHolder(String key, List results) {
            this.key = key;
            this.results = results;
        }
    }

    // 后台轮询最新输入的关键字并查询匹配地点，直到 stop() 被调用
    private final class KeywordSearchTask extends AsyncTask<Void, SearchResultHolder, Void> {

        /**
         * Newest keyword not yet searched, written by setKeyWord and taken under the same lock;
         * keystrokes overwritten before the loop reads them are never searched.
         */
        private String pendingKeyword;
        private volatile boolean stopped;

        /**
         * Takes and clears the pending keyword, or sleeps 300 ms and polls again when there is
         * none. The key is built as "city keyword" in afterTextChanged, so it is split at the
         * first space; for example, "北京 西单" gives city "北京" and name "西单".
         */
        protected final Void doInBackground(Void... params) {
            while (!stopped) {
                String key;
                synchronized (this) {
                    key = pendingKeyword;
                    pendingKeyword = null;
                }
                if (TextUtils.isEmpty(key)) {
                    SystemClock.sleep(300);
                    continue;
                }
                int blank = key.indexOf(' ');
                List list = dataSource.findPlaces(new PlaceKey(key.substring(0, blank), key.substring(blank + 1), 0));
                publishProgress(new SearchResultHolder(key, list));
                // Checking again after the search avoids starting another round once onDestroy has
                // stopped the task.
                if (stopped) {
                    break;
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread. Results are dropped after destroy, when StringUtils.isEmpty
         * reports them empty, or when the user has typed since. An empty answer therefore leaves
         * the current list in place, unlike CitySearchTask, which clears it.
         */
        protected final void onProgressUpdate(SearchResultHolder... values) {
            SearchResultHolder holder = values[0];
            if (isDestroyed()) {
                return;
            }
            if (StringUtils.isEmpty(holder.results)) {
                return;
            }
            if (!holder.key.equals(keyword)) {
                return;
            }
            poiList.clear();
            poiList.add(placeholderPoi);
            poiList.addAll(holder.results);
            ((PoiAdapter) poiListView.getAdapter()).notifyDataSetChanged();
        }

        final synchronized void setKeyWord(String keyword) {
            pendingKeyword = keyword;
        }

        final void stop() {
            stopped = true;
        }
    }

    /**
     * Reads poiList live, so every change to the list is followed by notifyDataSetChanged.
     */
    private final class PoiAdapter extends BaseAdapter {
        @Override
        public final int getCount() {
            return poiList.size();
        }

        @Override
        public final Poi getItem(int position) {
            return (Poi) poiList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep their PoiViewHolder in the view tag. The second line shows the custom
         * name and is hidden when that is empty, so a reused row does not keep an older value.
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            PoiViewHolder holder;
            View resultView;
            if (convertView == null) {
                holder = new PoiViewHolder();
                resultView = layoutInflater.inflate(R.layout.poi_match_item, parent, false);
                holder.nameView = (TextView) resultView.findViewById(R.id.tvName);
                holder.contentView = (TextView) resultView.findViewById(R.id.tvContent);
                resultView.setTag(holder);
            } else {
                holder = (PoiViewHolder) convertView.getTag();
                resultView = convertView;
            }

            Poi poi = getItem(position);
            holder.nameView.setText(poi.getName());
            String content = poi.getCustomName();
            if (TextUtils.isEmpty(content)) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setText(content);
                holder.contentView.setVisibility(View.VISIBLE);
            }

            return resultView;
        }
    }

    private final class PoiViewHolder {
        TextView nameView;
        TextView contentView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int before, int start, int count) {
    }

    /**
     * Starts the polling task on the first non-empty text, using the thread pool executor so its
     * endless loop does not hold up other AsyncTasks. Clearing the field sends nothing, so the
     * last results stay.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String k = s.toString();
        if (!TextUtils.isEmpty(k)) {
            if (null == keywordSearchTask) {
                keywordSearchTask = new KeywordSearchTask();
                keywordSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            keyword = cityButton.getText().toString() + " " + k;
            keywordSearchTask.setKeyWord(keyword);
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping lets the polling loop end after its current search.
        super.onDestroy();
        poiList.clear();
        existingPoi = null;
        if (null != keywordSearchTask)
            keywordSearchTask.stop();
    }

    private final static int REQUEST_ID_MAP = 1;
    private final static int REQUEST_ID_CITY = 2;
    final static int DIALOG_ID_EDIT = 1;
    private final static int DIALOG_ID_POI_CONFIRM = 2;

    /**
     * A map result looks up a stored place at the point, or creates a new one, then copies in the
     * caption, city, name and point. A place with a record date is already stored, so the
     * overwrite prompt comes first; otherwise it follows the same path as a list selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (REQUEST_ID_MAP == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                AccuratePoint geo = (AccuratePoint) intent.getSerializableExtra("object");
                if (null == geo) {
                    Toast.makeText(CommonPoiEditActivity.this, "数据丢失，请重新选择地图位置，或稍后再试", Toast.LENGTH_LONG).show();
                } else {
                    mapPoi = dataSource.findPoi(geo);
                    if (mapPoi == null) {
                        // A new place: the store gives it an id.
                        mapPoi = new Poi((RouteService) dataSource, "");
                    }
                    String caption = (String) intent.getSerializableExtra("caption");
                    String city = (String) intent.getSerializableExtra("city");
                    String poiName = (String) intent.getSerializableExtra("poi_name");
                    mapPoi.setCustomName(caption);
                    mapPoi.setCity(city);
                    mapPoi.setName(poiName);
                    mapPoi.setGeoPosition(geo);
                    selectedIndex = 0;
                    if (mapPoi.getRecordDate() != null) {
                        showDialog(DIALOG_ID_POI_CONFIRM);
                    } else {
                        if (TextUtils.isEmpty(objectExtra))
                            showDialog(DIALOG_ID_EDIT);
                        else
                            onSelectedPoi(objectExtra);
                    }
                }
            }
        } else if (REQUEST_ID_CITY == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                // The city picker returns the name under "object"; later keyword and city searches
                // use it as their prefix.
                String strCity = intent.getStringExtra("object");
                cityButton.setText(strCity);
            }
        }
    }
}
