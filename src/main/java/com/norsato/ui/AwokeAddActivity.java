/*
 * Builds a station reminder from a course, a stop on that course and a ring sound, saves it in the
 * background, and returns its key to the caller. The course comes back from AwokeCourseActivity
 * through onActivityResult with request code 1. The stop comes from dialog 1, which lists the
 * course's stations; the ring comes from dialog 2, which lists AppUtils' audio list. A course and
 * stop can be preselected from saved state or from the "unite_id" and "index" intent extras.
 * SaveAwokeTask reuses the reminder stored under the stop's station name or makes a new one, fills
 * it in, starts it and flushes it.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.geo.GeoPoint;
import app.value.QualifiedName;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseStop;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.app.SoundOption;
import com.norsato.traffic.service2.RouteService;
import com.norsato.ui.route.RouteFormatter;

import java.util.List;

public class AwokeAddActivity extends BaseActivity implements View.OnClickListener {
	private TextView courseNameView;
	private TextView stationNameView;
	TextView ringView;
	Course course;
	private CourseStop station;
	SoundOption line;
	private TrafficRepository courseSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awoke_add);

		initHeader("添加闹铃", true);

		courseSource = (TrafficRepository) getDataSource().getService(TrafficRepository.class);

		courseNameView = (TextView) findViewById(R.id.tvCourseName);
		stationNameView = (TextView) findViewById(R.id.tvStationName);
		ringView = (TextView) findViewById(R.id.tvRing);

		findViewById(R.id.btnChooseCourse).setOnClickListener(this);
		findViewById(R.id.btnChooseStation).setOnClickListener(this);
		findViewById(R.id.btnChooseRing).setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);

		// The ring shown at first is looked up by the name the repository remembers, and
		// SaveAwokeTask updates that name, so the last ring used is offered again.
		line = AppUtils.findAudioByTitle(courseSource.getRingName(), this);
		ringView.setText(line.title);

		QualifiedName courseId = null;
		int stationIndex = 0;

		if (savedInstanceState != null) {
			courseId = (QualifiedName) savedInstanceState.getSerializable("unite_id");
			stationIndex = savedInstanceState.getInt("index", -1);
		}

		// Falls back to the intent when the saved state has no course or no index. For example,
		// with no saved state courseId is null, so the extras are read; if "index" is missing it
		// becomes -1 and nothing is preselected.
		if (courseId == null || -1 == stationIndex) {// 从启动参数中读取线路与站点
			courseId = (QualifiedName) getIntent().getSerializableExtra("unite_id");
			stationIndex = getIntent().getIntExtra("index", -1);
		}

		if (courseId != null && -1 != stationIndex) {// 预先选中线路与站点
			Course newCourse = (Course) getDataSource().getEntityById(courseId);
			// The course must be set before the stop, because onSelectedCourse clears the stop
			// whenever the course changes.
			onSelectedCourse(newCourse);
			onSelectedStation((CourseStop) newCourse.getStations().get(stationIndex));
		}
	}

	public void onClick(View view) {
		final int id = view.getId();

		if (R.id.btnChooseCourse == id) {
			Intent intent = new Intent(this, AwokeCourseActivity.class);
			startActivityForResult(intent, 1);
		} else if (R.id.btnChooseStation == id) {
			// The stop dialog is built from the course's stations, so it cannot open until a
			// course is chosen.
			if (course == null) {
				Toast.makeText(this, "请先选择线路", Toast.LENGTH_LONG).show();
				return;
			}
			showDialog(1);// 弹出站点选择框
		} else if (R.id.btnChooseRing == id) {
			showDialog(2);
		} else if (R.id.btnAdd == id) {
			if (station == null) {
				Toast.makeText(this, "请选择提醒站点", Toast.LENGTH_LONG).show();
			} else {
				new SaveAwokeTask().execute();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			if (RESULT_OK == resultCode) {
				QualifiedName uniteId = (QualifiedName) data.getSerializableExtra("unite_id");
				onSelectedCourse((Course) getDataSource().getEntityById(uniteId));
			}
		}
	}

	private void onSelectedCourse(Course newCourse) {
		// The comparison is by reference. A different course discards cached dialog 1, so the next
		// showDialog(1) rebuilds it with the new stops, and the old stop is cleared.
		if (course != newCourse) {
			removeDialog(1);
			station = null;
			stationNameView.setText("");
		}
		course = newCourse;
		// The label is the course name followed by its direction label in square brackets.
		String courseName = course.getName() + '[' + RouteFormatter.getDirectionLabel(course) + ']';
		courseNameView.setText(courseName);
	}

	final void onSelectedStation(CourseStop courseStop) {
		station = courseStop;
		// The same suffix is removed as in dialog 1's items, so the label matches the entry the
		// user picked.
		stationNameView.setText(station.getName().replace("(地铁)", ""));// 显示站点名
	}

	protected Dialog onCreateDialog(int id) {
		if (1 == id) {// 选择站点
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.to_select);

			// This runs only when showDialog(1) has no cached dialog; the cache is cleared by
			// removeDialog(1) when the course changes.
			List cStops = course.getStations();
			int size = cStops.size();
			String[] items = new String[size];// 站点名称列表
			for (int count = 0; count < cStops.size(); count++) {
				items[count] = ((CourseStop) cStops.get(count)).getName().replace("(地铁)", "");// 去掉站点名中的“(地铁)”
			}
			// Item positions match the positions in course.getStations(), which the listener can
			// use to find the picked stop.
			dialog.setItems(items, new AwokeStationSelectListener(this));// 传值给站点的监听器
			dialog.setCancelable(true);// 按回退键，关闭弹出框

			return dialog.create();
		} else if (2 == id) {// 选择铃声
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.to_select);

			List lines = AppUtils.getAudioList(this);
			int size = lines.size();
			String[] items = new String[size];
			for (int count = 0; count < lines.size(); count++) {
				items[count] = ((SoundOption) lines.get(count)).title;
			}

			// The listener gets the same list the titles came from, so a picked position maps
			// straight to a SoundOption.
			dialog.setItems(items, new AwokeItemPickListener(this, lines));
			dialog.setCancelable(true);

			return dialog.create();
		} else {
			return super.onCreateDialog(id);
		}
	}

	final class SaveAwokeTask extends LoadingTask<Object, Void> {
		private Awoke awoke;
		private AwokeAddActivity activity;
		public SaveAwokeTask() {
			super(AwokeAddActivity.this, "数据加载中...");
			activity = AwokeAddActivity.this;
		}

		@Override
		protected Boolean doInBackground(Object... args) {
			Station chosen = station.getStation();
			// A stop with no station, a null position or a position out of bounds returns false
			// before anything is saved.
			if (chosen == null) {
				return false;
			} else {
				GeoPoint position = chosen.resolvePosition();// 获取站点的经纬度
				if (position == null || position.isOutOfBounds()) {
					return false;
				}
				// Reminders are keyed by station name, so adding the same station again updates
				// the stored reminder instead of making a second one.
				awoke = courseSource.findAwoke(chosen.getName());// 按站点名取得提醒
				if (awoke == null) {
					awoke = new Awoke((RouteService) courseSource, chosen.getName());
				}
				// The course's key id is stored through setStationIds, and the station's key id
				// through setCode.
				awoke.setStationIds(course.getKey().getId());
				awoke.setCode(chosen.getKey().getId());
				awoke.setRemark(line.summary);
				awoke.setLocation(position);
				awoke.setName(chosen.getName());
				awoke.setCity(chosen.getCity());// 站点对应的城市
				// The reminder is started and flushed before the ring name is remembered, so a
				// failure in flush leaves the old ring name in place.
				awoke.start();
				awoke.flush();

				courseSource.setRingName(line.title);
			}
			return true;
		}

		@Override
		public final void onSuccess() {
			Intent intent = new Intent();
			// The caller gets the saved reminder's key under the same "unite_id" key used for
			// incoming courses.
			intent.putExtra("unite_id", awoke.getKey());
			setResult(Activity.RESULT_OK, intent);

			activity.finish();
		}

		@Override
		public final void onFail() {
			// Unlike onSuccess, this sets no result and leaves the screen open, so the user can
			// change the choices and try again.
			Toast.makeText(activity, "网络故障", Toast.LENGTH_LONG).show();
		}
	}
}
