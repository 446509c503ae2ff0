/*
 * Shows the user's saved places as a list whose first three rows are always the fixed home,
 * company and school slots, followed by every other place. reinitPois rebuilds that list from the
 * repository, PoiAdapter draws it, and a tap selects a row to reveal its edit, rename and delete
 * tools. Adding or editing a place opens CommonPoiEditActivity for a result, and renaming uses a
 * dialog. Every change or sync ends by reloading the list. Syncing needs a password login and runs
 * in SyncPoiTask, which stores the new sync time that showSyncDate then displays.
 */
package com.norsato.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.StatLogger;
import com.norsato.R;
import com.norsato.system.ZuocheUser;
import com.norsato.tern.ext.AbstractPagedIterator;
import com.norsato.traffic.Poi;
import com.norsato.traffic.TrafficRepository;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 常用地点
 */
public class CommonPoiActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Repository service that supplies the Poi table, the stored sync time and the sync call
	 * itself.
	 */
	private TrafficRepository poiDataSource;
	/**
	 * Entries 0 to 2 are the reserved slots and may be null when unset. From index 3 on, entries
	 * are never null, because only non-null places are appended there.
	 */
	private List pois;

	private LayoutInflater inflater;
	private TextView tipsView;
	private ListView poiListView;
	private EditText nicknameEdit;

	/**
	 * Position of the row whose tool bar is open, or -1 when no row is selected. Both getView and
	 * the rename dialog depend on it.
	 */
	private int selectedIndex = -1;
	/**
	 * Cached sync time. It is read from the repository only while still null, and SyncPoiTask
	 * overwrites it after a successful sync.
	 */
	private Date lastSyncDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_poi);
		this.initHeader("常用地点", true);

		// data
		this.poiDataSource = (TrafficRepository) this.getDataSource().getService(TrafficRepository.class);
		this.reinitPois();

		// ui
		this.tipsView = (TextView) this.findViewById(R.id.tvTips);
		this.poiListView = (ListView) this.findViewById(R.id.lvPoi);
		this.poiListView.setAdapter(new PoiAdapter());
		this.poiListView.setOnItemClickListener(this);

		this.findViewById(R.id.btnAdd).setOnClickListener(this);
		this.findViewById(R.id.btnSync).setOnClickListener(this);

		this.inflater = this.getLayoutInflater();
		this.showSyncDate();
	}

	private void reinitPois() {
		// Sorting first makes the slot assignment below deterministic. The check skips the call
		// when there are zero or one places.
		List<Poi> pois = AbstractPagedIterator.takeItems(this.poiDataSource.tableFor(Poi.class), -1);
		if (pois.size() > 1) {
			Collections.sort(pois, Poi.NAME_COMPARATOR);
		}
		// the first three slots are reserved for home, company and school
		List result = new ArrayList(pois.size());
		// The three nulls stand for unset slots. onItemClick and getView treat a null at positions
		// 0 to 2 as "not yet set".
		result.add(null);
		result.add(null);
		result.add(null);
		// Places are already sorted, so the first match by Poi.NAME_COMPARATOR takes a reserved slot. A
		// second place nicknamed "我的家" falls through to the general part of the list.
		for (Poi poi : pois) {
			// A place with no record date is not (or no longer) a common place.
			if (poi.getRecordDate() == null) {
				continue;
			}
			if ("我的家".equals(poi.getDisplayName())) {
				if (result.get(0) == null) {
					result.set(0, poi);
					continue;
				}
			}
			if ("我的公司".equals(poi.getDisplayName())) {
				if (result.get(1) == null) {
					result.set(1, poi);
					continue;
				}
			}
			if ("我的学校".equals(poi.getDisplayName())) {
				if (result.get(2) == null) {
					result.set(2, poi);
					continue;
				}
			}
			result.add(poi);
		}
		this.pois = result;
		// On the first call from onCreate the list view does not exist yet, so there is no adapter
		// to notify.
		if (this.poiListView != null) {
			((PoiAdapter) this.poiListView.getAdapter())
					.notifyDataSetChanged();
		}
	}

	private void showSyncDate() {
		ZuocheUser user = this.userSession.getUser();
		if (user == null || user.hasPasswordLogin() == false) {
			this.tipsView.setText("登录后可同步常用地点到座车网");
			return;
		}

		// Only a null cache triggers a repository read. Once set, the value changes only through
		// SyncPoiTask.
		if (lastSyncDate == null) {
			lastSyncDate = this.poiDataSource.getSyncTime();
		}
		String name;
		if (!TextUtils.isEmpty(user.getLoginName())) {
			name = user.getLoginName();
		} else {
			name = user.getLoginName();
		}
		if (lastSyncDate == null) {
			this.tipsView.setText(new StringBuilder().append(name)
					.append("，还未同步").toString());
		} else {
			this.tipsView.setText(new StringBuilder().append(name)
					.append("，上次同步时间：")
					.append(AppUtils.formatDateOrTime(lastSyncDate, new Date())).toString());
		}
	}

	public void onClick(View view) {
		int id = view.getId();
		if (R.id.btnAdd == id) {
			this.toEditPoi(null, null, null);
		} else if (R.id.ivIndicator == id) {
			// indicator clicks are ignored
		} else if (R.id.btnDelete == id) {
			Poi poi;
			// Reserved slots are cleared to null rather than removed, so home, company and school
			// stay at positions 0 to 2. A general row is removed, which shifts the rows after it
			// up by one.
			if (this.selectedIndex < 3) {
				poi = (Poi) this.pois.set(this.selectedIndex, null);
			} else {
				poi = (Poi) this.pois.remove(this.selectedIndex);
			}
			if (poi != null) {
				// Resetting the alias to the plain name, clearing the created state and flushing
				// persists the removal, so the place no longer shows up as a common place.
				poi.setAlias(poi.getName());
				poi.clearCreated();
				poi.flush();

				this.selectedIndex = -1;
				((PoiAdapter) this.poiListView.getAdapter())
						.notifyDataSetChanged();
			}
		} else if (R.id.btnRename == id) {
			this.showDialog(1);
		} else if (R.id.btnEdit == id) {
			this.toEditPoi((Poi) this.pois.get(this.selectedIndex),
					this.selectedIndex);
		} else if (R.id.btnOk == id) {
			// Trimmed before validation, so a name of only spaces becomes empty and is rejected
			// with the "give it a name" message.
			String name = nicknameEdit.getText().toString().trim();
			String error = checkPoiNickname(name);
			if (!TextUtils.isEmpty(error)) {
				Toast.makeText(this, error, Toast.LENGTH_LONG).show();
			} else {
				Poi poi = (Poi) this.pois.get(this.selectedIndex);
				if (poi != null) {
					poi.setAlias(name);
					// The place is refreshed and flushed before reinitPois, because reinitPois
					// reads the table again. A new alias matching a reserved nickname can then
					// move the place into an empty slot.
					poi.refresh();
					poi.flush();

					((PoiAdapter) this.poiListView.getAdapter())
							.notifyDataSetChanged();
				}
				// Rebuilt from the repository rather than patched in place, so the order and slot
				// assignment follow the new name.
				this.reinitPois();
				this.dismissDialog(1);
			}
		} else if (R.id.btnSync == id) {
			ZuocheUser user = this.userSession.getUser();
			if (user == null || user.hasPasswordLogin() == false) {
				this.gotoLogin();
			} else {
				new SyncPoiTask().execute();
			}
		}
	}

	/**
	 * Returns an error message, or null when the name is valid. Length counts Java chars, so 50 is
	 * allowed and 51 is rejected. A single character from the listed set fails, for example "a/b",
	 * while "a-b" passes.
	 */
	public static String checkPoiNickname(String name) {
		if ((name == null) || (name.length() <= 0)) {
			return "为这个地点起个名字吧";
		} else if (name.length() > 50) {
			return "名字不能超过50个字符";
		} else {
			for(char c: name.toCharArray()){
				if((c == '~') || (c == '!') || (c == '#') || 
						(c == '$') || (c == '%') || (c == '^') || 
						(c == '*') || (c == '=') || (c == ':') || 
						(c == ';') || (c == '"') || (c == '?') || 
						(c == '<') || (c == '>') || (c == '|') || 
						(c == '\\') || (c == '/')){
					return "名字不能包含特殊字符";
				}
			}
		}
		return null;
	}

	@Override
	protected void onLoginSuccess() {
		this.showSyncDate();
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A null entry can only be one of the unset reserved slots, so tapping it goes straight to
		// the editor instead of selecting the row.
		Poi poi = (Poi) pois.get(position);
		if (poi == null) {
			this.toEditPoi(poi, position);
		} else {
			// Tapping the selected row again clears the selection. Either way the adapter redraws
			// so the tool bar follows selectedIndex.
			if (this.selectedIndex == position) {
				this.selectedIndex = -1;
				((PoiAdapter) this.poiListView.getAdapter())
						.notifyDataSetChanged();
			} else {
				this.selectedIndex = position;
				((PoiAdapter) this.poiListView.getAdapter())
						.notifyDataSetChanged();
			}
		}
	}

	private void toEditPoi(Poi poi, int position) {
		if (poi == null) {
			String object;
			String message;
			// An unset slot's position chooses the nickname and prompt passed to the editor.
			// Position 1, for example, sends the company nickname.
			if (position == 0) {
				object = "我的家";
				message = "请输入家的位置";
			} else if (1 == position) {
				object = "我的公司";
				message = "请输入公司的位置";
			} else if (2 == position) {
				object = "我的学校";
				message = "请输入学校的位置";
			} else {
				object = null;
				message = null;
			}
			this.toEditPoi(object, message, null);
		} else {
			this.toEditPoi(null, null, poi);
		}
	}

	private void toEditPoi(String object, String message, Poi poi) {
		Intent intent = new Intent(this, CommonPoiEditActivity.class);
		intent.putExtra("object", object);
		intent.putExtra("message", message);
		if (poi != null) {
			// When editing an existing place, only its key is passed, and the editor looks the
			// place up by that key.
			intent.putExtra("unite_id", poi.getKey());
		}
		// Request code 1 is the value onActivityResult checks before logging and reloading.
		this.startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit returns a different result code and leaves the list untouched.
		if ((1 == requestCode) && (RESULT_OK == resultCode)) {
			StatLogger.onEvent(this, "ADD_POI", data
					.getStringExtra("reference"));
			Toast.makeText(this, "设置成功", Toast.LENGTH_LONG).show();
			this.reinitPois();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The rename dialog is only built while a row is selected. It also stores nicknameEdit,
		// which the btnOk branch of onClick reads later.
		if ((1 == id) && (-1 != this.selectedIndex)) {
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.common_poi_nickname_dialog);
			((TextView) dialog.findViewById(R.id.tvTitle)).setText("重命名");
			this.nicknameEdit = (EditText) dialog.findViewById(R.id.txtNickname);
			dialog.findViewById(R.id.btnOk).setOnClickListener(this);
			Window window = dialog.getWindow();
			window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if ((1 == id) && (-1 != this.selectedIndex)) {
			// Runs each time the dialog is shown, not only when it is created. This refills the
			// field with the current selection's display name and selects it all so typing
			// replaces it.
			Poi poi = (Poi) this.pois.get(this.selectedIndex);
			if (poi != null) {
				this.nicknameEdit.setText(poi.getDisplayName());
				this.nicknameEdit.selectAll();
			}
		}
		super.onPrepareDialog(id, dialog);
	}

	private final class SyncPoiTask extends LoadingTask<Void, Void> {

		SyncPoiTask() {
			super(CommonPoiActivity.this, "同步中...", false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result;
			// A null date means the sync did not succeed, and the cached sync time keeps its old
			// value.
			Date newSyncDate = poiDataSource.sync();
			if (newSyncDate != null) {
				CommonPoiActivity.this.lastSyncDate = newSyncDate;
				result = true;
			} else {
				result = false;
			}
			return result;
		}

		@Override
		public void onSuccess() {
			// After a sync the list is reloaded, because places may have changed on the server
			// side, and the tips text shows the new time.
			StatLogger.onEvent(CommonPoiActivity.this, "SYNC_POI", null);
			CommonPoiActivity.this.reinitPois();
			CommonPoiActivity.this.showSyncDate();
		}
	}

	final class PoiAdapter extends BaseAdapter {

		public final int getCount() {
			// The count is at least three because of the reserved slots.
			return CommonPoiActivity.this.pois.size();
		}

		public final Poi getItem(int position) {
			return (Poi) CommonPoiActivity.this.pois.get(position);
		}

		public final long getItemId(int position) {
			// Positions double as ids, since the rows carry no stable id of their own.
			return position;
		}

		public final View getView(int pos, View view, ViewGroup parent) {
			CommonPoiActivity.PoiViewHolder holder;
			// Inflates and wires a row only once. Recycled views reuse the holder stored in the
			// tag, and the click listeners attached here stay valid.
			if (view == null) {
				holder = new PoiViewHolder();
				view = inflater.inflate(R.layout.common_poi_item, parent,
						false);
				holder.iconView = (ImageView) view.findViewById(R.id.ivPoiIcon);
				holder.nameView = (TextView) view.findViewById(R.id.tvName);
				holder.contentView = (TextView) view
						.findViewById(R.id.tvContent);
				holder.indicatorView = view.findViewById(R.id.ivIndicator);
				holder.editButton = view.findViewById(R.id.btnEdit);
				holder.renameButton = view.findViewById(R.id.btnRename);
				holder.deleteButton = view.findViewById(R.id.btnDelete);
				holder.toolsView = view.findViewById(R.id.vgTools);

				holder.editButton.setOnClickListener(CommonPoiActivity.this);
				holder.renameButton.setOnClickListener(CommonPoiActivity.this);
				holder.deleteButton.setOnClickListener(CommonPoiActivity.this);
				view.setTag(holder);
			} else {
				holder = (PoiViewHolder) view.getTag();
			}
			Poi poi = (Poi) CommonPoiActivity.this.pois.get(pos);
			int icon;
			// The icon depends only on the position: the first three rows get the reserved icons
			// and every later row gets the general icon.
			if (pos == 0) {
				icon = R.drawable.ic_poi_home;
			} else if (1 == pos) {
				icon = R.drawable.ic_poi_company;
			} else if (2 == pos) {
				icon = R.drawable.ic_poi_school;
			} else {
				icon = R.drawable.ic_poi_general;
			}
			holder.iconView.setImageResource(icon);
			if (poi != null) {
				holder.nameView.setText(poi.getDisplayName());
				if (TextUtils.isEmpty(poi.getCustomName())) {
					holder.contentView.setVisibility(View.GONE);
				} else {
					holder.contentView.setText(poi.getCustomName());
					holder.contentView.setVisibility(View.VISIBLE);
				}
				// Delete is offered only for a set place, because an unset reserved slot has
				// nothing to remove.
				holder.deleteButton.setVisibility(View.VISIBLE);
			} else {
				String name;
				// This branch only runs for positions 0 to 2, because general rows are never null.
				// That makes the final else the school slot.
				if (pos == 0) {
					name = "我的家";
				} else if (1 == pos) {
					name = "我的公司";
				} else {
					name = "我的学校";
				}
				holder.nameView.setText(name);
				if (pos == 0) {
					holder.contentView.setText("孩子牵衣问,归来何太迟?");
					holder.contentView.setVisibility(View.VISIBLE);
				} else {
					holder.contentView.setVisibility(View.GONE);
				}
				holder.deleteButton.setVisibility(View.GONE);
			}
			boolean selected = CommonPoiActivity.this.selectedIndex == pos;
			holder.indicatorView.setSelected(selected);
			holder.toolsView.setVisibility((selected) ? View.VISIBLE
					: View.GONE);
			// A reserved slot's place is chosen by its nickname, so renaming is offered only from
			// position 3 on.
			if (pos < 3) {
				holder.renameButton.setVisibility(View.GONE);
			} else {
				holder.renameButton.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}

	/**
	 * Caches a row's child views so getView skips repeated findViewById calls on recycled rows.
	 */
	private final class PoiViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView contentView;
		View indicatorView;
		View deleteButton;
		View editButton;
		View renameButton;
		View toolsView;
	}
}
