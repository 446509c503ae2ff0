/*
 * Lists stations near a place passed in the posi extra and leads the user from a station to the
 * courses that pass it. If the type parsed from the place label is Station, onCreate skips the
 * list and loads that station's courses directly. Otherwise StationLoadTask fetches nearby
 * stations and fills the list through StationAdapter, and tapping a row starts a CourseLoadTask. A
 * course task opens CourseActivity for a single course, offers a chooser for several, or toasts
 * and finishes for none. The tasks reach back through the shared stations, position, routeService
 * and finishWhenDone fields.
 */
package com.norsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.geo.GeoPoint;
import app.cache.core.CodecUtil;
import app.value.QualifiedName;
import com.norsato.traffic.Course;
import com.norsato.traffic.Station;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.LoadingTask;
import com.norsato.ui.route.PlaceInfo;

import java.util.List;

// 显示附近的站点
public class StationNearActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Id of the two-item choice dialog built in onCreateDialog.
	 */
	private int dialogId = 1;

	private TrafficRepository routeService;

	private LayoutInflater inflater;
	private ListView listView;
	private StationLoadTask stationTask;
	/**
	 * Package-visible so CourseLoadTask.onSuccess can clear it after opening a course; onDestroy
	 * also drops it.
	 */
	CourseLoadTask courseTask;

	/**
	 * Raw list of Station objects shared by initView, StationAdapter and onItemClick; it stays
	 * unset until stations have loaded.
	 */
	List stations;
	int selectedIndex;

	PlaceInfo position;

	/**
	 * True when the incoming place is itself a station; the activity then only picks a course and
	 * finishes after opening one.
	 */
	boolean finishWhenDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_near);
		initHeader("附近的站点", true);

		inflater = getLayoutInflater();
		listView = (ListView) findViewById(R.id.lvStation);

		// Without a place there is nothing to search around, so the activity closes at once.
		position = (PlaceInfo) getIntent().getSerializableExtra("posi");
		if (position == null) {
			finish();
			return;
		}
		String id = position.remoteKey;
		// Compares the simple class name of Station with the type part that QualifiedName parses
		// from the place label.
		finishWhenDone = Station.class.getSimpleName().equals(QualifiedName.valueOf(position.label).getType());

		routeService = (TrafficRepository) getDataSource().getService(TrafficRepository.class);
		if (finishWhenDone) {
			if (courseTask == null) {
				courseTask = new CourseLoadTask();
				// For a station place, its remote key is the station id whose courses are listed.
				courseTask.execute(new String[] { id, "1" });
			}
		} else {
			stationTask = new StationLoadTask();
			stationTask.execute(new String[] { id });
		}
	}

	/**
	 * Called from StationLoadTask.onSuccess with a non-empty list; the adapter reads
	 * this.stations, so the field must be set before setAdapter.
	 */
	private void initView(List stations) {
		this.stations = stations;
		listView.setAdapter(new StationAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stations = null;
		courseTask = null;
	}

	/**
	 * Only Station rows start a course lookup; the station is taken from stations at the tapped
	 * position, which matches the adapter because StationAdapter serves that same list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter adapter = (Adapter) parent.getAdapter();
		Object obj = adapter.getItem(position);
		if (obj instanceof Station) {
			selectedIndex = position;
			new CourseLoadTask().execute(new String[] {
					((Station) stations.get(selectedIndex)).getKey().getId(), "" });
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only the station choice dialog is built here; other ids fall through to BaseActivity.
		if (this.dialogId == id) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(new String[] { "由此出发", "途经线路" },
					new StationNearClickListener(this));
			builder.setIcon(R.drawable.ic_map_mark_station);
			builder.setTitle("请选择");
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/** 站点列表适配器 **/
	private final class StationAdapter extends BaseAdapter {
		/**
		 * Outer activity through which the adapter reads stations, inflater and the search
		 * position.
		 */
		private StationNearActivity owner = StationNearActivity.this;

		@Override
		public int getCount() {
			// Valid only after initView has stored the loaded list.
			return owner.stations.size();
		}

		@Override
		public Station getItem(int position) {
			return (Station) owner.stations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			StationViewHolder viewHolder = null;

			// Rows are recycled: a row is inflated and given a new holder only when convertView is
			// null; otherwise the holder kept in the row's tag is reused.
			if (convertView == null) {
				view = owner.inflater
						.inflate(R.layout.around_station_item, parent, false);
				viewHolder = owner.new StationViewHolder();
				viewHolder.indexView = (TextView) view
						.findViewById(R.id.tvIndex);
				viewHolder.nameView = (TextView) view.findViewById(R.id.tvName);
				viewHolder.distanceView = (TextView) view
						.findViewById(R.id.tvDistance);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (StationViewHolder) convertView.getTag();
			}

			Station station = getItem(position);
			// The index is shown 1-based, so position 0 displays 1.
			viewHolder.indexView.setText(String.valueOf(position + 1));
			String n = station.getPinyin();
			// The pinyin name is preferred; a null or empty pinyin falls back to the station name.
			viewHolder.nameView.setText(CodecUtil.isNullOrEmpty(n) ? station
					.getName() : n);

			float[] dis = new float[1];
			// GeoPoint.create takes longitude first, while distanceBetween takes latitude first,
			// hence the swapped order below.
			GeoPoint head = GeoPoint.create(owner.position.geoPosition.longitude,
					owner.position.geoPosition.latitude);
			GeoPoint tail = station.resolveNormalizedPosition();
			// distanceBetween writes the distance in metres into dis[0]; it is truncated to whole
			// metres, so 152.8 is shown as 152 followed by the unit suffix.
			Location.distanceBetween(head.latitude, head.longitude,
					tail.latitude, tail.longitude, dis);
			viewHolder.distanceView.setText(new StringBuilder(String
					.valueOf((int) dis[0])).append("米").toString());
			return view;
		}
	}

	/**
	 * Holds a row's three text views in the row's tag so getView does not look them up again.
	 */
	private final class StationViewHolder {
		TextView indexView;
		TextView nameView;
		TextView distanceView;
		private StationNearActivity owner = StationNearActivity.this;
	}

	private final class StationLoadTask extends LoadingTask {
		private StationNearActivity owner = StationNearActivity.this;

		public StationLoadTask() {
			super(StationNearActivity.this, "查找中……");
		}

		/**
		 * Kept on the task until onSuccess hands it to the activity through initView.
		 */
		private List stations;

		@Override
		protected final Object doInBackground(Object... params) {
			// Bridges the generic Object varargs signature to the typed String overload.
			return doInBackground((String[]) params);
		}

		protected final Boolean doInBackground(String... params) {
			stations = owner.routeService.findByFilter(owner.position.geoPosition);
			// True whenever the repository returned a list, even an empty one; emptiness is
			// handled in onSuccess.
			return stations != null ? true : false;
		}

		@Override
		protected final void onSuccess() {
			// An empty result means no station is near the place, so the user is told and the
			// activity closes instead of showing an empty list.
			if (stations.size() == 0) {
				// 找不到关联站点
				Toast.makeText(owner, "该兴趣点找不到站点", Toast.LENGTH_LONG).show();
				owner.finish();
			} else {
				owner.initView(stations);
			}
			super.onSuccess();
		}
	}

	/**
	 * Loads the courses for the station id in params[0] and routes the user by how many came back.
	 */
	final class CourseLoadTask extends LoadingTask {
		public CourseLoadTask() {
			super(StationNearActivity.this, "加载中...");
		}

		StationNearActivity owner = StationNearActivity.this;

		private List courses;

		@Override
		protected final Object doInBackground(Object... params) {
			return doInBackground((String[]) params);
		}

		protected final Boolean doInBackground(String... params) {
			courses = owner.routeService.listCoursesOf(params[0]);
			return courses != null ? true : false;
		}

		@Override
		protected final void onSuccess() {
			List courses = this.courses;
			// Exactly one course is opened directly; when the activity was opened for a station it
			// also finishes, since nothing is left to pick.
			if (courses.size() == 1) {
				Intent intent = new Intent(owner, CourseActivity.class);
				intent.putExtra("unite_id", ((Course) courses.get(0)).getKey());
				owner.startActivity(intent);
				owner.courseTask = null;
				if (owner.finishWhenDone) {
					owner.finish();
				}
			} else {
				// Several courses appear in a chooser built on the shared course adapter; touches
				// outside do not dismiss it, and the click and cancel listeners both receive this
				// task.
				if (courses.size() > 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(owner);
					builder.setTitle("请选择线路");

					AwokeCourseActivity.CourseAdapter adapter = new AwokeCourseActivity.CourseAdapter(owner, this.courses);
					builder.setAdapter(adapter, new StationCourseClickListener(
							this, courses, adapter));
					Dialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOwnerActivity(owner);
					dialog.setOnCancelListener(new StationNearCancelListener(
							this));
					dialog.show();
				} else {
					// No course passes the station, so the activity closes after the toast.
					Toast.makeText(owner, "找不到途径线路", Toast.LENGTH_LONG).show();
					owner.finish();
				}
			}
		}

	}
}
