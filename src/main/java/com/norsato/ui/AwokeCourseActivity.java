/*
 * Lets the user pick a transit line and returns its key to the calling activity. On creation it
 * shows up to 20 stored lines through a background LoadCoursesTask. The search button runs
 * SearchCoursesTask with the typed name and the city shown on the city button. Both tasks replace
 * the shared courses list that the adapter and onItemClick read. The city button opens
 * CityVisiblesActivity with request code 1, and onActivityResult writes the chosen city back onto
 * that button, so the next search uses it. Picking a row finishes with RESULT_OK and the line key
 * under "unite_id".
 */
package com.norsato.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.system.ZuocheUser;
import com.norsato.traffic.Course;
import com.norsato.traffic.CourseQuery;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.LoadingTask;

import java.util.List;

/**
 * 选择线路类
 */
public class AwokeCourseActivity extends BaseActivity implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView courseList;
	private EditText courseInput;
	private Button changeCityButton;
	private LayoutInflater inflater;
	/**
	 * Obtained from the data source in onCreate; both background tasks read it.
	 */
	private TrafficRepository courseRepository;

	// 查询结果
	private List courses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awoke_course);
		initHeader("选择线路", true);
		courseRepository = (TrafficRepository) getDataSource().getService(
				TrafficRepository.class);

		courseInput = (EditText) findViewById(R.id.txtCourse);

		courseList = (ListView) findViewById(R.id.lvCourse);
		courseList.setOnItemClickListener(this);

		changeCityButton = (Button) findViewById(R.id.btnChangeCity);
		// Seeds the city from the first of the session's last cities. The button label is later
		// read as the search city, so it doubles as state.
		changeCityButton.setText(userSession.getLastCities()[0]);
		changeCityButton.setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);

		inflater = getLayoutInflater();

		new LoadCoursesTask().execute();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (R.id.btnChangeCity == id) {
			startActivityForResult(new Intent(this,
					CityVisiblesActivity.class), 1);
		} else if (R.id.btnSearch == id) {
			// Blank or whitespace-only input stops here with a toast, and no query is sent.
			if (courseInput.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入线路名称", Toast.LENGTH_SHORT).show();
				return;
			}
			// The city comes from the button label and the name is passed untrimmed; the third
			// argument is 1.
			CourseQuery query = new CourseQuery(changeCityButton.getText()
					.toString(), courseInput.getText().toString(), 1);
			new SearchCoursesTask().execute(new CourseQuery[] { query });
		}
	}

	private final class LoadCoursesTask extends LoadingTask<Object, Void> {
		private List loaded;

		public LoadCoursesTask() {
			super(AwokeCourseActivity.this, "加载中...");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Fetches at most 20 Course entries in the background.
			loaded = courseRepository.listAll(Course.class, 20);
			return true;
		}

		@Override
		public void onSuccess() {
			courses = loaded;
			// An empty result leaves the list without an adapter, so nothing is shown.
			if (loaded.size() > 0) {
				courseList.setAdapter(new CourseAdapter(AwokeCourseActivity.this, courses));
			}
		}
	}

	private final class SearchCoursesTask extends LoadingTask<Object, Object> {
		private List results;
		private CourseQuery query;

		public SearchCoursesTask() {
			super(AwokeCourseActivity.this, "查询中...");
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// execute receives a CourseQuery[] array, so the cast of the varargs array holds.
			return doInBackground((CourseQuery[]) params);
		}

		protected Boolean doInBackground(CourseQuery... params) {
			query = params[0];
			results = courseRepository.findCourses(query);
			// Only a null result returns false. An empty list still counts as success and is
			// handled in onSuccess.
			return (results != null) ? true : false;
		}

		@Override
		public void onSuccess() {
			// With no match, the earlier list and adapter stay visible. For example, a name with
			// no hits in the current city keeps the preloaded lines on screen and only shows the
			// not-found toast.
			if (results.size() > 0) {
				courses = results;
				courseList.setAdapter(new CourseAdapter(AwokeCourseActivity.this, courses));
			} else {
				Toast.makeText(
						AwokeCourseActivity.this,
						"找不到：" + query.city + " " + query.name,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}
	}

	/** Lines in rows of name and last station; also the line pick of the around screens. */
	static final class CourseAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List courses;

		CourseAdapter(Context context, List courses) {
			this.inflater = LayoutInflater.from(context);
			this.courses = courses;
		}

		@Override
		public final int getCount() {
			return courses.size();
		}

		public final Course getItem(int position) {
			return (Course) (courses.get(position));
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			Course item;
			ViewHolder viewHolder;
			// Rows are recycled. A row is inflated and its two TextViews cached in a ViewHolder
			// tag only when there is no old row to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.awoke_course_item,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.content = (TextView) convertView
						.findViewById(R.id.tvContent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			item = getItem(position);
			viewHolder.name.setText(item.getName());
			// The second line is "往 " plus the last station name, giving the direction of travel.
			viewHolder.content.setText("往 "+item.getLastStationName());
			return convertView;
		}
	}

	private static final class ViewHolder {
		private ViewHolder() {
		}

		TextView name, content;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// position indexes the courses field, which matches the adapter because both are set
		// together.
		Course course = (Course) courses.get(position);
		ZuocheUser user = userSession.getCurrentUser();
		// Only a password-logged-in user has the line touched and flushed; any other user still
		// gets the selection returned.
		if (user != null && user.hasPasswordLogin()) {
			course.touch();
			course.flush();
		}
		Intent data = new Intent();
		data.putExtra("unite_id", course.getKey());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, the city picker, is handled here. Other codes go to BaseActivity,
		// which handles the login result.
		if (1 == requestCode) {
			if (RESULT_OK == resultCode) {
				// The picker returns the city name under "object"; a cancelled pick leaves the
				// button unchanged.
				String name = data.getStringExtra("object");
				changeCityButton.setText(name);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
