package com.norsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.system.UserStore;
import com.norsato.background.DownloadService;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

/**
 * 更新界面
 */
public class UpdateActivity extends BaseActivity implements ServiceConnection,
		View.OnClickListener, DownloadService.DownloadListener {
	private TextView tipsView;
	private ProgressBar progressBar;
	private Button retryButton;
	private Button cancelButton;
	private Button sendButton;

	/**
	 * Download URL of the update; its query parameters also supply the version and changelog shown
	 * in the dialogs.
	 */
	private String reference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);

		reference = getIntent().getStringExtra("reference");
		// The intent extra wins; the saved value is used only after recreation, where
		// onSaveInstanceState stored it while a binder was connected.
		if (reference == null && savedInstanceState != null) {
			reference = savedInstanceState.getString("reference");
		}
		if (reference != null) {
			startDownLoad();
		} else {
			// 检测更新
			new CheckUpdateTask().execute();
		}
	}

	@Override
	protected void onResume() {
		// The binder exists only after the service has connected; returning to the page reattaches
		// this activity as listener and calls startDownload again with the same reference.
		if (downloadBinder != null) {
			showCancelButton();
			downloadBinder.setListener(this);
			downloadBinder.startDownload(reference);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Detached so no progress or error callbacks reach this activity while paused; onResume
		// reattaches it.
		if (downloadBinder != null) {
			downloadBinder.setListener(null);
		}
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.btnCancel == id) {
			// 取消并关闭
			finish();
		} else if (R.id.btnTryAgain == id) {
			// 重试
			downloadBinder.startDownload(reference);
			// Retry restarts the same reference and switches the buttons back to cancel.
			tipsView.setText("正在下载，请不要离开本页面");
			showCancelButton();
		} else if (R.id.btnSend == id) {
			// 使用浏览器下载
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(reference));
			// The browser fallback hands the reference to any app that can view the URI; with no
			// such app the user gets a toast instead of a crash.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "找不到网页浏览器", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog = null;
		switch (id) {
		// The message is built from the version and content parameters: version 2.1 with content X
		// gives v2.1, a tab, the changelog heading and X; with neither parameter the dialog has
		// only a title.
		case 1: {
			// 更新提示
			Uri uri = Uri.parse(reference);
			String version = AppUtils.getQueryParameter(uri, "version");
			String content = AppUtils.getQueryParameter(uri, "content");

			StringBuilder messageBuilder = new StringBuilder();
			if (version != null && version.length() > 0) {
				messageBuilder.append("v").append(version);
			}
			if (content != null && content.length() > 0) {
				messageBuilder.append("\t").append("更新日志：\n").append(content);
			}

			// Not cancelable, so the user must answer; yes is handled by UpdateDownloadListener
			// and no just closes the dialog.
			builder.setTitle("有新的版本，是否更新？")
					.setPositiveButton("是", new UpdateDownloadListener(this))
					.setNegativeButton("否", null).setCancelable(false);

			if (messageBuilder.length() > 0) {
				builder.setMessage(messageBuilder.toString());
			}

			dialog = builder.create();
			break;
		}

		case 2: {
			// Install prompt shown from onWrited; the version is read from the reference URL.
			String version = AppUtils.getUrlParameter(reference, "version");
			builder.setTitle("安装").setMessage("是否现在安装v" + version);
			builder.setPositiveButton("是", new InstallClickListener(this));
			builder.setNegativeButton("否", null);
			dialog = builder.create();
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Binds the service and wires the download controls; the download itself begins in
	 * onServiceConnected.
	 */
	final void startDownLoad() {
		bindService(new Intent(this, DownloadService.class), this,
				BIND_AUTO_CREATE);
		// Recorded so onDestroy unbinds only when a bind was made.
		serviceBound = true;

		// The control views are looked up only here, so showCancelButton, showRetryButton and the
		// listener callbacks rely on startDownLoad having run first.
		findViewById(R.id.controlView).setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.pbDownload);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(UpdateActivity.this);
		retryButton = (Button) findViewById(R.id.btnTryAgain);
		retryButton.setOnClickListener(UpdateActivity.this);

		sendButton = (Button) findViewById(R.id.btnSend);
		sendButton.setOnClickListener(UpdateActivity.this);

		tipsView = (TextView) findViewById(R.id.tvTips);
	}

	/**
	 * Cancel and retry swap places: one is visible while the other is gone.
	 */
	private void showCancelButton() {
		cancelButton.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
	}

	private void showRetryButton() {
		retryButton.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
	}

	private DownloadService.DownloadBinder downloadBinder;
	private boolean serviceBound;

	/**
	 * Called once the bind completes; the stored binder lets onResume and onPause reattach and
	 * detach the listener.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		downloadBinder = (DownloadService.DownloadBinder) binder;
		downloadBinder.setListener(UpdateActivity.this);
		downloadBinder.startDownload(reference);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		downloadBinder = null;
	}

	/**
	 * The reference is saved only while a binder is connected, so recreation restarts the download
	 * instead of running the update check again.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (downloadBinder != null) {
			outState.putString("reference", reference);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Unbinds once and clears the binder so later lifecycle calls see no connection.
		if (serviceBound) {
			unbindService(UpdateActivity.this);
			serviceBound = false;
			downloadBinder = null;
		}
		super.onDestroy();
	}

	@Override
	public void onNetworkError() {
		Toast.makeText(this, "网络错误", Toast.LENGTH_LONG).show();
		tipsView.setText("网络错误");
		showRetryButton();
	}

	@Override
	public void onSDCardError() {
		Toast.makeText(this, "sdcard无法读写，请检查", Toast.LENGTH_LONG).show();
		tipsView.setText("sdcard无法读写，请检查");
		showRetryButton();
	}

	/**
	 * The progress value goes straight to the bar; onWrited sets it to 100 at completion.
	 */
	@Override
	public void onProgressChange(int progress) {
		progressBar.setProgress(progress);
	}

	String downloadedPath;
	@Override
	public void onWrited(String path) {
		tipsView.setText("下载完成");
		progressBar.setProgress(100);
		// The path is stored on the activity before dialog 2 is shown.
		this.downloadedPath = path;
		showDialog(2);
	}

	final class CheckUpdateTask extends LoadingTask<Object, Void> {
		private UpdateActivity owner;

		public CheckUpdateTask() {
			super(UpdateActivity.this, "检测中...");
			this.owner = UpdateActivity.this;
		}

		@Override
		protected final Boolean doInBackground(Object... params) {
			// getUserSummary(true) supplies the update reference; a null result reports failure.
			owner.reference = ((UserStore) owner.dataSource.getService(UserStore.class)).getUserSummary(true);
			return owner.reference != null ? true : false;
		}

		@Override
		protected final void onSuccess() {
			if (owner.reference.indexOf("http://") == 0) {
				owner.showDialog(1);
			} else {
				// 已是最新版本
				Toast.makeText(owner, "已是最新版本", Toast.LENGTH_SHORT).show();
				owner.finish();
			}
		}

	}
}
