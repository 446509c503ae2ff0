/*
 * Edits one awoke, which is loaded from JSON passed in the "extra_value" extra. Tapping the notice
 * toggle switches voice on or off, refreshes and flushes the awoke, returns its JSON with
 * RESULT_OK and closes the screen. Tapping delete prepares a confirmation dialog wired to
 * AwokeEditSaveListener. broadcastDelete sends the awoke's JSON as a "delete_awoke" local
 * broadcast, using a manager that is only obtained when the awoke loads.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsato.R;
import com.norsato.tern.ext.JsonNode;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.ui.base.BaseActivity;

import app.common.text.util.CacheKeyUtils;

public class AwokeEditActivity extends BaseActivity implements View.OnClickListener {

	private TextView groupNameView, doneView, deleteView;

	private ToggleButton noticeToggle;

	Awoke awoke;

	private LocalBroadcastManager broadcastManager;

	/**
	 * Unlike AwokeActivity, this always sends the delete action, whatever the awoke's state.
	 */
	void broadcastDelete(Awoke awoke) {
		if (awoke == null) {
			return;
		}
		String json = JsonNode
				.toJson(awoke, appComponent.getEventBus().find(Awoke.class));
		Intent intent = new Intent();
		intent.setAction("delete_awoke");
		intent.putExtra("json", json);
		broadcastManager.sendBroadcast(intent);
	}

	@Override
	public void onClick(View v) {
		// The click is ignored when the awoke failed to load.
		if (noticeToggle == v && awoke != null) {
			if (noticeToggle.isChecked()) {
				awoke.enableVoice();
			} else {
				awoke.muteVoice();
			}
			// The awoke is refreshed and flushed after the voice change, so the returned JSON
			// reflects the new setting.
			awoke.refresh();
			awoke.flush();

			Intent intent = new Intent();
			intent.putExtra("json", JsonNode.toJson(awoke,
					appComponent.getEventBus().find(Awoke.class)));
			setResult(RESULT_OK, intent);
			finish();
			exitAnimation();
		} else if (deleteView == v) {

			AlertDialogHelper alertDialog = new AlertDialogHelper(this);
			alertDialog.setTitle("请选择操作");
			alertDialog.setCancelable(true);
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setMessage("是否确定删除？");
			alertDialog.setListener(new AwokeEditSaveListener(this));

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awoke_edit_view);

		setupHeader("编辑闹铃", true);

		doneView = (TextView) findViewById(R.id.v_headRight);
		doneView.setText("完成");
		hideViews(doneView);

		groupNameView = (TextView) findViewById(R.id.station_course_view_course);
		noticeToggle = (ToggleButton) findViewById(R.id.tb_notice);

		deleteView = (TextView) findViewById(R.id.awoke_item_delete);
		deleteView.setOnClickListener(this);

		// The theme colour is parsed directly, with no fallback.
		noticeToggle.setBackgroundColor(Color.parseColor(themeColor));
		noticeToggle.setOnClickListener(this);

		// Only the three known theme colours pick a matching button drawable. Any other colour
		// leaves the layout's default background.
		if (themeColor.equals("#55c677")) {
			deleteView.setBackgroundResource(R.drawable.btn_green);
		} else if (themeColor.equals("#dd3f5e")) {
			deleteView.setBackgroundResource(R.drawable.btn_red);
		} else if (themeColor.equals("#3398CC")) {
			deleteView.setBackgroundResource(R.drawable.btn_blue);
		}

		String awokeId = getIntent().getStringExtra("extra_value");

		// The awoke is rebuilt from the JSON string passed in. A null result shows an error toast
		// and leaves the screen without data.
		awoke = (Awoke) CacheKeyUtils.fromJson(appComponent, Awoke.class, awokeId);
		if (awoke == null) {
			showToast("抱歉喔，数据出错了，请重新试试~");
		} else {
			broadcastManager = LocalBroadcastManager.getInstance(app);

			groupNameView.setText(awoke.getGroupName());

			// The toggle reflects the voice setting, not the opened state.
			boolean voiceOn = awoke.isVoiceOn();
			noticeToggle.setChecked(voiceOn);
		}
	}

	static void sendDelete(AwokeEditActivity activity, Awoke awoke) {
		activity.broadcastDelete(awoke);
	}
}
