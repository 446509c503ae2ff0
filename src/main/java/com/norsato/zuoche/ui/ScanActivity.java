/*
 * Runs a QR scan screen. It draws a camera preview on a SurfaceView and decodes frames through a
 * CaptureHandler that reports to handleDecodeResult. The camera opens in onResume when the surface
 * already exists, or else in surfaceCreated, and it closes in onPause. Beep and success sounds are
 * prepared in onResume and released in onDestroy. A decoded travel page link opens TravelActivity,
 * and any other text goes to ScanResultTask.
 */
package com.norsato.zuoche.ui;

import com.norsato.ui.app.AppUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norsato.R;
import app.cache.core.CodecUtil;
import com.google.zxing.Result;
import com.norsato.tern.Category;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class ScanActivity extends FragmentBaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener,
		AdapterView.OnItemClickListener {
	protected final int scanRequestCode = 2001;
	private CaptureHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Tells onResume whether it can open the camera now or must wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	private boolean vibrate;
	private ImageButton flashButton;

	/**
	 * Static list shared by every instance; it holds this single category.
	 */
	public static Category otherCategory = new Category("其它", 9);
	public static Category[] categories = { otherCategory };
	final String httpPrefix = "http://";
	final String weixinPayUrl = "weixin://wxpay/bizpayurl";
	protected MediaPlayer successPlayer;
	final String productIdKey = "productid";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.scan);
		// Must run before any CameraManager.get() call in onResume, onPause or onClick.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		setHeaderTitle("扫一扫");
		hasSurface = false;
		// Created here, given activity on each decode, and shut down in onDestroy.
		inactivityTimer = new InactivityTimer(this);

		flashButton = (ImageButton) findViewById(R.id.v_headRight);
		flashButton.setOnClickListener(this);
		flashButton.setVisibility(View.VISIBLE);
		// This icon shows while the flash is off; onClick swaps it on each toggle.
		flashButton.setImageResource(R.drawable.flash_open);

	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// On the first resume the surface does not exist yet, so only the callback is registered
		// and surfaceCreated opens the camera.
		if (hasSurface) {

			if (!initCamera(surfaceHolder)) {
				AppUtils.toast(this, "请允许获取摄像头权限", Toast.LENGTH_SHORT);
				finish();
			}
		} else {
			surfaceHolder.addCallback(this);
			// Push buffers were required for camera preview surfaces on older Android versions and
			// are ignored on newer ones.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// initCamera passes these fields to CaptureHandler when it builds a new one.
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn sound off; playBeep also gates the success sound in
		// handleDecodeResult.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Built once and kept across resumes until onDestroy releases it.
		if (playBeep && beepPlayer == null) {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			try {
				AssetFileDescriptor file = getResources().openRawResourceFd(
						com.norsato.R.raw.beep);
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// MediaPlayer does not need the descriptor after setDataSource returns, so it is
				// closed right away.
				file.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (Throwable ioe) {
				// Any failure leaves the player null, and handleDecodeResult checks for null, so
				// scanning goes on without sound.
				beepPlayer = null;
			}
		}
		vibrate = true;
		if (successPlayer == null) {
			successPlayer = new MediaPlayer();
			successPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			try {
				AssetFileDescriptor file = getResources().openRawResourceFd(
						com.norsato.R.raw.succ);
				successPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				successPlayer.setVolume(0.1f, 0.1f);
				successPlayer.prepare();
			} catch (Throwable ioe) {
				successPlayer = null;
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (captureHandler != null) {
			// The decode handler quits before the camera driver closes. Nulling it makes the next
			// initCamera build a fresh one.
			captureHandler.quit();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (beepPlayer != null) {
			beepPlayer.release();
			beepPlayer = null;
		}
		if (successPlayer != null) {
			successPlayer.release();
			successPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Handler scan result
	 *
	 * @param result
	 */
	public final void handleDecodeResult(final Result result) {
		// Each decode resets the inactivity timer.
		inactivityTimer.onActivity();
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
		}
		if (result.getText().equals("")) {
			Toast.makeText(ScanActivity.this, "Scan failed!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// 扫描动态路径
			String ziUrl = result.getText();
			if (CodecUtil.isNullOrEmpty(ziUrl)) {
				AppUtils.toast(this, "扫描异常，请重试试试", Toast.LENGTH_SHORT);
				if (captureHandler != null) {
					// Restarting the preview lets the camera decode again after a bad read.
					captureHandler.restartPreview();
				}

			} else {
				if (playBeep && successPlayer != null) {
					successPlayer.start();
				}

				int index = ziUrl.indexOf(".xq");
				int headIndex = ziUrl.indexOf("http://xq.go.example/");

				if (-1 != headIndex && -1 != index
						&& index > headIndex + "http://xq.go.example/".length()) {
					// 为行程页
					int start = headIndex + "http://xq.go.example/".length();

					String travelId = ziUrl.substring(start, index);

					// The extras tell TravelActivity to load the travel by id and that it came
					// from a scan.
					Intent intent = new Intent(this,
							TravelActivity.class);
					intent.putExtra("object", travelId);
					intent.putExtra("loadNeeded", true);
					intent.putExtra("fromscan", true);
					intent.putExtra("ask_att", true);
					startActivity(intent);


				} else
					new ScanResultTask(ScanActivity.this, result.getText())
							.execute();

			}
		}
	}

	/**
	 * Any throwable from opening the driver returns false; both callers then show the camera
	 * permission toast and finish.
	 */
	private boolean initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
			// An existing handler is kept, so a resume after a paused session without a handler
			// gets a new one.
			if (captureHandler == null) {
				captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
			}
			return true;
		} catch (IOException ioe) {
			return false;
		} catch (RuntimeException e) {
			return false;
		} catch (Throwable e) {
			return false;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard makes only the first surfaceCreated open the camera until surfaceDestroyed
		// clears the flag.
		if (!hasSurface) {
			hasSurface = true;
			if (!initCamera(holder)) {
				AppUtils.toast(this, "请允许获取摄像头权限", Toast.LENGTH_SHORT);
				finish();

			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated instead of opening the camera.
		hasSurface = false;
	}

	public final ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public final void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private final MediaPlayer.OnCompletionListener beepCompletionListener = new BeepCompletionListener(this);

	@Override
	public void onClick(View v) {
		if (R.id.v_headRight == v.getId()) {
			// The icon is set only after the flash call returns, so a failing call leaves it
			// unchanged.
			try {
				if (CameraManager.get().isFlashOn()) {
					CameraManager.get().turnOffFlash();
					flashButton.setImageResource(R.drawable.flash_open);
				} else {
					CameraManager.get().turnOnFlash();
					flashButton.setImageResource(R.drawable.flash_close);
				}
			} catch (Exception e) {
				e.getCause();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	protected final class ScanResultTask extends
			FragmentBaseActivity.ProgressTask {

		String scanText;

		public ScanResultTask(Activity activity, String qrCode) {
			// The task is created with the scanned text kept in scanText.
			super(activity, null, true, true);
			this.scanText = qrCode;
		}

		@Override
		protected final Object doInBackground(Object... params) {

			// Returns false without doing any work; how ProgressTask treats that value is decided
			// by the base class.
			return false;

		}

		@Override
		protected final void onSuccess() {

			super.onSuccess();
		}
	}

	/**
	 * Item clicks do nothing on this screen.
	 */
	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {

	}

}
