/*
 * Shows stored hotspot messages in a list backed by a paged cursor of 15 items per page, mapping
 * each list position to a page and an offset within it. Tapping an item opens its detail screen. A
 * long press switches the list into multi-select mode, where the delete button removes the checked
 * messages and re-queries the cursor. Opening the screen also clears the message notification.
 */
package com.norsato.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.sns.SnsService;
import com.norsato.sns.Hotspot;
import com.norsato.ui.app.AppUtils;

import app.value.PagedIterator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HotspotActivity extends BaseActivity implements
		View.OnClickListener, OnItemClickListener {

	private SnsService messageStore;
	private LayoutInflater inflater;

	private ListView listView;
	private TextView titleView;
	private View backButton, deleteButton, cancelButton;

	/**
	 * Shared by the adapter and the delete handler. Both convert a position to a page and offset
	 * with the same divisor 15. It is replaced after a delete, and the adapter always reads this
	 * field, so it sees the new cursor.
	 */
	private PagedIterator messageCursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageStore = (SnsService) getDataSource().getService(
				SnsService.class);
		messageCursor = messageStore.queryHotspots();
		// The page size must stay equal to the 15 used in the position arithmetic in onClick and
		// getItem, or items will be read from the wrong page.
		messageCursor.setPageSize(15);
		setContentView(R.layout.hotspot);

		backButton = findViewById(R.id.btnBackOff);
		backButton.setOnClickListener(this);
		cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		deleteButton = findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.tvHeaderTitle);
		titleView.setText("消息中心");

		listView = (ListView) findViewById(R.id.lvHotspot);

		inflater = getLayoutInflater();

		// The adapter and the long-press listener are installed only when there are messages; with
		// none, only the guide image is shown.
		if (messageCursor.getCount() > 0) {
			listView.setOnItemClickListener(this);
			listView.setAdapter(new HotspotAdapter());
			// 长按进入多选模式
			listView.setOnCreateContextMenuListener(this);
		} else {
			// 无消息时，显示引导页
			findViewById(R.id.ivGuide).setVisibility(View.VISIBLE);
		}

		// 取消消息通知
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification whose id is this layout's resource id.
		nm.cancel(R.layout.hotspot);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.btnBackOff) {
			this.finish();
		} else if (vid == R.id.btnDelete) {
			// -- 批量删除
			long[] ids = listView.getCheckItemIds();
			// Nothing checked means nothing to delete.
			if (ids == null || ids.length <= 0)
				return;

			List list = new ArrayList(ids.length);
			for (long id : ids) {
				// Item ids equal list positions, so id 37 gives page 37 / 15 + 1 = 3 and offset 37
				// % 15 = 7.
				int index = (int) id / 15 + 1;
				Hotspot md = (Hotspot) pageItem(messageCursor, index, (int) id
						% 15);
				list.add(md.getKey());
			}

			// Keys are collected first because the cursor positions shift once messages are
			// removed.
			messageStore.deleteHotspots(list);

			// cursor更新
			messageCursor = messageStore.queryHotspots();
			messageCursor.setPageSize(15);
			// Returning to normal mode clears the checks and notifies the adapter, which then
			// redraws from the fresh cursor.
			changeListMode(0);
		} else if (vid == R.id.btnCancel) {
			changeListMode(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// In multi-select mode a tap only toggles the check, so the views are redrawn to update
		// the check boxes.
		if (ListView.CHOICE_MODE_MULTIPLE == listView.getChoiceMode()) {
			// -- notify item mark
			((HotspotAdapter) listView.getAdapter()).notifyDataSetChanged();
		} else {
			Hotspot msg = (Hotspot) parent.getAdapter().getItem(position);
			Intent intent = new Intent(this, HotspotDetailActivity.class);
			intent.putExtra("unite_id", msg.getKey());
			startActivityForResult(intent, 1);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// A long press is captured through the context menu callback to enter multi-select mode;
		// no menu items are added.
		changeListMode(2);
	}

	/**
	 * Mode 0 is normal browsing; any other value selects multi-select mode.
	 */
	private void changeListMode(int mode) {
		if (mode == 0) {
			titleView.setText("消息中心");
			backButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			listView.clearChoices();
			((HotspotAdapter) listView.getAdapter()).notifyDataSetChanged();
		} else {
			titleView.setText("选择消息");
			backButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves multi-select mode first instead of closing the screen.
		if (ListView.CHOICE_MODE_MULTIPLE == listView.getChoiceMode()) {
			changeListMode(0);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the detail launch, so the list is redrawn to pick up changes such
		// as the read state.
		if (1 == requestCode) {
			// 由详情页返回 => 刷新列表
			((HotspotAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	private final class HotspotAdapter extends BaseAdapter {

		private HotspotActivity activity = HotspotActivity.this;

		@Override
		public final int getCount() {
			return activity.messageCursor.getCount();
		}

		@Override
		public final Hotspot getItem(int position) {
			PagedIterator opc = activity.messageCursor;
			// Position 20 maps to page 2, offset 5.
			return (Hotspot) pageItem(opc, position / 15 + 1, position % 15);
		}

		@Override
		public final long getItemId(int position) {
			// The id is the position itself, so the checked ids in the list are positions.
			return position;
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			View v;
			HotspotHolder holder;
			// New rows get a holder stored in the view's tag; recycled rows reuse it to avoid
			// repeated view lookups.
			if (convertView == null) {
				v = activity.inflater.inflate(R.layout.hotspot_item, parent,
						false);
				holder = activity.new HotspotHolder();
				holder.readStateView = v.findViewById(R.id.ivReadState);
				holder.subjectView = (TextView) v.findViewById(R.id.tvSubject);
				holder.dateView = (TextView) v.findViewById(R.id.tvDate);
				holder.checkBox = (Checkable) v
						.findViewById(R.id.cbSelectState);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (HotspotHolder) v.getTag();
			}

			Hotspot md = getItem(position);
			holder.readStateView.setSelected(md.getReaded());// 图标表明已读状态
			holder.subjectView.setText(md.getSubject());// 标题

			// 粗体表明未读状态
			Paint pt = holder.subjectView.getPaint();
			pt.setFakeBoldText(!md.getReaded());
			holder.dateView.setText(AppUtils.formatDate(md// 时间显示
					.getIssueDate()));

			// 是否已经选中
			int index = Arrays.binarySearch(activity.listView.getCheckItemIds(),
					position);
			// A non-negative search result means this position is among the checked ids.
			holder.checkBox.setChecked(index >= 0);
			return v;

		}
	}

	/** The item at an offset of a 1-based page: the page is selected (which rewinds it), then read up to the offset. */
	static Object pageItem(PagedIterator cursor, int page, int offset) {
		// The result of hasPage is ignored. The method calls next() offset times, then returns the
		// item from the following call.
		cursor.hasPage(page);
		for (int i = 0; i < offset; i++) {
			cursor.next();
		}
		return cursor.next();
	}

	private final class HotspotHolder {
		View readStateView;
		TextView subjectView;
		TextView dateView;
		Checkable checkBox;
		private HotspotActivity activity = HotspotActivity.this;
	}

}
