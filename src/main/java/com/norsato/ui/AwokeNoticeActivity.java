/*
 * Shows reminder messages and alerts the user by vibration and a looping ringtone until the
 * activity stops or the OK button closes it. Each incoming intent, first from onCreate and later
 * from onNewIntent, passes through onAwokeChange. That method appends the message text, records
 * the id and starts the alerts. onStop cancels the vibration and releases the player.
 */
package com.norsato.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.traffic.Awoke;
import app.cache.core.CodecUtil;
import app.value.QualifiedName;

import java.util.ArrayList;

public class AwokeNoticeActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView messageView;
	private static final long[] vibratePattern = new long[] { 300, 100, 300,
			100, 100, 100, 100, 300, 100, 100, 100, 300, 100, 100, 100, 100,
			300, 100, 100 };

	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;
	// 收到的提醒 id
	private ArrayList awokeIds = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awoke_notice);
		messageView = (TextView) findViewById(R.id.tvMessage);
		((Button) findViewById(R.id.btnOk)).setOnClickListener(this);
		onAwokeChange(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		onAwokeChange(intent);
		super.onNewIntent(intent);
	}

	private void onAwokeChange(Intent intent) {
		String message = intent.getStringExtra("message");
		QualifiedName id = (QualifiedName) (intent.getSerializableExtra("unite_id"));
		awokeIds.add(id);
		CharSequence oldMessage = messageView.getText();
		// The first message is shown as is, and later ones are joined after "；" and a newline. For
		// example, messages A then B show as two lines.
		if (TextUtils.isEmpty(oldMessage)) {
			messageView.setText(message);
		} else {
			messageView.setText(oldMessage + "；\n" + message);
		}
		playVibrateAndRing(id);
	}

	private void playVibrateAndRing(QualifiedName id) {
		if( id==null ){
			return;
		}
		// Vibration starts only while the field is null. Repeat index 0 loops the pattern until
		// onStop cancels it and clears the field.
		if (vibrator == null) {
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(vibratePattern, 0);
		}
		Awoke awoke = (Awoke) getDataSource().getEntityById(id);
		// With no stored reminder or an empty remark, only vibration plays; the remark is parsed
		// as the sound URI.
		if( awoke==null || TextUtils.isEmpty(awoke.getRemark()) ){
			return;
		}
		try {
			// Releases any earlier player so a second reminder swaps the ringtone instead of
			// playing two at once.
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			mediaPlayer.setDataSource(
					getApplicationContext(),
					Uri.parse(awoke.getRemark()));
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} catch (Exception e) {
			// A failure to set up the sound is logged with the remark and leaves the vibration
			// running.
			CodecUtil.log.error("无法初始化铃声："+awoke.getRemark(), e);
		}
	}

	@Override
	protected void onStop() {
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {
			} finally {
				mediaPlayer = null;
			}
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

}
