/*
 * Lets a user look up a course by name. With the input empty it lists recent course history plus a
 * trailing clear-history row; while the user types it shows live search results. One long-lived
 * CourseSearchTask receives each new keyword through setKeyword, polls for it on a pool thread and
 * publishes matching places and stops to the search adapter. A picked row either returns a name
 * under "object", opens StationNearActivity for a place and forwards that result, or resolves a
 * stop to a Course in ResolveCourseTask and opens CourseActivity. The keyword field and
 * defaultCourses are shared between the UI callbacks and the tasks.
 */
package com.norsato.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import app.cache.core.CodecUtil;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseHistory;
import com.norsato.traffic.HistoryRef;
import com.norsato.traffic.Poi;
import com.norsato.traffic.StopRef;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.route.PlaceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CourseInputActivity extends BaseActivity implements TextWatcher,
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	/**
	 * Sentinel row compared by identity (==) and always appended last to a non-empty history list.
	 */
	private static final HistoryRef clearHistoryItem = new HistoryRef(
			"- 清除历史 -");
	private LayoutInflater inflater;
	private EditText nameEdit;
	private Button okButton;
	private ListView courseList;
	private SearchAdapter searchAdapter;
	DefaultCourseAdapter defaultAdapter;
	private ImageView deleteIcon;
	private CourseSearchTask searchTask;
	/**
	 * Passed into every PlaceInfo built from search results; nothing in this class changes it.
	 */
	private boolean showStations = true;

	/**
	 * Holds HistoryRef rows with clearHistoryItem last, or the shared empty list when there is no
	 * history.
	 */
	List defaultCourses;
	TrafficRepository courseStore;

	/**
	 * The history row chosen by a long press, set just before dialog 3 is shown.
	 */
	HistoryRef longPressedCourse;

	/**
	 * Loads lazily, only while defaultCourses is null, so callers reset it to null to force a
	 * reload. With at most 20 stored entries the list holds up to 21 rows. An empty store gets no
	 * clear row at all.
	 */
	final void initDefaultCourses() {
		if (defaultCourses == null) {
			List list = courseStore.listAll(CourseHistory.class, 20);
			int size = list.size();
			if (size > 0) {
				defaultCourses = new ArrayList(size + 1);
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					HistoryRef historyRef = new HistoryRef(
							(CourseHistory) iterator.next());
					defaultCourses.add(historyRef);
				}
				defaultCourses.add(clearHistoryItem);
			} else {
				defaultCourses = Collections.EMPTY_LIST;
			}
		}
	}

	private String cityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseStore = (TrafficRepository) getDataSource().getService(
				TrafficRepository.class);

		// Runs after courseStore is obtained, because the load depends on it.
		initDefaultCourses();

		setContentView(R.layout.course_input);
		findViewById(R.id.btnBackOff).setOnClickListener(this);
		nameEdit = (EditText) findViewById(R.id.txtName);
		cityName = getIntent().getStringExtra("cityName");
		nameEdit.addTextChangedListener(this);
		deleteIcon = (ImageView) findViewById(R.id.ivDelete);
		deleteIcon.setOnClickListener(this);
		okButton = (Button) findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		courseList = (ListView) findViewById(R.id.lvCourse);
		searchAdapter = new SearchAdapter();
		defaultAdapter = new DefaultCourseAdapter();
		courseList.setAdapter(defaultAdapter);
		defaultAdapter.setData(defaultCourses);
		courseList.setOnItemClickListener(this);
		courseList.setOnItemLongClickListener(this);
		inflater = getLayoutInflater();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btnOk == id) {
			goCourse(nameEdit.getText().toString().trim());
		} else if (R.id.ivDelete == id) {
			nameEdit.setText(null);
		} else if (R.id.btnBackOff == id) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	private void goCourse(String input) {
		// Input is rejected when stripping special characters changes it; for example, "a<b"
		// differs from its cleaned form, so the text is selected for correction.
		String name = com.norsato.util.StringUtils.removeSpecialChars(input);
		if (!input.equals(name)) {
			Toast.makeText(this, "请勿输入“?<>”等特殊字符", Toast.LENGTH_SHORT).show();
			nameEdit.selectAll();
		} else {
			// An empty name skips the history update but is still returned with RESULT_OK.
			if (!CodecUtil.isNullOrEmpty(name)) {
				CourseHistory courseHistory = courseStore
						.findCourseHistory(name);
				// Marks the history entry as recently used and persists it. The shown code expects
				// findCourseHistory to return an entry, not null.
				courseHistory.touch();
				courseHistory.flush();
			}
			Intent intent = new Intent();
			intent.putExtra("object", name);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Object obj = null;
		// An empty input means the default adapter is on screen, matching the switch in
		// afterTextChanged, so the position is read from that adapter.
		if (nameEdit.length() == 0)
			obj = defaultAdapter.getItem(position);
		else
			obj = searchAdapter.getItem(position);
		if (obj instanceof HistoryRef) {
			HistoryRef historyRef = (HistoryRef) obj;
			if (clearHistoryItem == historyRef) {
				courseStore.deleteAll(CourseHistory.class);
				// Cleared first so initDefaultCourses reloads from the now-empty store and yields
				// the empty list.
				defaultCourses = null;
				initDefaultCourses();
				defaultAdapter.setData(defaultCourses);
			} else {
				Intent intent = new Intent();
				intent.putExtra("object", historyRef.name);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else if (obj instanceof String) {
			// The only String row is the search tip at the top, and clicking it submits the typed
			// text through goCourse.
			okButton.performClick();
		} else if (obj instanceof PlaceInfo) {
			PlaceInfo posi = (PlaceInfo) obj;
			Intent intent = new Intent(this, StationNearActivity.class);
			intent.putExtra("posi", posi);
			startActivityForResult(intent, 0);
		} else if (obj instanceof StopRef) {
			StopRef stopRef = (StopRef) obj;
			// The task ignores its parameters, so an empty array is passed.
			new ResolveCourseTask(stopRef).execute(new String[0]);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request 0 is the StationNearActivity launch. Its OK result and result code -2 are
		// forwarded to this screen's caller. Any other code with data finishes this screen without
		// setting a result, and a null intent leaves it open.
		if (requestCode == 0 && intent != null) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(resultCode, intent);
			} else if (resultCode == -2) {
				setResult(resultCode, intent);
			}
			finish();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	String keyword;

	@Override
	public void afterTextChanged(Editable s) {
		// The search task is created only on the first keystroke; later keystrokes just hand over
		// the new keyword.
		if (s.length() > 0) {
			keyword = s.toString();
			if (searchTask == null) {
				searchTask = new CourseSearchTask();
				// Its own thread: the loop lasts as long as the screen, and execute() would hold up
				// every later task of the app behind it.
				searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			courseList.setAdapter(searchAdapter);
			searchTask.setKeyword(keyword);
			deleteIcon.setVisibility(View.VISIBLE);
		} else {
			// Clearing the text switches back to the history list and refreshes it.
			courseList.setAdapter(defaultAdapter);
			defaultAdapter.notifyDataSetChanged();
			deleteIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		defaultCourses = null;
		// Sets the stop flag, so the polling loop exits after any search it is running.
		if (searchTask != null) {
			searchTask.stop();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		if (nameEdit.length() == 0) {
			int size = defaultCourses.size();
			// The last entry is the "clear history" item
			if (size > 0 && (int) id < (size - 1)) {
				// Row ids equal positions here. For example, with 4 rows, ids 0 to 2 open the menu
				// and id 3, the clear row, does not.
				longPressedCourse = (HistoryRef) defaultCourses.get((int) id);
				showDialog(3);
			}
		}
		// Consumes the long press so it does not also fire onItemClick.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		if (3 == dialogId) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			// The two options map to indexes 0 (delete this item) and 1 (delete all), which
			// CourseHistoryClearListener receives.
			ArrayAdapter adapter = new ArrayAdapter(this,
					R.layout.spinner_item);
			adapter.add("删除此项");
			adapter.add("删除全部");
			dialogBuilder.setTitle("请选择").setAdapter(adapter,
					new CourseHistoryClearListener(this));
			dialog = dialogBuilder.create();
			dialog.setCanceledOnTouchOutside(true);
		} else {
			dialog = super.onCreateDialog(dialogId);
		}
		return dialog;
	}

	private final class ViewHolder {

		TextView nameText;
		TextView contentText;

	}

	private final class SearchAdapter extends BaseAdapter {

		private List courses;
		private CourseInputActivity activity;

		private SearchAdapter() {
			// Starts empty so the list shows nothing until the first keyword arrives.
			courses = Collections.EMPTY_LIST;
			activity = CourseInputActivity.this;
		}

		public final void setData(List courses) {
			// A null list is ignored and the previous rows stay on screen.
			if (courses != null) {
				this.courses = courses;
				notifyDataSetChanged();
			}
		}

		@Override
		public final int getCount() {
			return courses.size();
		}

		@Override
		public final Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				// ViewHolder is a non-static inner class, so it needs the outer activity instance
				// to be created.
				viewHolder = activity.new ViewHolder();
				convertView = inflater.inflate(R.layout.poi_match_item, parent,
						false);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.tvName);
				viewHolder.contentText = (TextView) convertView
						.findViewById(R.id.tvContent);
				viewHolder.contentText.setGravity(Gravity.LEFT);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The color is reset on every bind because a recycled view may still carry the blue of
			// the tip row.
			viewHolder.nameText.setTextColor(getResources().getColor(
					R.color.black));
			Object obj = getItem(position);
			if (obj instanceof PlaceInfo) {
				PlaceInfo posi = (PlaceInfo) obj;
				viewHolder.nameText.setText(posi.name);
				String address = posi.fullName;
				if (CodecUtil.isNullOrEmpty(address)) {
					viewHolder.contentText.setVisibility(View.GONE);
				} else {
					viewHolder.contentText.setText(address);
					viewHolder.contentText.setVisibility(View.VISIBLE);
				}
			} else if (obj instanceof StopRef) {
				StopRef stopRef = (StopRef) obj;
				viewHolder.nameText.setText(stopRef.name);
				String stopCode = stopRef.stopCode;
				if (CodecUtil.isNullOrEmpty(stopCode)) {
					viewHolder.contentText.setVisibility(View.GONE);
				} else {
					viewHolder.contentText.setText(stopCode);
					viewHolder.contentText.setVisibility(View.VISIBLE);
				}
			} else {
				// Any other row is the search tip string, drawn in blue with no second line.
				String str = obj.toString();
				viewHolder.nameText.setText(str);
				viewHolder.nameText.setTextColor(getResources().getColor(
						R.color.blue));
				viewHolder.contentText.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	final class DefaultCourseAdapter extends BaseAdapter {

		private List courses;

		private DefaultCourseAdapter() {
			courses = Collections.EMPTY_LIST;
		}

		public final void setData(List courses) {
			if (courses != null) {
				this.courses = courses;
				notifyDataSetChanged();
			}
		}

		@Override
		public final int getCount() {
			return courses.size();
		}

		@Override
		public final HistoryRef getItem(int position) {
			return (HistoryRef) courses.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.course_match_item,
						parent, false);
			}

			// The course_match_item layout is used as a bare TextView.
			TextView textView = (TextView) convertView;
			HistoryRef historyRef = getItem(position);
			textView.setText(historyRef.name);
			// Only the clear row is centered horizontally; history names stay left-aligned.
			if (clearHistoryItem == historyRef) {
				textView.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
			} else {
				textView.setGravity(Gravity.CENTER_VERTICAL);
			}
			return convertView;
		}
	}

	private final class ResolveCourseTask extends
			AsyncTask<String, Integer, Boolean> {

		private CourseInputActivity activity;
		private Course course;
		private StopRef route;

		public ResolveCourseTask(StopRef stopRef) {
			activity = CourseInputActivity.this;
			route = stopRef;
		}

		@Override
		protected final Boolean doInBackground(String... params) {
			// Runs off the UI thread. If no course is found, the result is false and onPostExecute
			// does nothing.
			course = activity.courseStore.findCourse(route.stopId);
			return (course != null) ? Boolean.valueOf(true) : Boolean
					.valueOf(false);
		}

		@Override
		protected final void onPostExecute(Boolean result) {
			if (result.booleanValue()) {
				if (!CodecUtil.isNullOrEmpty(route.name)) {
					CourseHistory courseHistory = activity.courseStore
							.findCourseHistory(route.name);
					courseHistory.touch();
					courseHistory.flush();
				}
				// The course itself is touched and flushed after its history entry, then opened in
				// CourseActivity by key.
				course.touch();
				course.flush();
				Intent intent = new Intent(activity, CourseActivity.class);
				intent.putExtra("unite_id", course.getKey());
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	private final class CourseSearchTask extends
			AsyncTask<Void, Object, Void> {

		/**
		 * Written from the UI thread and read by the loop on the pool thread, so it is volatile.
		 */
		private volatile boolean stopped;
		/**
		 * Guarded by the task's monitor. Only the latest keyword is kept, so keywords typed while
		 * a search runs are skipped except the last one.
		 */
		private String pendingKeyword;
		/**
		 * Reused list that holds only the tip row until real results are published.
		 */
		private List results;
		private CourseInputActivity activity;

		private CourseSearchTask() {
			results = new ArrayList(1);
			activity = CourseInputActivity.this;
		}

		@Override
		protected final Void doInBackground(Void... params) {
			// Poll for the latest keyword and search it until stopped
			while (!stopped) {
				String keyword;
				synchronized (this) {
					// Taking and clearing the keyword under the lock means each keyword is
					// searched at most once.
					keyword = pendingKeyword;
					pendingKeyword = null;
				}

				if (CodecUtil.isNullOrEmpty(keyword)) {
					// Sleeps 300 ms between checks while there is no new keyword.
					SystemClock.sleep(300);
					continue;
				}

				// The query is the city name, a space and the keyword; results are passed to the
				// UI together with the keyword they answer.
				publishProgress(keyword, activity.courseStore.listHistory(activity.cityName + " " + keyword));
				if (stopped)
					break;
			}
			return null;
		}

		@Override
		protected final void onProgressUpdate(Object... values) {
			if (!activity.isFinishing()) {
				// values[0] is the keyword that was searched and values[1] is its result list,
				// both from publishProgress.
				String keyword = CodecUtil.toString(values[0]);
				List result = (List) values[1];
				List<Object> rows = new ArrayList<Object>();
				String searchTip = "查询：含“" + activity.keyword + "”的线路>>";
				rows.add(searchTip);

				// Ignore results for a keyword that is no longer current
				if (!activity.isDestroyed()
						&& keyword.equals(activity.keyword) && result != null
						&& rows.size() > 0) {
					Iterator iterator = result.iterator();
					while (iterator.hasNext()) {
						Object next = iterator.next();
						// Pois are wrapped as PlaceInfo rows and StopRefs are added as they are.
						// Any other result type is dropped.
						if (next instanceof Poi) {
							PlaceInfo posi = new PlaceInfo((Poi) next,
									activity.showStations);
							rows.add(posi);
						} else if (next instanceof StopRef) {
							rows.add(next);
						}
					}
				}
				// A result for an outdated keyword still replaces the list, but only with the tip
				// row.
				activity.searchAdapter.setData(rows);
				super.onProgressUpdate(values);
			}
		}

		/**
		 * Runs on the UI thread right after afterTextChanged sets activity.keyword, so the tip row
		 * shows at once while the search runs.
		 */
		final synchronized void setKeyword(String str) {
			pendingKeyword = str;
			results.removeAll(results);
			results.add("查询:含“" + activity.keyword + "”的线路>>");
			activity.searchAdapter.setData(results);
		}

		final void stop() {
			stopped = true;
		}

	}

}
