/*
 * Shows the signed-in user's followed courses as a list and lets a password-logged-in user start a
 * sync. Each resume runs LoadCoursesTask, which reads up to 20 courses from the traffic repository
 * in the background. SyncCoursesTask reads up to 20 courses in the same way, and also sets
 * lastSyncDate. Both tasks pass their list to initView, which replaces the activity's courses
 * field that CourseAdapter reads and then refreshes the empty-list tip and the sync label. Tapping
 * a row opens the activity that AppUtils maps to Course, passing the row's key as "unite_id".
 */
package com.norsato.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.StatLogger;
import com.norsato.system.Session;
import com.norsato.system.ZuocheUser;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.traffic.Course;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AttentionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Starts as an empty list so getCount returns 0 before the first load ends; initView replaces
	 * the whole reference rather than adding to it.
	 */
	private List courses = Collections.emptyList();
	private ListView courseList;
	private TextView tipsView;
	private TextView syncTipsView;
	private TrafficRepository courseSource;
	private LayoutInflater inflater;
	/**
	 * Set once in onCreate, so every row's time is formatted against the moment the screen was
	 * created, not when the row is redrawn.
	 */
	private Date now;
	/**
	 * Written by SyncCoursesTask from the repository's save time, or filled lazily by showSyncDate
	 * from getEndTime; once it is non-null, showSyncDate no longer reads getEndTime.
	 */
	private Date lastSyncDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention);

		initHeader("我的关注", true);

		courseSource = (TrafficRepository) getDataSource().getService(TrafficRepository.class);
		now = new Date();

		courseList = (ListView) findViewById(R.id.lvCourse);
		courseList.setOnItemClickListener(this);
		courseList.setAdapter(new CourseAdapter());

		tipsView = (TextView) findViewById(R.id.tvTips);

		syncTipsView = (TextView) findViewById(R.id.tvSyncTips);

		findViewById(R.id.btnSync).setOnClickListener(this);

		inflater = getLayoutInflater();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running the load here rather than in onCreate makes the list reload every time the
		// screen comes back to the foreground.
		new LoadCoursesTask().execute(new Void[] {});
	}

	final class LoadCoursesTask extends LoadingTask<Void, Void> {// 加载已关注的线路
		private List courses;

		public LoadCoursesTask() {
			super(AttentionActivity.this, "加载中...");
		}

		@Override
		protected Boolean doInBackground(Void... args) {// 在后台读取最多20条关注的线路
			// The limit of 20 caps the list; any further followed courses are not shown.
			this.courses = AbstractPagedIterator.takeItems(courseSource.schemaFor(Course.class), 20);
			return true;
		}
		
		@Override
		protected void onSuccess() {
			initView(courses);
		}

		@Override
		protected void onCannel() {// 取消加载时关闭页面
			finish();
		}
	}

	private void initView(List courses) {// 刷新列表并显示提示
		// CourseAdapter has no list of its own, so the rows only change because this field is
		// replaced before notifyDataSetChanged.
		this.courses = courses;
		((BaseAdapter) courseList.getAdapter()).notifyDataSetChanged();
		if (courses.size() > 0) {
			tipsView.setVisibility(View.GONE);
		} else {
			tipsView.setText("没有已关注的线路");
			tipsView.setVisibility(View.VISIBLE);
		}
		showSyncDate();
	}

	final class CourseAdapter extends BaseAdapter {// 关注列表页面显示数据
		@Override
		public final int getCount() {
			return courses.size();
		}

		@Override
		public final Session getItem(int pos) {
			return (Session) courses.get(pos);
		}

		@Override
		public final long getItemId(int pos) {
			return pos;
		}

		@Override
		public final View getView(int pos, View view, ViewGroup parent) {
			View realView = null;
			CourseViewHolder holder = null;
			// A null view means there is no recycled row, so a new row is inflated and its holder
			// is stored in the tag; a recycled row reuses the tag and skips findViewById.
			if (view == null) {
				realView = inflater.inflate(R.layout.attention_item, null);
				TextView subject = (TextView) realView.findViewById(R.id.tvSubject);
				TextView time = (TextView) realView.findViewById(R.id.tvDate);
				holder = new CourseViewHolder(subject, time);
				realView.setTag(holder);
			} else {// 重用已有的控件
				realView = view;
				holder = (CourseViewHolder) view.getTag();
			}

			Session session = getItem(pos);
			holder.subjectView.setText(session.getSessionId());// 设置关注的名称tvSubject
			holder.dateView.setText(AppUtils.formatDateOrTime(session.getSessionTime(), now));// 设置关注的时间

			return realView;
		}
	}

	private final class CourseViewHolder {
		TextView subjectView;
		TextView dateView;
		CourseViewHolder(TextView subject, TextView time) {
			subjectView = subject;
			dateView = time;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSync:
			// Sync needs a user who logged in with a password; anyone else, including no user, is
			// sent to the login screen.
			ZuocheUser user = userSession.getCurrentUser();
			if (user != null && user.hasPasswordLogin()) {
				new SyncCoursesTask().execute(new Void[] {});
			} else {
				gotoLogin();
			}
			break;

		default:
			break;
		}
	}

	private final class SyncCoursesTask extends LoadingTask<Void, Void> {
		private List courses;

		public SyncCoursesTask() {
			super(AttentionActivity.this, "同步中...", false);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			// A null save time makes the task return false before the list is read, so neither
			// courses nor lastSyncDate changes.
			Date saveDate = courseSource.getSaveTime();
			if (saveDate != null) {
				// Set before initView runs, so showSyncDate shows this time instead of falling
				// back to getEndTime.
				lastSyncDate = saveDate;
				courses = AbstractPagedIterator.takeItems(courseSource.schemaFor(Course.class), 20);
				return true;
			}

			return false;
		}

		@Override
		public final void onSuccess() {
			StatLogger.onEvent(AttentionActivity.this, "SYNC_COURSE", null);			
			initView(courses);
		}
	}

	private void showSyncDate() {// 显示同步时间
		ZuocheUser user = userSession.getCurrentUser();
		if (user != null && user.hasPasswordLogin()) {
			if (lastSyncDate == null) {
				lastSyncDate = courseSource.getEndTime();
			}
			// An empty or null nickname falls back to the login name for the greeting.
			String userName = TextUtils.isEmpty(user.getNickname()) ? user.getLoginName() : user.getNickname();
			if (lastSyncDate == null) {
				syncTipsView.setText(userName + "，还未同步");
			} else {
				syncTipsView.setText(userName + "，上次同步时间：" + AppUtils.formatDateOrTime(lastSyncDate, new Date()));
			}
		} else {
			syncTipsView.setText("登录后可同步关注的线路到示例站");
		}
	}

	@Override
	protected void onLoginSuccess() {
		// After a login only the sync label is refreshed; the course list is not reloaded here.
		showSyncDate();
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int pos, long id) {
		final CourseAdapter adapter = (CourseAdapter) parent.getAdapter();
		Course course = (Course) adapter.getItem(pos);// 从关注列表中取出数据
		Class activityClazz = AppUtils.getActivityClass(Course.class);
		if (activityClazz != null) {
			Intent intent = new Intent(this, activityClazz);
			intent.putExtra("unite_id", course.getKey());
			startActivity(intent);
		}
	}

}
