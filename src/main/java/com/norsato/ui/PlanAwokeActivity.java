/*
 * Lets the user choose which stations of a stored traffic plan get arrival alarms, and which
 * ringtone they use. onCreate loads the plan named by the "unite_id" extra, restores the last
 * ringtone from preferences and starts LoadStationsTask. That task collects every second plan
 * entry that has a resolvable position into stations, after which initPage builds one checked row
 * per station. On OK, prepare creates or updates an Awoke for each checked row, starts and saves
 * it, and returns their ids under "unite_ids". Row positions in stationList must match indexes in
 * stations, since prepare maps one to the other.
 */
package com.norsato.ui;

import com.norsato.ui.app.AppUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.geo.GeoPoint;
import app.value.QualifiedName;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.CourseList;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficRepository;
import com.norsato.traffic.service2.RouteService;
import com.norsato.traffic.TrafficPlan;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.app.RingOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlanAwokeActivity extends BaseActivity implements View.OnClickListener {

	private static final int DIALOG_RING = 2;

	private Button okButton;
	private Button tryAgainButton;
	TextView ringText;
	private View chooseRingButton;
	private TrafficPlan trafficPlan;
	private ViewGroup stationList;
	/**
	 * Filled by LoadStationsTask and read by initPage and prepare; indexOf checks keep a station
	 * from being added twice.
	 */
	private ArrayList stations = new ArrayList();
	private TextView tipsView;
	RingOption ring;
	private TrafficRepository awokeManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plan_awoke);
		initHeader("开启闹铃", true);
		awokeManager = (TrafficRepository) getDataSource().getService(TrafficRepository.class);
		// parse arguments
		QualifiedName planId = (QualifiedName) getIntent().getSerializableExtra("unite_id");
		trafficPlan = (TrafficPlan) getDataSource().getEntityById(planId);
		String plainContent = trafficPlan.getSummary();
		((TextView) findViewById(R.id.tvContent)).setText(plainContent);
		tipsView = (TextView) findViewById(R.id.tvTips);
		okButton = (Button) findViewById(R.id.btnOk);
		tryAgainButton = (Button) findViewById(R.id.btnTryAgain);
		tryAgainButton.setOnClickListener(this);
		findViewById(R.id.btnChooseRing).setOnClickListener(this);
		ringText = (TextView) findViewById(R.id.tvRing);
		// With no saved name, null is passed and findRing falls back to the first ringtone.
		ring = findRing(getSystemPreferences().getString("ring_name", null));
		ringText.setText(ring.name);
		// setup listener
		okButton.setOnClickListener(this);
		chooseRingButton = findViewById(R.id.btnChooseRing);
		chooseRingButton.setOnClickListener(this);
		new LoadStationsTask().execute();
	}

	/**
	 * Rebuilds the rows from scratch, so a retry does not stack duplicates; every row starts
	 * checked and is 55dip tall, converted to pixels.
	 */
	private void initPage() {
		int len = stations.size();
		if (len > 0) {
			stationList = (ViewGroup) findViewById(R.id.lvAwokeStation);
			stationList.setVisibility(View.VISIBLE);
			stationList.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int h = AppUtils.dipToPx(getMetrics(), 55);
			for (int i = 0; i < len; i++) {
				CheckedTextView t = (CheckedTextView) inflater.inflate(R.layout.awoke_item2, null);
				t.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, h));
				t.setText(((Station) stations.get(i)).getName());
				t.setChecked(true);
				t.setOnClickListener(this);
				stationList.addView(t);
			}
			okButton.setVisibility(View.VISIBLE);
			chooseRingButton.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.GONE);
		} else {
			tipsView.setVisibility(View.VISIBLE);
			tipsView.setText("无法开启到站提醒");
			okButton.setVisibility(View.GONE);
			chooseRingButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View src) {
		switch (src.getId()) {
		case R.id.btnOk:
			prepare();
			break;
		case R.id.btnChooseRing:
			showDialog(DIALOG_RING);
			break;
		case R.id.tvStationName:
			((CheckedTextView) src).toggle();
			break;
		case R.id.btnTryAgain:
			// A retry reuses the existing stations list, so only stations not yet present are
			// added.
			new LoadStationsTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog d;
		switch (id) {
		// Activity.showDialog calls onCreateDialog only the first time for an id and reuses that
		// dialog afterwards.
		case DIALOG_RING:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.to_select);
			List rings = AppUtils.getRings(this);
			String[] ringStrings = new String[rings.size()];
			for (int i = 0; i < rings.size(); i++) {
				ringStrings[i] = ((RingOption) rings.get(i)).name;
			}
			builder.setItems(ringStrings, new RingChoiceListener(this, rings));
			builder.setCancelable(true);
			d = builder.create();
			return d;
		default:
			return super.onCreateDialog(id);
		}
	}

	private final class LoadStationsTask extends LoadingTask<Object, Void> {

		private PlanAwokeActivity activity;

		public LoadStationsTask() {
			super(PlanAwokeActivity.this, "加载中...");
			this.activity = PlanAwokeActivity.this;
		}

		@Override
		protected final Boolean doInBackground(Object... params) {
			// This local list shadows the activity's field; an empty plan counts as success with
			// no stations, so initPage shows the tip.
			List stations = activity.trafficPlan.getStations();
			if (stations.size() == 0)
				return true;
			boolean f = true;
			// only every second entry, starting at index 1, is a candidate station
			for (int i = 1; i < stations.size(); i += 2) {
				Station s = (Station) stations.get(i);
				if (s == null) {
					f = false;
					continue;
				}
				GeoPoint gp = s.resolvePosition();
				if (gp == null) {
					f = false;
					continue;
				}
				// For entries [a, b, c, d, e] only b and d are tried; a station already in the
				// list is skipped.
				int idx = activity.stations.indexOf(s);
				if (-1 == idx) {
					activity.stations.add(s);
				}
			}
			// false if any candidate was null or had no position, but valid ones are still kept,
			// so onFail shows a partial list.
			return f;
		}

		@Override
		public final void onSuccess() {
			activity.tryAgainButton.setVisibility(View.GONE);
			activity.initPage();
		}

		@Override
		protected final void onCannel() {
			activity.finish();
		}

		@Override
		public final void onFail() {
			Toast.makeText(activity, "部分数据丢失，请重试", Toast.LENGTH_LONG).show();
			activity.tryAgainButton.setVisibility(View.VISIBLE);
			activity.initPage();
		}

	}

	/** The ringtone of this name, else the first one (the default alarm sound). */
	private RingOption findRing(String name) {
		List rings = AppUtils.getRings(this);
		for (int i = 0; i < rings.size(); i++) {
			// equals(null) is false, so a null name always falls through to the first entry.
			if (((RingOption) rings.get(i)).name.equals(name)) return (RingOption) rings.get(i);
		}
		return (RingOption) rings.get(0);
	}

	private void prepare() {
		// Indexes of checked rows, which are also indexes into stations.
		int[] checkedItemIds = getCheckItemIds();
		if (checkedItemIds.length == 0) {
			Toast.makeText(this, "请选择要提醒的站点", Toast.LENGTH_LONG).show();
			return;
		}
		List courseGroups = trafficPlan.getCourses();
		ArrayList<String> ids = new ArrayList<String>(checkedItemIds.length);
		for (int i = 0; i < checkedItemIds.length; i++) {
			int ii = checkedItemIds[i];
			Station station = (Station) stations.get(ii);
			Awoke awoke = awokeManager.findAwoke(station.getName());
			// An existing alarm for this station name is reused and overwritten rather than
			// duplicated.
			if (awoke == null) awoke = new Awoke((RouteService) awokeManager, station.getName());
			// The same index picks a course group, and the course's station names are set only
			// when it is in range: with two groups, station 2 gets none.
			if (ii >= 0 && ii < courseGroups.size()) {
				CourseList courses = CourseList.of(Collections.singletonList(courseGroups.get(ii)));
				awoke.setStations(courses.getStationNames());
			}
			awoke.setCode(station.getKey().getId());
			awoke.setLocation(station.resolvePosition());
			// The ringtone's value is stored as the alarm's remark.
			awoke.setRemark(ring.value);
			awoke.setCity(station.getCity());
			awoke.setName(station.getName());
			awoke.start();
			// start runs before flush, so the started state is what gets saved.
			awoke.flush();
			ids.add(awoke.getKey().getId());
			// The chosen ringtone name is saved for the next visit, once per selected station.
			getSystemPreferences().edit().putString("ring_name", ring.name).commit();
		}
		Intent data = new Intent();
		data.putStringArrayListExtra("unite_ids", ids);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * For four rows with 0 and 2 checked, buff becomes [0, 2, 0, 0], n is 2 and [0, 2] is
	 * returned; if every row is checked, buff is returned without a copy.
	 */
	private int[] getCheckItemIds() {
		int c = stationList.getChildCount();
		int[] buff = new int[c];
		int n = 0;
		for (int i = 0; i < c; i++) {
			CheckedTextView ctv = (CheckedTextView) stationList.getChildAt(i);
			if (ctv.isChecked())
				buff[n++] = i;
		}
		if (n == c)
			return buff;
		int[] ret = new int[n];
		System.arraycopy(buff, 0, ret, 0, n);
		return ret;
	}

}
