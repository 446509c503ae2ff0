/*
 * Lets the user pick a departure or destination station from an alphabetically indexed list, from
 * a suggestion list in a search panel, by typing free text, or by taking the last located city.
 * The `is_start` extra picks the mode once in onCreate. Departure mode builds its list from city
 * groups and their stations; destination mode builds it from a flat station list. Both modes add
 * past bookings under a history section and feed the side bar index. Every pick ends in
 * finishWithStation, which saves it as a booking record and returns a NameValue to the caller.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.sortlist.CityAdapter;
import com.norsato.ui.myview.sortlist.CityItem;
import com.norsato.ui.myview.sortlist.PinyinComparator;
import com.norsato.ui.myview.sortlist.PinyinHelper;
import com.norsato.ui.myview.sortlist.SideBar;
import com.norsato.ui.myview.sortlist.SortAdapter;
import com.norsato.zuoche.booking.vo.BookingModel;
import com.norsato.zuoche.fqa.internal.FqaRepository;
import com.norsato.zuoche.system.Area;
import com.norsato.zuoche.system.City;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.model.NameValue;
import com.norsato.zuoche.ui.base.BaseActivity;
import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;
import com.norsato.util.StringUtils;
import geo.CityEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

// 车站选择
public class StationChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
  private View headerView9;
  private ImageView backButton11;
  private TextView confirmButton;
  ClearEditText searchEdit;
  private ImageButton dialogImage;
  private View locateView;
  private TextView cityTitle;
  /**
   * Last located city from the system manager; it is shown as the title and returned by the locate
   * view, and when empty the locate view only shows a failure toast.
   */
  private String locatedCity;
  private TextView dialogText;
  /**
   * Section name for booking-history items; it is also put first in the side bar letters whenever
   * history exists.
   */
  private String historyLabel = "历史";
  private String inputText;
  /**
   * Suggestion list inside the search panel; departure mode gives it historyAdapter (City or Area
   * rows), destination mode gives it stationNameAdapter (CityEntry rows).
   */
  private ListView thinkStartList;
  StationNameAdapter stationNameAdapter;
  ListView listView;
  CityAdapter stationAdapter;
  private PinyinHelper pinyinHelper;
  private SideBar sideBar;
  /**
   * Items behind the main list after sorting; positions in onItemClick index into the adapter
   * built from this list.
   */
  private List sortedItems;
  private PinyinComparator pinyinComparator;
  CityStationAdapter historyAdapter;
  private View searchPanel;
  /**
   * True for departure, false for destination; it decides which list is built, which adapters are
   * used, which worker starts and what a pick returns.
   */
  boolean isStart;
  /**
   * Background jobs started by startDataLoad: the worker in destination mode, the loader in
   * departure mode; a field is null when no job was started since the last pause.
   */
  StationQueryWorker stationQueryWorker;
  StationQueryRunnable stationLoader;
  /**
   * Set by onDestroy and onPause respectively; they are package-visible so other classes can read
   * them.
   */
  boolean destroyed5 = false;

  boolean paused = false;
  SortAdapter cityListAdapter;
  View.OnKeyListener keyListener = new StationSearchKeyListener(this);

  /**
   * Fades the search panel out, hands focus back to the main list and hides the soft keyboard;
   * onCreate calls it so the screen opens with the panel closed.
   */
  final void hideSearchPanel() {
    Animation loadAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_out);
    this.searchPanel.startAnimation(loadAnimation2);
    this.searchPanel.setVisibility(View.GONE);
    this.listView.setFocusable(true);
    this.listView.setFocusableInTouchMode(true);
    this.listView.requestFocus();
    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchEdit.getWindowToken(), 0);
  }

  /**
   * Does nothing when the panel is already visible, so repeated taps on the search box don't
   * restart the fade or reopen the keyboard.
   */
  final void showSearchPanel() {
    if (!this.searchPanel.isShown()) {
      this.searchPanel.setVisibility(View.VISIBLE);
      Animation loadAnimation2 = AnimationUtils.loadAnimation(this, R.anim.fade_in);
      this.searchPanel.startAnimation(loadAnimation2);
      this.searchEdit.setFocusable(true);
      this.searchEdit.setFocusableInTouchMode(true);
      this.searchEdit.requestFocus();
      ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.searchEdit, 0);
    }
  }

  /**
   * Starts at most one background job per mode; because onPause clears the fields, each onResume
   * starts a fresh thread.
   */
  final void startDataLoad() {
    if (this.isStart) {
      if (this.stationLoader == null) {
        this.stationLoader = new StationQueryRunnable(this, null);
        new Thread(this.stationLoader).start();
        return;
      }
      return;
    }
    if (this.stationQueryWorker == null) {
      this.stationQueryWorker = new StationQueryWorker(this, null);
      new Thread(this.stationQueryWorker).start();
    }
  }

  /**
   * Back first closes an open search panel and only leaves the screen when the panel is already
   * hidden.
   */
  public void onBackPressed() {
    if (this.searchPanel.isShown()) {
      hideSearchPanel();
      return;
    }
    finish();
    exitAnimation();
  }

  public void onClick(View view) {
    if (this.confirmButton == view) {
      this.inputText = this.searchEdit.getEditableText().toString();
      // Empty input shakes the search box with a mode-specific prompt; otherwise the typed text is
      // returned as both name and value.
      if (CodecUtil.isNullOrEmpty(this.inputText)) {
        this.searchEdit.shakeWithMessage(this.isStart ? "请输入出发地" : "请输入目的地");
        return;
      }
      finishWithStation(this.inputText, this.inputText);
    } else if (this.searchPanel == view) {
      hideSearchPanel();
      return;
    } else if (this.searchEdit == view) {
      showSearchPanel();
      return;
    } else if (view == this.confirmButton) {
      String obj = this.searchEdit.getText().toString();
      if (CodecUtil.isNullOrEmpty(obj)) {
        showToast("请输入站点信息");
        return;
      }
      finishWithStation(obj, null);
    } else if (view == this.locateView) {
      // The located city is returned as both name and value, the same shape as typed text.
      if (CodecUtil.isNullOrEmpty(this.locatedCity)) {
        showToast("定位失败，请稍后再试");
        return;
      }
      finishWithStation(this.locatedCity, this.locatedCity);
    } else if (view == this.backButton11) {
      if (this.searchPanel.isShown()) {
        hideSearchPanel();
        return;
      }
      finish();
      exitAnimation();
    }
  }

  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.station_choose);
    this.locatedCity = ((CityVisibility) systemManager).getLastLocationCity();
    // A missing extra defaults to destination mode.
    this.isStart = getIntent().getBooleanExtra("is_start", false);
    this.thinkStartList = (ListView) findViewById(R.id.lv_thinkstartposi);
    this.listView = (ListView) findViewById(R.id.lv_citys);
    this.cityTitle = (TextView) findViewById(R.id.search_bus_title_city);
    this.locateView = findViewById(R.id.search_select_change_view);
    this.locateView.setOnClickListener(this);
    this.stationNameAdapter = new StationNameAdapter(this);
    this.historyAdapter = new CityStationAdapter(this);
    this.backButton11 = (ImageView) findViewById(R.id.btnSearchBackOff);
    // The suggestion list's adapter follows the mode, and onItemClick casts its rows to match.
    if (this.isStart) {
      this.thinkStartList.setAdapter(this.historyAdapter);
    } else {
      this.thinkStartList.setAdapter(this.stationNameAdapter);
    }
    this.searchPanel = findViewById(R.id.positionM);
    this.searchPanel.setOnClickListener(this);
    this.thinkStartList.setOnItemClickListener(this);
    this.backButton11.setOnClickListener(this);
    this.headerView9 = findViewById(R.id.tvSearchHeaderview);
    this.confirmButton = (TextView) findViewById(R.id.tv_SearchheadRight);
    this.confirmButton.setOnClickListener(this);
    this.confirmButton.setText("确定");
    this.searchEdit = (ClearEditText) findViewById(R.id.include_search_content);
    this.pinyinHelper = PinyinHelper.getInstance();
    this.pinyinComparator = new PinyinComparator();
    this.sideBar = (SideBar) findViewById(R.id.sidrbar);
    this.dialogText = (TextView) findViewById(R.id.dialog);
    this.dialogImage=(ImageButton) findViewById(R.id.image_dialog);
    this.sideBar.setHintText(this.dialogText);
    this.sideBar.setHintImage(this.dialogImage);
    this.sideBar.setOnTouchingLetterChangedListener(new SectionSelectListener(this));
    // An incoming station name pre-fills the search box.
    String str = CodecUtil.toString(getIntent().getStringExtra("station"));
    if (!CodecUtil.isNullOrEmpty(str)) {
      this.searchEdit.setText(str);
    }
    this.searchEdit.setOnKeyListener(this.keyListener);
    // The hint's middle word follows the mode, giving a departure hint or a destination hint.
    this.searchEdit.setHint(CacheKeyUtils.builder("输入").append(this.isStart ? "出发" : "目的").append("地 ，如 广州 东站").toString());
    this.searchEdit.loadClearDrawable();
    this.searchEdit.setFocusListener(new StationChooseFocusListener(this));
    this.searchEdit.addTextChangedListener(new StationSearchWatcher(this));
    this.headerView9.setBackgroundColor(Color.parseColor(this.themeColor));
    // Starts with the panel hidden and the keyboard closed; the touch listeners below hide the
    // keyboard again whenever either list is touched.
    hideSearchPanel();
    this.thinkStartList.setOnTouchListener(this);
    this.listView.setOnTouchListener(this);
    this.listView.setVerticalScrollBarEnabled(false);
    this.listView.setOnItemClickListener(this);
    // Departure mode: each non-null city adds one city row and then one row per non-null station
    // in it, and both kinds of row are filed under the city's initial.
    if (isStart) {
      List arrayList = new ArrayList();
      List<String> letters = new ArrayList(28);
      Iterator it = ((CityVisibility) systemManager).getCityGroups().iterator();
      while (it.hasNext()) {
        City city = (City) it.next();
        if (city != null) {
          CityItem cityItem = new CityItem();
          cityItem.setName(city.getName());
          // Falls back to converting the name when the stored pinyin is empty; the resulting
          // pinyin must be non-empty or substring(0, 1) throws.
          String pinyin = CodecUtil.isNullOrEmpty(city.getPinyin()) ? this.pinyinHelper.toPinyin(city.getName()) : city.getPinyin();
          String upperCase = pinyin.substring(0, 1).toUpperCase();
          // letters collects each distinct first character once, in the order first seen; it is
          // sorted later.
          if (-1 == letters.indexOf(upperCase)) {
            letters.add(upperCase);
          }
          // Only A–Z initials get their own section; any other first character files the row under
          // "#".
          if (upperCase.matches("[A-Z]")) {
            cityItem.setSection(upperCase.toUpperCase());
          } else {
            cityItem.setSection("#");
          }
          List stations = city.getStations();
          StringBuilder stringBuilder = new StringBuilder();
          int i;
          // Builds the city's detail text from its station names, for example stations A and B
          // give "(A , B)"; a city with no stations gets an empty detail.
          if (!StringUtils.isEmpty(stations)) {
            stringBuilder.append("(");
            for (i = 0; i < stations.size(); i++) {
              Area area = (Area) stations.get(i);
              if (area != null) {
                stringBuilder.append(area.getName());
                if (i != stations.size() - 1) {
                  stringBuilder.append(" , ");
                }
              }
            }
            stringBuilder.append(")");
          }
          cityItem.setCode(city.getCode());
          cityItem.setDetail(stringBuilder.toString());
          cityItem.setCity(true);
          arrayList.add(cityItem);
          if (!StringUtils.isEmpty(stations)) {
            for (int j = 0; j < stations.size(); j++) {
              Area station = (Area) stations.get(j);
              if (station != null) {
                CityItem stationItem = new CityItem();
                stationItem.setName(station.getName());
                // Station rows reuse the city's pinyin, not their own, so they sort under the same
                // letter as their city.
                pinyin = CodecUtil.isNullOrEmpty(city.getPinyin()) ? this.pinyinHelper.toPinyin(city.getName()) : city.getPinyin();
                upperCase = pinyin.substring(0, 1).toUpperCase();
                if (-1 == letters.indexOf(upperCase)) {
                  letters.add(upperCase);
                }
                if (upperCase.matches("[A-Z]")) {
                  stationItem.setSection(upperCase.toUpperCase());
                } else {
                  stationItem.setSection("#");
                }
                stationItem.setCode(station.getCode());
                arrayList.add(stationItem);
              }
            }
          }
        }
      }
      // Letters are sorted before the history label is inserted, so the history label always stays
      // first.
      Collections.sort(letters, new StationNameComparator(this));
      // Past bookings for this mode become rows under the history section; their code is the
      // booking's saved search value.
      List queryBookingsByMark = ((FqaRepository) this.routeManager).queryBookingsByMark(this.isStart);
      if (!StringUtils.isEmpty(queryBookingsByMark)) {
        for (int i = 0; i < queryBookingsByMark.size(); i++) {
          CityItem historyItem = new CityItem();
          historyItem.setName(((BookingModel) queryBookingsByMark.get(i)).getName());
          historyItem.setCode(((BookingModel) queryBookingsByMark.get(i)).getSearch());
          historyItem.setSection(this.historyLabel);
          arrayList.add(historyItem);
        }
        letters.add(0, this.historyLabel);
      }
      String[] strArr = letters.toArray(new String[letters.size()]);
      this.sideBar.setLetters(strArr);
      // All rows, city, station and history, are sorted together by PinyinComparator before being
      // shown.
      Collections.sort(arrayList, this.pinyinComparator);
      this.sortedItems = arrayList;
      this.stationAdapter = new CityAdapter(this, this.sortedItems);
      this.listView.setAdapter(this.stationAdapter);
    } else {

      // Destination mode: one row per non-null CityEntry with only name and section set, which is
      // why picks in this mode return the name as the value.
      List arrayList = new ArrayList();

      List<String> letters = new ArrayList(28);

      List<CityEntry> stationList = ((CityVisibility) systemManager).getStationList();

      for (int i = 0; i < stationList.size(); i++) {

        CityItem cityItem = new CityItem();

        CityEntry cityEntry = stationList.get(i);

        if (cityEntry != null) {

          cityItem.setName(cityEntry.getName());

          String pinyin = CodecUtil.isNullOrEmpty(cityEntry.getPinyin()) ? this.pinyinHelper.toPinyin(cityEntry.getName()) : cityEntry.getPinyin();

          String upperCase = pinyin.substring(0, 1).toUpperCase();

          if (-1 == letters.indexOf(upperCase)) {

            letters.add(upperCase);

          }

          if (upperCase.matches("[A-Z]")) {
            cityItem.setSection(upperCase.toUpperCase());
          } else {
            cityItem.setSection("#");
          }

          arrayList.add(cityItem);

        }

      }

      Collections.sort(letters, new StationChooseComparator(this));

      List bookingModelList = ((FqaRepository) this.routeManager).queryBookingsByMark(this.isStart);

      if (!StringUtils.isEmpty(bookingModelList)) {

        for (int i = 0; i < bookingModelList.size(); i++) {

          CityItem historyItem = new CityItem();

          historyItem.setName(((BookingModel) bookingModelList.get(i)).getName());
          historyItem.setCode(((BookingModel) bookingModelList.get(i)).getSearch());
          historyItem.setSection(this.historyLabel);

          arrayList.add(historyItem);

        }

        letters.add(0, this.historyLabel);

      }

      String[] strArr = letters.toArray(new String[letters.size()]);

      this.sideBar.setLetters(strArr);

      Collections.sort(arrayList, this.pinyinComparator);
      this.sortedItems = arrayList;
      // Destination mode shows rows through SortAdapter, so onItemClick reads from cityListAdapter
      // in this mode.
      this.cityListAdapter = new SortAdapter(this, this.sortedItems);
      this.listView.setAdapter(this.cityListAdapter);

    }

    this.locatedCity = ((CityVisibility) systemManager).getLastLocationCity();
    this.cityTitle.setText(this.locatedCity);

  }

  /**
   * Only sets the flag and clears the references; threads already running are not stopped here.
   */
  protected void onDestroy() {
    super.onDestroy();
    this.destroyed5 = true;
    if (this.stationQueryWorker != null) {
      this.stationQueryWorker = null;
    }
    if (this.stationLoader != null) {
      this.stationLoader = null;
    }
  }

  /**
   * Main-list picks return name plus code in departure mode, and the name twice in destination
   * mode, where rows carry no code.
   */
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    if (adapterView == this.listView) {
      if (this.isStart) {
        CityItem cityItem = (CityItem) this.stationAdapter.getItem(i);
        finishWithStation(cityItem.getName(), cityItem.getCode());
      } else {
        CityItem sortModel = (CityItem) this.cityListAdapter.getItem(i);
        finishWithStation(sortModel.getName(), sortModel.getName());
      }
    }
    // A suggestion pick closes the panel first; in departure mode rows may be City or Area, and
    // any other row type is ignored.
    if (adapterView == this.thinkStartList) {
      hideSearchPanel();
      String name;
      if (this.isStart) {
        Object stationModel = this.historyAdapter.list.get(i);
        if (stationModel instanceof City) {
          City city = (City) stationModel;
          name = city.getName();
          finishWithStation(name, city.getCode());
          return;
        } else if (stationModel instanceof Area) {
          Area area = (Area) stationModel;
          name = area.getName();
          finishWithStation(name, area.getCode());
          return;
        } else {
          return;
        }
      } else {
        // Destination suggestions are CityEntry rows and return their name as both name and value.
        CityEntry cityEntry = (CityEntry) this.stationNameAdapter.list.get(i);
        finishWithStation(cityEntry.getName(), cityEntry.getName());
      }
    }
  }

  /**
   * Clearing the job references lets the next onResume start new ones.
   */
  protected void onPause() {
    super.onPause();
    this.paused = true;
    if (this.stationQueryWorker != null) {
      this.stationQueryWorker = null;
    }
    if (this.stationLoader != null) {
      this.stationLoader = null;
    }
  }

  protected void onResume() {
    super.onResume();
    this.paused = false;
    startDataLoad();
  }

  @SuppressLint({"ClickableViewAccessibility"})
  public boolean onTouch(View view, MotionEvent motionEvent) {
    // Hides the keyboard on the UI thread and returns false, so the list still receives the touch
    // for scrolling and clicks, even if posting fails.
    try {
      runOnUiThread(new HideKeyboardRunnable3(this));
      return false;
    } catch (Throwable th) {
      return false;
    }
  }

  /**
   * Single exit path for every pick: records the choice as a booking and returns it to the caller
   * with RESULT_OK.
   */
  public void finishWithStation(String name, String value) {
    Intent intent = new Intent(this, MainActivity.class);
    NameValue nameValue = new NameValue();
    nameValue.setName(name);
    nameValue.setValue(value);
    // The booking is looked up by name and mode, so picking the same name again updates one record
    // instead of adding a duplicate history row.
    BookingModel bookingModel = ((FqaRepository) this.routeManager).findOrCreateBooking(name, this.isStart);
    bookingModel.setName(name);
    bookingModel.setSearch(value);
    bookingModel.updateTimestamp();
    // Saves the booking's name, search value and refreshed timestamp; onCreate reads these records
    // back as history rows.
    bookingModel.flush();
    intent.putExtra("stationModel", nameValue);
    setResult(RESULT_OK, intent);
    finish();
  }
}
