/*
 * Lists the stored station reminders (Awoke entries) and lets the user pick a reminder radius of
 * 500, 1000 or 1500. Each row has a checkable name and a delete button. onResume reads every
 * reminder from the repository, sends the started ones to AwokeService, and rebuilds the adapter
 * in reverse of the read order. onClick handles all taps by view id: adding, toggling, deleting
 * and the radius panel. The row views reach their reminder through their tag, which getView sets.
 * updateService is the one path to AwokeService; it sends the reminders' key ids and an option
 * code. The radius is loaded from, and saved to, the settings service that settings() returns.
 */
package com.norsato.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.norsato.R;
import com.norsato.background.AwokeService;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.traffic.Awoke;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.MyTabActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AwokeActivity extends BaseActivity implements View.OnClickListener, MyTabActivity.TabDispatcher {
	private TrafficRepository courseSource;
	private ListView listView;
	private ImageView guideView;
	private View filterBox;
	private RadioGroup distanceGroup;
	/**
	 * The 500 here is replaced in onCreate by the stored radius.
	 */
	private int distance = 500;// 默认的提醒距离为500

	/**
	 * The three radii map to the radio buttons rbmin, rbminddle and rbmax; any other stored value
	 * is shown as rbmin, and pressing OK then saves it as 500.
	 */
	private final int minDistance = 500;
	private final int middleDistance = 1000;
	private final int maxDistance = 1500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awoke);

		courseSource = (TrafficRepository) getDataSource().getService(TrafficRepository.class);
		listView = (ListView) findViewById(R.id.lvAwoke);
		// The list does no selection tracking; each row's checked state comes from its reminder's
		// isStarted in getView.
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		guideView = (ImageView) findViewById(R.id.ivGuide);
		// The reminder radius is the G2 settings' (sys_config awoke_distance), as AwokeService reads it
		distance = settings().getAlertRadius();

		findViewById(R.id.btnFilterOk).setOnClickListener(this);
		findViewById(R.id.btnFilter).setOnClickListener(this);
		findViewById(R.id.btnAdd).setOnClickListener(this);
		findViewById(R.id.boxFilter).setOnClickListener(this);
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (R.id.btnAdd == id) {
			startActivityForResult(new Intent(this, AwokeAddActivity.class), 1);
		} else if (R.id.tvStationName == id) {// 修改提醒打开或关闭
			final Awoke awoke = (Awoke) view.getTag();
			// The view is toggled first and then read. For example, an unchecked row becomes
			// checked, so the reminder is started and option 1 asks the service to start it.
			final Checkable checkable = (Checkable) view;
			checkable.toggle();
			int option;
			if (checkable.isChecked()) {
				awoke.start();
				option = 1;
			} else {
				awoke.stop();
				option = 2;
			}
			// The new state is persisted before the service is told, so the service sees the
			// stored state.
			awoke.flush();
			updateService(option, Arrays.asList(new Awoke[] { awoke }));
		} else if (R.id.btnDelete == id) {
			final Awoke awoke = ((Awoke) view.getTag());
			// Read before complete(), so the stop message goes only for a reminder that was
			// running.
			boolean running = awoke.isStarted();// 判断唤醒对象是否已经启动
			awoke.complete();
			awoke.flush();
			AwokeAdapter adapter = ((AwokeAdapter) listView.getAdapter());
			adapter.deleteAwoke(awoke);// 从列表中删除该提醒
			adapter.notifyDataSetChanged();// 通知列表刷新
			if (running) {
				updateService(2, Arrays.asList(new Awoke[] { awoke }));
			} else if (AbstractPagedIterator.takeItems(courseSource.getTable(), -1).size() == 0) {
				guideView.setVisibility(View.VISIBLE);
			}
		} else if (R.id.btnFilter == id) {
			toggleFilterView();
		} else if (R.id.btnFilterOk == id) {
			// Any checked id other than rbminddle or rbmax, including none (-1), gives the minimum
			// radius.
			int rgId = distanceGroup.getCheckedRadioButtonId();
			if (R.id.rbminddle == rgId) {
				distance = middleDistance;
			} else if (R.id.rbmax == rgId) {
				distance = maxDistance;
			} else {
				distance = minDistance;
			}

			toggleFilterView();

			// The radius is saved only on OK; closing the panel in other ways keeps the stored
			// value.
			settings().setAlertRadius(distance);
		} else if (R.id.boxFilter == id) {// 点击空白区域，退出筛选界面
			toggleFilterView();
		}
	}

	private void toggleFilterView() {// 切换筛选界面的显示
		// The panel views are looked up on first use; onBackPressed checks filterBox for null
		// because the panel may never have been opened.
		if (filterBox == null) {
			filterBox = findViewById(R.id.boxFilter);// 筛选容器
			distanceGroup = (RadioGroup) findViewById(R.id.rgDistant);// 提醒距离选项
		}

		if (filterBox.getVisibility() == View.VISIBLE) {
			filterBox.setVisibility(View.GONE);
		} else {
			// Opening the panel pre-checks the button that matches the current radius, so OK
			// without changes keeps it.
			if (distance == middleDistance) {
				distanceGroup.check(R.id.rbminddle);
			} else if (distance == maxDistance) {
				distanceGroup.check(R.id.rbmax);
			} else {
				distanceGroup.check(R.id.rbmin);
			}
			filterBox.setVisibility(View.VISIBLE);
		}

	}

	private void updateService(int option, List awokes) {// option 为 1 时启动提醒，为 2 时停止提醒
		// A null or empty list returns without starting the service, so a resume with no started
		// reminders sends nothing.
		if (awokes == null || awokes.size() == 0) {
			return;
		}

		Intent intent = new Intent(this, AwokeService.class);
		ArrayList ids = new ArrayList();
		for (Iterator it = awokes.iterator(); it.hasNext();) {
			Awoke awoke = (Awoke) it.next();
			ids.add(awoke.getKey().getId());
		}
		intent.putStringArrayListExtra("unite_ids", ids);
		intent.putExtra("option", option);

		startService(intent);
	}

	@Override
	protected void onResume() {
		// Uses the same repository call as the delete branch; the -1 is passed as it stands.
		List list = AbstractPagedIterator.takeItems(courseSource.getTable(), -1);
		int size = list.size();
		
		if (size > 0) {
			List prompts = new ArrayList(size);
			List departures = new ArrayList(size);
			// Walking from the end reverses the order: a read of [A, B, C] is shown as C, B, A.
			for (int idx = size - 1; idx >= 0; idx--) {
				Awoke awoke = (Awoke) list.get(idx);
				if (awoke.isStarted()) {
					prompts.add(awoke);
				}
				departures.add(awoke);
			}
			// Every resume resends the start request for the reminders marked started.
			updateService(1, prompts);
			// A new adapter is built on each resume, so deletions made through deleteAwoke last
			// only until the next reload from the repository.
			listView.setAdapter(new AwokeAdapter(this, departures));
			guideView.setVisibility(View.GONE);
		} else {
			listView.setAdapter(
					new AwokeAdapter(this, Collections.emptyList()));				
			guideView.setVisibility(View.VISIBLE);	
		}

		super.onResume();
	}

	@Override
	public void dispatchNewIntent(Intent intent) {
	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	final class AwokeAdapter extends BaseAdapter {
		private List awokes;
		private LayoutInflater inflater;
		private AwokeActivity activity;
		AwokeAdapter(Context context, List list) {
			// The activity is kept because it is the click listener for each row's name and delete
			// button.
			activity = AwokeActivity.this;
			awokes = list;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public final int getCount() {
			return awokes.size();
		}

		public final Awoke getItem(int pos) {
			return (Awoke) awokes.get(pos);
		}

		public final long getItemId(int pos) {
			return pos;
		}

		public final View getView(int pos, View view, ViewGroup parent) {
			View realView = null;
			AwokeViewHolder holder = null;
			if (view == null) {
				realView = inflater.inflate(R.layout.awoke_item, null);
				holder = activity.new AwokeViewHolder();
				holder.stationNameView = (CheckedTextView) realView.findViewById(R.id.tvStationName);
				holder.stationNameView.setOnClickListener(activity);
				holder.deleteButton = (ImageView) realView.findViewById(R.id.btnDelete);
				holder.deleteButton.setOnClickListener(activity);
				realView.setTag(holder);
			} else {
				realView = view;
				holder = (AwokeViewHolder) view.getTag();
			}

			// The tags are reset on every call, so a recycled row always points to the reminder it
			// now shows.
			final Awoke awoke = getItem(pos);
			String city = awoke.getCity();
			// With no city the row shows just the name; otherwise it shows the city in a blue
			// font, a line break, and then the name.
			if (TextUtils.isEmpty(city)) {
				holder.stationNameView.setText(awoke.getName());
			} else {
				String tag = "<font color=\"#00a0e9\">";
				String name = awoke.getName();
				holder.stationNameView.setText(Html.fromHtml(tag + city + "</font><br/>" + name));
			}
			holder.stationNameView.setTag(awoke);
			holder.stationNameView.setChecked(awoke.isStarted());

			holder.deleteButton.setTag(awoke);

			return realView;
		}

		public final void deleteAwoke(Awoke awoke) {
			// Removes the reminder only from this adapter's list; the caller must call
			// notifyDataSetChanged.
			awokes.remove(awoke);
		}
	}

	final class AwokeViewHolder {
		CheckedTextView stationNameView;
		ImageView deleteButton;
	}

	@Override
	public void onBackPressed() {
		if (filterBox != null && filterBox.getVisibility() == View.VISIBLE) {
			toggleFilterView();
		} else {
			// With the panel hidden, the back press goes to the parent activity instead of this
			// one.
			this.getParent().onBackPressed();
		}
	}

	/**
	 * Looks up the SystemProvider service and casts it to CityVisibility, which holds the reminder
	 * radius.
	 */
	private com.norsato.zuoche.system.account.CityVisibility settings() {
		return (com.norsato.zuoche.system.account.CityVisibility) getZuocheApplication().getDataStore()
				.getService(com.norsato.zuoche.system.SystemProvider.class);
	}
}
