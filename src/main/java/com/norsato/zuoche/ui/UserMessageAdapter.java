/*
 * Backs the system message list of UserMessageActivity, inflating a row per message and reusing
 * recycled rows through a MessageItemHolder stored as the view's tag. Each bound row hides
 * whichever of its icon, title, content or time has no value, and shows and fills the rest. The
 * icon is only shown or hidden here; no image is loaded into it.
 */
package com.norsato.zuoche.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.cache.core.CodecUtil;
import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.message.SystemMessageVo;

import java.util.ArrayList;
import java.util.List;

class UserMessageAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private List list = new ArrayList();
	final UserMessageActivity userMessageActivity;
	
	UserMessageAdapter(UserMessageActivity messageActivity){
		userMessageActivity=messageActivity;
		inflater = userMessageActivity.getLayoutInflater();
	}

	/**
	 * Stores the given list reference itself and redraws; passing null makes the next getCount
	 * throw NullPointerException.
	 */
	public void setData(List list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SystemMessageVo getItem(int position) {
		// Every entry must be a SystemMessageVo, or this cast throws.
		return (SystemMessageVo) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	public List getData() {
		return list;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MessageItemHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.user_msg_item_view, null);
			holder = new MessageItemHolder(this,view);
			view.setTag(holder);
		}else {
			holder = (MessageItemHolder) view.getTag();
		}
		// holder.adapter is this adapter, so this reads the same list as getItem; a null entry
		// leaves a recycled row showing its previous contents.
		SystemMessageVo vo = (SystemMessageVo) holder.adapter.list.get(position);
		if (vo != null) {
			if (CodecUtil.isNullOrEmpty(vo.getPicUrl())) {
				holder.adapter.userMessageActivity.hideViews(holder.icon);
			} else {
				holder.adapter.userMessageActivity.showViews(holder.icon);
			}
			if (CodecUtil.isNullOrEmpty(vo.getTitle())) {
				holder.adapter.userMessageActivity.hideViews(holder.title);
			} else {
				holder.adapter.userMessageActivity.showViews(holder.title);
				holder.title.setText(vo.getTitle());
			}
			if (CodecUtil.isNullOrEmpty(vo.getContent())) {
				holder.adapter.userMessageActivity.hideViews(holder.content);
			} else {
				holder.adapter.userMessageActivity.showViews(holder.content);
				holder.content.setText(vo.getContent());
			}
			// The time is checked for null only, since it is not a string; a present time is shown
			// through AppUtils.formatTime.
			if (vo.getSendTime() == null) {
				holder.adapter.userMessageActivity.hideViews(holder.time);
			} else {
				holder.adapter.userMessageActivity.showViews(holder.time);
				holder.time.setText(AppUtils.formatTime(vo.getSendTime()));
			}
		}
		return view;

	}

}
