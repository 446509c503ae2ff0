/*
 * Sets up an arrival reminder for one station on one course. onCreate parses the course and
 * station from JSON extras and gets the reminder record keyed by course id plus station code. It
 * then fills that record's position, names, city and group. The toggle switches voice on or off.
 * Tapping "完成" saves and enables the reminder, then sends it as JSON in a local "add_awoke"
 * broadcast. When the station has no usable point, StationPositionTask looks it up. If parsing
 * fails, awoke stays null and "完成" only closes the screen.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.Course;
import com.norsato.zuoche.traffic.Station;
import com.norsato.zuoche.traffic.data.TrafficRepository;
import com.norsato.zuoche.ui.base.BaseActivity;
import app.common.text.util.CacheKeyUtils;

@SuppressLint({"HandlerLeak"})
public class StationInCourseAwokeActivity extends BaseActivity implements View.OnClickListener {
  private TextView headRightView;

  // Null when either extra failed to parse; both click paths check it before use.
  Awoke awoke;
  private Course course;
  private TextView courseText;
  private TextView stationText;
  private ToggleButton noticeToggle;
  Station station;

  private LocalBroadcastManager broadcastManager;
  // User colour loaded in onCreate and used as the toggle's background.
  private String themeColor;

  public void onClick(View view) {

    // The voice setting is re-read from the toggle here, so the saved reminder matches the toggle
    // even without a prior toggle click.
    if (this.headRightView == view) {
      if (this.awoke != null) {
        if (this.noticeToggle.isChecked()) {
          this.awoke.enableVoice();
        } else {
          this.awoke.muteVoice();
        }
        // Applies creation, switches the reminder on and refreshes it before flush, so the saved
        // record and the broadcast JSON both show it enabled.
        this.awoke.applyCreate();
        this.awoke.openSwitch();
        this.awoke.refresh();
        this.awoke.flush();
        String json = JsonNode.toJson(this.awoke, this.appComponent.getEventBus().find(Awoke.class));
        Intent intent = new Intent();
        // Receivers registered for "add_awoke" get the serialized reminder under the "json" key.
        intent.setAction("add_awoke");
        intent.putExtra("json", json);
        this.broadcastManager.sendBroadcast(intent);
        setResult(RESULT_OK);
      }
      finish();
      exitAnimation();
    } else if (this.noticeToggle == view && this.awoke != null) {
      if (this.noticeToggle.isChecked()) {
        this.awoke.enableVoice();
      } else {
        this.awoke.muteVoice();
      }
    }
  }

  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.station_course_awoke_view);
    this.themeColor = ((CityVisibility) systemManager).getUserColor();
    setupHeader("提醒设置", true);
    this.headRightView = (TextView) findViewById(R.id.v_headRight);
    this.headRightView.setText("完成");
    this.headRightView.setOnClickListener(this);
    this.courseText = (TextView) findViewById(R.id.station_course_view_course);
    this.stationText = (TextView) findViewById(R.id.station_course_view_station);
    this.noticeToggle = (ToggleButton) findViewById(R.id.tb_notice);
    this.noticeToggle.setBackgroundColor(Color.parseColor(this.themeColor));
    this.noticeToggle.setOnClickListener(this);
    this.broadcastManager = LocalBroadcastManager.getInstance(this.app);
    Intent intent = getIntent();
    String stringExtra = intent.getStringExtra("courseJson");
    String stringExtra2 = intent.getStringExtra("stationJson");
    this.course = (Course) CacheKeyUtils.fromJson(this.appComponent, Course.class, stringExtra);
    this.station = (Station) CacheKeyUtils.fromJson(this.appComponent, Station.class, stringExtra2);
    // Without both parsed objects, nothing is bound and awoke stays null.
    if (this.course == null || this.station == null) {
      showToast("数据加载出错~");
      return;
    }
    this.courseText.setText(this.course.getName());
    this.stationText.setText(this.station.getStationCode());
    // The record key is the course id followed by the station code, for example id "12" and code
    // "A3" give "12A3".
    this.awoke = ((TrafficRepository) this.trafficService).getAwoke(this.course.getKey().getId() + this.station.getStationCode());
    this.awoke.setPosition(this.station.getPoint());
    this.awoke.setName(this.station.getStationCode());
    this.awoke.setGroupName(this.course.getName());
    this.awoke.setCity(this.station.getCity());
    this.awoke.setGroup(this.course.getKey().getId());
    // A null or invalid point triggers a background position lookup; the reminder keeps the point
    // set above.
    if (this.station.getPoint() == null || this.station.getPoint().isInvalid()) {
      new StationPositionTask(this,this).execute();
    }
  }

  protected void onResume() {
    super.onResume();
    // Shows a toast each time the screen resumes offline; nothing else changes.
    if (!isNetworkAvailable(this)) {
      Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
    }
  }
}
