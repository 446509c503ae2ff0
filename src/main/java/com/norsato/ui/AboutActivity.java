package com.norsato.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.system.UserStore;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set only by CheckVersionTask.onSuccess, just before showDialog(1); onCreateDialog builds the
	 * update dialog only while it is non-null.
	 */
	private String updateUrl;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		initHeader("关于", true);

		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText(
				"当前版本：" + getDataSource().getVersion());
		tvVersion.setOnClickListener(this);

		View button = findViewById(R.id.btnCheckVersion);
		button.setOnClickListener(this);

		TextView tvViewDesign = (TextView) findViewById(R.id.tvViewDesign);
		tvViewDesign.setText(Html.fromHtml("视觉设计<br>"
				+ "<u>www.design-studio.example</u>"));
		tvViewDesign.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (R.id.tvVersion == id) {
			// Tapping the version label shows the same version string again, in a long toast.
			Toast
					.makeText(this, getDataSource().getVersion(),

							Toast.LENGTH_LONG).show();
		} else if (R.id.btnCheckVersion == id) {
			new CheckVersionTask().execute();
		} else if (R.id.tvViewDesign == id) {
			Uri uri = Uri.parse("http://www.design-studio.example");
			try {
				// The empty catch makes the tap do nothing on a device with no app that can view
				// the link.
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException ex) {
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 1 is the update dialog; any other id, or id 1 before a URL has been stored, falls
		// through to the default handling.
		if (1 == id && updateUrl != null) {
			final String ft = updateUrl;
			final AboutDownloadClickListener listener = new AboutDownloadClickListener(
					this, ft);

			final View view = getLayoutInflater().inflate(
					R.layout.update_dialog, null);
			final TextView tvContent = (TextView) view
					.findViewById(R.id.tvContent);

			tvContent.setText("最新版本：" + AppUtils.getUrlParameter(ft, "version") + "\n"
							+ AppUtils.getUrlParameter(ft, "content"));
			final Button b = (Button) view.findViewById(R.id.btnGooglePlay);
			// Only offer the Play Store button when the store app is installed
			try {
				// getPackageInfo throws when the package is not found, which lands in the catch;
				// the returned info is not used.
				getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
				b.setOnClickListener(listener);
			} catch (Exception e) {
				b.setVisibility(View.GONE);
			}

			// The Play Store, download and cancel buttons all share the one listener built with
			// the update URL.
			view.findViewById(R.id.btnDownLoad).setOnClickListener(listener);
			view.findViewById(R.id.btnCancel).setOnClickListener(listener);

			final Dialog dialog = new Dialog(this, R.style.theme_mydialog);
			dialog.setContentView(view);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Runs the update check with a loading message; owner keeps the enclosing activity so
	 * onSuccess can store the URL and open the dialog.
	 */
	final class CheckVersionTask extends LoadingTask<Object, Void> {
		private AboutActivity owner;
		private String latestUrl;

		public CheckVersionTask() {
			super(AboutActivity.this, "检测中...");
			owner = AboutActivity.this;
		}

		@Override
		protected final Boolean doInBackground(final Object... params) {
			// Uses the UserStore summary, fetched with true, as the update check's answer; the
			// string is kept for onSuccess.
			latestUrl = ((UserStore) owner.dataSource.getService(UserStore.class)).getUserSummary(true);
			return latestUrl != null ? true : false;
		}

		@Override
		protected final void onSuccess() {
			// A link means a newer version is available for download
			if (latestUrl.indexOf("http://") == 0) {
				// updateUrl has to be set before showDialog(1), or onCreateDialog would fall
				// through to the default for id 1.
				owner.updateUrl = latestUrl;
				owner.showDialog(1);
			} else {
				Toast.makeText(owner, "已是最新版本",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens the update URL in whichever app handles ACTION_VIEW for it; catching Throwable turns
	 * any failure into a long toast.
	 */
	final void startDownLoad(String updateUrl) {
		Uri uri = Uri.parse(updateUrl);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Throwable t) {
			Toast.makeText(this, "更新下载链接异常",
					Toast.LENGTH_LONG).show();
		}
	}
}
