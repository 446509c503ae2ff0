/*
 * Feeds chat records to a list view by inflating chat_item_view rows and caching their sub-views
 * in a ServiceItemHolder stored as the row's tag. Each bind shows the service-side or the
 * user-side bubble depending on where the record came from. It then fills the time header, the
 * end-of-service banner and the click listeners from the record's state flags. setData replaces
 * the backing list and scrolls the owning ServiceOnline's chatList to the end, and every element
 * is read by a cast to ChatRecord.
 */
package com.norsato.zuoche.ui;

import com.norsato.util.DateUtils;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import app.util.CommonUtils;
import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.message.ChatRecord;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.user.ZuocheUser;
import app.cache.core.CodecUtil;
import app.common.text.util.CacheKeyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ChatRecordAdapter extends BaseAdapter {
	final ServiceOnline serviceOnline;

	LayoutInflater inflater;
	/**
	 * Raw list whose elements are all cast to ChatRecord; setData swaps in the caller's list
	 * reference rather than copying it.
	 */
	List list = new ArrayList();

	ChatRecordAdapter(ServiceOnline a) {
		serviceOnline = a;
		inflater = serviceOnline.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the live backing list, so callers' edits appear only after a notifyDataSetChanged; a
	 * null list is replaced by a new empty one first.
	 */
	public List getData() {
		if (list == null) {
			list = new ArrayList();
		}
		return list;
	}

	@Override
	public Object getItem(int index) {
		return (ChatRecord) list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids shift whenever records are inserted or removed.
		return index;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceItemHolder holder;
		// Rows are inflated without a parent and tagged with their holder, and recycled rows reuse
		// that tag. Because of this, each branch below has to set the visibility and content of
		// every view it touches, or a recycled row keeps the previous record's state.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_item_view, null);
			holder = new ServiceItemHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ServiceItemHolder) convertView.getTag();
		}
		// Loaded on every bind; it drives the sending spinner and is handed to the resend listener
		// so a retry can restart it.
		Animation operatingAnim = AnimationUtils.loadAnimation(holder.chatRecordAdapter.serviceOnline, R.anim.loading_animation);

		ChatRecord record = (ChatRecord) holder.chatRecordAdapter.list.get(position);
		// A record marked as neither service nor user leaves both bubbles as a recycled row had
		// them.
		if (record.isFromService()) {
			holder.chatRecordAdapter.serviceOnline.showViews(holder.serviceConsultView);
			holder.chatRecordAdapter.serviceOnline.hideViews(holder.userConsultView);
			holder.serviceContent.setText(record.getContent());
			// The same score link serves two actions; surveying tells ChatRecordClickListener
			// whether the tap opens the survey or leaves the queue.
			if (record.hasState(ChatRecord.satisfactionSurvey) || record.hasState(ChatRecord.consultQueued)) {
				boolean surveying = record.hasState(ChatRecord.satisfactionSurvey);
				if (surveying) {
					holder.serviceScore.setText("点击评价");
				} else {
					holder.serviceScore.setText("点击退出排队");
				}
				holder.chatRecordAdapter.serviceOnline.showViews(holder.serviceScore);
				holder.serviceScore.setOnClickListener(new ChatRecordClickListener(holder, record, surveying));
			} else {
				holder.chatRecordAdapter.serviceOnline.hideViews(holder.serviceScore);
			}
		} else if (record.isFromUser()) {
			holder.chatRecordAdapter.serviceOnline.showViews(holder.userConsultView);
			holder.chatRecordAdapter.serviceOnline.hideViews(holder.serviceConsultView);
			// getCurrentUser is dereferenced directly, so a current user must exist whenever a
			// user record is bound; the avatar is looked up by the user's key id, with
			// head_default_black as the fallback.
			ZuocheUser user = ((CityVisibility) holder.chatRecordAdapter.serviceOnline.systemManager).getCurrentUser();
			Bitmap bitmap = holder.chatRecordAdapter.serviceOnline.getCachedBitmap(user.getKey().getId());
			if (bitmap != null) {
				holder.userIcon.setImageBitmap(bitmap);
			} else {
				bitmap = BitmapFactory.decodeResource(holder.chatRecordAdapter.serviceOnline.getResources(), R.drawable.head_default_black);
				holder.userIcon.setImageBitmap(bitmap);
			}
			// Non-empty content makes this a text message; empty or null content shows the image
			// view instead.
			if (!CodecUtil.isNullOrEmpty(record.getContent())) {
				holder.chatRecordAdapter.serviceOnline.showViews(holder.userContent);
				holder.chatRecordAdapter.serviceOnline.hideViews(holder.userImage);
				holder.userContent.setText(record.getContent());
			} else {
				holder.chatRecordAdapter.serviceOnline.showViews(holder.userImage);
				holder.chatRecordAdapter.serviceOnline.hideViews(holder.userContent);
				Bitmap image = record.getBitmap();
				if (image != null) {
					// An in-memory bitmap is stretched to exactly 300 x 500 regardless of its
					// aspect ratio.
					Bitmap scaled = Bitmap.createScaledBitmap(image, 300, 500, true);
					holder.userImage.setImageBitmap(scaled);
				} else {
					Uri uri = Uri.parse(record.getImageUri());
					File f;
					// A URI whose string contains "zuoche" is read straight from its path; any
					// other URI is resolved to a File through AppUtils.getFileFromUri.
					if (uri.toString().contains("zuoche")) {
						f = new File(uri.getPath());
					} else {
						f = AppUtils.getFileFromUri(holder.chatRecordAdapter.serviceOnline, uri);
					}
					// Decoding is sampled against 300 x 500; a null result clears the image view.
					image = CommonUtils.decodeSampledBitmap(f.getAbsolutePath(), 300.0F, 500.0F);
					if (image != null) {
						holder.userImage.setImageBitmap(image);
					} else {
						holder.userImage.setImageDrawable(null);
					}
				}
			}
			// Ready and sending show the looping loading icon, and failed shows the resend icon
			// with a retry listener. Success clears the animation and hides the icon, while any
			// other send state leaves the view untouched.
			if (record.hasSendState(ChatRecord.readyToSend) || record.hasSendState(ChatRecord.sending)) {
				holder.chatRecordAdapter.serviceOnline.showViews(holder.userSendingImage);
				holder.userSendingImage.setImageResource(R.drawable.refresh_loading);
				holder.userSendingImage.startAnimation(operatingAnim);
			} else if (record.hasSendState(ChatRecord.sendFailed)) {
				holder.chatRecordAdapter.serviceOnline.showViews(holder.userSendingImage);
				holder.userSendingImage.clearAnimation();
				holder.userSendingImage.setImageResource(R.drawable.resend);
				holder.userSendingImage.setOnClickListener(new ChatResendClickListener(holder, operatingAnim, record));
			} else if (record.hasSendState(ChatRecord.sendSuccess)) {
				holder.userSendingImage.clearAnimation();
				holder.chatRecordAdapter.serviceOnline.hideViews(holder.userSendingImage);
			}
		}
		// A send time from today shows only the clock time; an earlier one is prefixed with
		// AppUtils.describeDay, which is given the day count between then and now. A null send
		// time shows the header without changing its text.
		if (record.isShowTime()) {
			holder.chatRecordAdapter.serviceOnline.showViews(holder.sendTime);
			Date now = new Date();
			if(record.getSendTime() != null){
				if(DateUtils.isSameDay(now, record.getSendTime())){
					holder.sendTime.setText(AppUtils.formatTime(record.getSendTime()));
				}else{
					String date = AppUtils.describeDay(record.getSendTime(), DateUtils.daysBetween(record.getSendTime(), new Date()));
					String time = AppUtils.formatTime(record.getSendTime());
					holder.sendTime.setText(date + " "+ time);
				}
			}
		} else {
			holder.chatRecordAdapter.serviceOnline.hideViews(holder.sendTime);
		}
		// The banner applies to ended, survey and prompt states. The last record gets a label with
		// its previous call time, formatted the same way as the header, and the last status record
		// gets the service-ended text; any other record hides the banner.
		if (record.hasState(ChatRecord.consultEnded) || record.hasState(ChatRecord.satisfactionSurvey) || record.hasState(ChatRecord.satisfactionPrompt)) {
			holder.chatRecordAdapter.serviceOnline.showViews(holder.serviceEndView);
			if (record.isLast()) {
				String recordDate = DateUtils.isSameDay(new Date(), record.getSendTime()) ? AppUtils.formatTime(record.getSendTime())
						: CacheKeyUtils.concat(AppUtils.describeDay(record.getSendTime(),
								DateUtils.daysBetween(record.getSendTime(), new Date())), " ", AppUtils.formatTime(record.getSendTime()));
				String time = CacheKeyUtils.concat("上次通话时间:", recordDate);
				holder.endViewText.setText(time);
			} else if(record.isLastStatus()){
				holder.endViewText.setText("服务结束");
			}else {
				holder.chatRecordAdapter.serviceOnline.hideViews(holder.serviceEndView);
			}
		} else {
			holder.chatRecordAdapter.serviceOnline.hideViews(holder.serviceEndView);
		}

		// Listeners and position tags are reattached on every bind so that recycled views act on
		// the record now shown.
		if (record.isFromUser()) {
			holder.userImage.setOnLongClickListener(new ChatLongClickListener(holder, record));
			holder.userImage.setTag(position);
			holder.userImage.setOnClickListener(new ChatOptionsClickListener(holder, record));
			holder.userContent.setOnLongClickListener(new ChatRecordLongClickListener(holder, record));
			holder.userContent.setTag(position);
		} else if (record.isFromService()) {
			holder.serviceImage.setOnLongClickListener(new ChatRecordLongClickListener2(holder, record));
			holder.serviceImage.setTag(position);
			holder.serviceImage.setOnClickListener(new ChatRecordClickListener2(holder, record));
			holder.serviceContent.setOnLongClickListener(new ChatRecordLongPressListener(holder, record));
			holder.serviceContent.setTag(position);
		}
		return convertView;
	}

	/**
	 * Notifies before scrolling so the list already has the new rows; the scroll target is
	 * list.size(), one past the last index.
	 */
	public void setData(List list) {
		this.list = list;
		this.notifyDataSetChanged();
		if (list.size() > 0) {
			serviceOnline.chatList.scrollToPosition(list.size(), true);
		}
	}

	/**
	 * Scrolls first and refreshes afterwards.
	 */
	public void scrollToPosition(int index) {
		serviceOnline.chatList.scrollToPosition(index, true);
		this.notifyDataSetChanged();
	}
}
