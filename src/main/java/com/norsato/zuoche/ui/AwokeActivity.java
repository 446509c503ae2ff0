/*
 * Shows the user's awokes grouped under group headers, each with a toggle, and lets the user add
 * new ones. onResume resets the container and the holder list, then runs an AwokeLoadTask.
 * showAwokeGroups builds one AwokeHolder per row and stores it in cells, which onAwokeConfirmed
 * later searches to switch a matching toggle off. broadcastAwoke turns an awoke into JSON and
 * sends it on the local broadcast manager, which is only set up in onResume. Returning with
 * RESULT_OK from request 12 or 13 triggers a reload.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.model.AwokeGroup;
import com.norsato.zuoche.ui.base.BaseActivity;

import com.norsato.util.StringUtils;
import app.cache.core.CodecUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AwokeActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton addButton;// 添加按钮

	/**
	 * Holds an AwokeHolder for each row built by showAwokeGroups. onResume recreates it empty
	 * before each load.
	 */
	List cells;// 行

	ViewGroup awokeContainer;

	View dataView, noDataView;

	LayoutInflater inflater;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Buckets awokes by group key. The keys list records which groups already exist, and the map
	 * holds the AwokeGroup for each key. For example, awokes in groups A, B, A give two groups,
	 * with A holding the first and third. Null entries are skipped.
	 */
	final List groupAwokes(List list) {
		List results = new ArrayList();
		List keys = new ArrayList();
		Map map = new HashMap();
		for (Iterator i = list.iterator(); i.hasNext();) {
			Awoke awoke = (Awoke) i.next();
			if (awoke == null) {
				continue;
			}
			AwokeGroup ag = null;
			if (keys.contains(awoke.getGroup())) {
				ag = (AwokeGroup) map.get(awoke.getGroup());
			} else {
				keys.add(awoke.getGroup());
				ag = new AwokeGroup();
				ag.setGroup(awoke.getGroup());
				ag.setGroupName(awoke.getGroupName());
				map.put(awoke.getGroup(), ag);
			}
			ag.getAwokes().add(awoke);
		}
		// Output order follows HashMap iteration, not the order in which groups first appeared.
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			results.add(entry.getValue());
		}
		return results;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 13 comes from the add button. A successful return from either request reloads
		// the whole list.
		if (requestCode == 12 && resultCode == RESULT_OK) {
			new AwokeLoadTask(this, this).execute();
		}
		if (requestCode == 13 && resultCode == RESULT_OK) {
			new AwokeLoadTask(this, this).execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (addButton == v) {
			Intent intent = new Intent(this, SearchCourseActivity.class);
			// The "awoke" source value is passed to the search screen. The result comes back here
			// as request 13.
			intent.putExtra("source", "awoke");
			startActivityForResult(intent, 13);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.awoke_view);

		setupHeader("下车提醒", true);

		addButton = (ImageButton) findViewById(R.id.v_headRight);
		awokeContainer = (ViewGroup) findViewById(R.id.awoke_view_box);

		addButton.setImageResource(R.drawable.nav_add);
		addButton.setOnClickListener(this);

		dataView = findViewById(R.id.v_data);
		noDataView = findViewById(R.id.v_noData);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears old rows and holders before loading, so a resume does not show stale or doubled
		// entries.
		awokeContainer.removeAllViews();
		cells = new ArrayList();
		inflater = getLayoutInflater();
		// The broadcast manager is obtained here, so broadcastAwoke must not run before the first
		// onResume.
		broadcastManager = LocalBroadcastManager.getInstance(app);
		new AwokeLoadTask(this, this).execute();
	}

	// Rebuilds the container: a header row per group followed by one row per awoke
	static void showAwokeGroups(AwokeActivity activity, List list) {
		activity.awokeContainer.removeAllViews();
		// A leading divider sits above the first group.
		View divider = activity.inflater.inflate(R.layout.awoke_direct_view, activity.awokeContainer, false);
		activity.awokeContainer.addView(divider);
		for (Iterator i = list.iterator(); i.hasNext();) {
			AwokeGroup group = (AwokeGroup) i.next();
			if (group == null) {
				continue;
			}
			ViewGroup startView = (ViewGroup) activity.inflater.inflate(R.layout.awoke_item_start, activity.awokeContainer, false);
			ImageView icon = (ImageView) startView.findViewById(R.id.awoke_item_icon);
			TextView startName = (TextView) startView.findViewById(R.id.awoke_item_start);
			activity.awokeContainer.addView(startView);
			// When no theme colour is set, green "#55c677" is the fallback. The same rule is
			// applied to the toggles and the status text below.
			icon.setBackgroundColor(Color.parseColor(CodecUtil.isNullOrEmpty(activity.themeColor) ? "#55c677" : activity.themeColor));
			startName.setText(group.getGroupName());
			List awokes = group.getAwokes();
			// A group with no awokes keeps its header. The continue also skips that group's footer
			// divider.
			if (StringUtils.isEmpty(awokes)) {
				continue;
			}
			for (Iterator j = awokes.iterator(); j.hasNext();) {
				Awoke awoke = (Awoke) j.next();
				if (awoke == null) {
					continue;
				}
				AwokeHolder holder = new AwokeHolder(activity);
				// Registering the holder here is what lets onAwokeConfirmed find this row by its
				// awoke.
				activity.cells.add(holder);
				holder.awoke = awoke;
				ViewGroup content = (ViewGroup) activity.inflater.inflate(R.layout.awoke_item_content, activity.awokeContainer, false);
				holder.rootView = content.findViewById(R.id.awoke_item_view);
				holder.titleText = (TextView) content.findViewById(R.id.awoke_item_content_name);
				holder.statusText = (TextView) content.findViewById(R.id.awoke_item_content_note);
				holder.subtitleText = (TextView) content.findViewById(R.id.awoke_item_content_num);
				holder.toggle = (ToggleButton) content.findViewById(R.id.tb_notice);
				holder.titleText.setText(awoke.getName());
				holder.subtitleText.setText("提醒一次");
				// The subtitle is filled in but stays hidden.
				activity.hideViews(holder.subtitleText);
				boolean opened = awoke.isOpened();
				holder.toggle.setChecked(opened);
				if (CodecUtil.isNullOrEmpty(activity.themeColor)) {
					holder.toggle.setBackgroundColor(Color.parseColor("#55c677"));
				} else {
					holder.toggle.setBackgroundColor(Color.parseColor(activity.themeColor));
				}
				// An opened awoke shows "提醒" in the theme colour. Otherwise it shows "不提醒" in
				// grey.
				if (opened) {
					holder.statusText.setTextColor(Color.parseColor(CodecUtil.isNullOrEmpty(activity.themeColor) ? "#55c677" : activity.themeColor));
					holder.statusText.setText("提醒");
				} else {
					holder.statusText.setTextColor(Color.parseColor("#7d8488"));
					holder.statusText.setText("不提醒");
				}
				holder.toggle.setOnCheckedChangeListener(new AwokeToggleListener(activity, holder, awoke));
				holder.rootView.setOnClickListener(new AwokeEditClickListener(activity, awoke));
				activity.awokeContainer.addView(content);
			}
			// A divider closes each group that had at least one row.
			View footer = activity.inflater.inflate(R.layout.awoke_direct_view, activity.awokeContainer, false);
			activity.awokeContainer.addView(footer);
		}
	}

	void broadcastAwoke(Awoke awoke) {
		if (awoke == null) {
			return;
		}
		// The JSON is built with the event bus's entry for the Awoke class.
		String json = JsonNode
				.toJson(awoke, appComponent.getEventBus().find(Awoke.class));
		Intent intent = new Intent();
		// Opened awokes are sent as "add_awoke" and closed ones as "delete_awoke". If neither
		// check holds, the intent goes out with no action set.
		if (awoke.isOpened()) {
			intent.setAction("add_awoke");
		} else if (awoke.isClosed()) {
			intent.setAction("delete_awoke");
		}
		intent.putExtra("json", json);
		broadcastManager.sendBroadcast(intent);
	}

	static void sendAwoke(AwokeActivity activity, Awoke awoke) {
		activity.broadcastAwoke(awoke);
	}

	@Override
	protected void onAwokeConfirmed(Awoke awoke) {
		// A null or empty holder list means no rows exist yet, so there is nothing to update.
		if (StringUtils.isEmpty(cells)) {
			return;
		}
		for (Iterator i = cells.iterator(); i.hasNext();) {
			AwokeHolder holder = (AwokeHolder) i.next();
			if (holder == null) {
				continue;
			}
			if (holder.awoke == null) {
				continue;
			}
			// Only the first matching row is switched off. setChecked fires the toggle's change
			// listener when the checked state actually changes.
			if (holder.awoke.equals(awoke)) {
				holder.toggle.setChecked(false);
				break;
			}
		}
	}
}
