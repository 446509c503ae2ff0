/*
 * Main tabbed screen that hosts four child activities (InCityActivity, LongSearchActivity,
 * AwokeActivity, MoreActivity) and restores the selected tab from saved state. On a fresh start it
 * runs UpdateCheckTask in the background; if the returned summary is an http URL, that URL is
 * stored in updateUrl and dialog 1 is shown to offer the update. onCreate also starts a
 * TrafficUpdateThread each time the activity is created. Back sends the user to the home screen
 * instead of finishing, and onDestroy tells the application to quit.
 */
package com.norsato.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.DataSource;
import com.norsato.R;
import com.norsato.system.UserStore;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.BroadcastState;
import app.cache.core.CodecUtil;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.MyTabActivity;

public class MainActivity extends MyTabActivity {
	

					DataSource dataSource;
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		lifeLogger.debug(getClass().getName() + ":onCreate>" + savedInstanceState);
		super.onCreate(savedInstanceState);
		
		// Fetched before the tabs are added, because UpdateCheckTask reads this field from its
		// background thread.
		dataSource=((ZuocheApplication)getApplication()).getDataSource();
		
		setContentView(R.layout.main);
		
		initTabViews();
		
		// 添加标签
		addTab(R.id.tabInCity, InCityActivity.class.getSimpleName(), InCityActivity.class);
		addTab(R.id.tabInterCity, LongSearchActivity.class.getSimpleName(), LongSearchActivity.class);
		addTab(R.id.tabAwoke, AwokeActivity.class.getSimpleName(), AwokeActivity.class);
		addTab(R.id.tabMore, MoreActivity.class.getSimpleName(), MoreActivity.class);
		
		// show tab
		final int tabIndex=savedInstanceState != null ? savedInstanceState.getInt(tabIndexKey, 0) : 0;
		// The update check runs only on a real first launch, not after a configuration change or
		// process restore.
		if(savedInstanceState==null) {
			new UpdateCheckTask().execute();
		}
		showTab(tabIndex);
		updateMetroCitys();
	}
	private void updateMetroCitys() {
		final Thread t=new TrafficUpdateThread(this);
		t.start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuFeedback: {
			final Intent intent=new Intent(this,FeedbackActivity.class);
			// Records which tab's activity was in front, so the feedback screen knows where it was
			// opened from.
			intent.putExtra("from", getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
			startActivity(intent);
		} break;
		case R.id.menuExit: {
			finish();
		} break;
		}
		return true;
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialog only once UpdateCheckTask has stored an update URL; any other id or a
		// null URL goes to the default handling.
		if(1==id&&updateUrl!=null) {
			Dialog dialog=null;
			final String url=updateUrl;
			final AboutDownloadClickListener listener=new AboutDownloadClickListener(this, url);
			final View view=getLayoutInflater().inflate(R.layout.update_dialog, null);
			final TextView tvContent=(TextView)view.findViewById(R.id.tvContent);
			// The version and description are read from query parameters of the update URL itself.
			tvContent.setText("最新版本："+AppUtils.getUrlParameter(updateUrl, "version") + "\n" + AppUtils.getUrlParameter(updateUrl, "content"));
			final Button btnGooglePlay=(Button)view.findViewById(R.id.btnGooglePlay);
			try {
				// A throw here means the Google Play package is not found, so its button is hidden
				// rather than wired up.
				getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_UNINSTALLED_PACKAGES);
				btnGooglePlay.setOnClickListener(listener);
			}catch(Exception e) {
				btnGooglePlay.setVisibility(View.GONE);
			}
			view.findViewById(R.id.btnDownLoad).setOnClickListener(listener);
			view.findViewById(R.id.btnCancel).setOnClickListener(listener);
			dialog=new Dialog(this, R.style.theme_mydialog);
			dialog.setContentView(view);
			return dialog;
		}
		return super.onCreateDialog(id);
	}
	@Override
	public void onBackPressed() {
		// Moves the whole task behind the home screen without finishing, so the tabs and their
		// state stay alive.
		final Intent intent=new Intent(Intent.ACTION_MAIN);               
		intent.addCategory(Intent.CATEGORY_HOME);          
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);           
		startActivity(intent); 
	}
	@Override
	protected void onDestroy() {
		lifeLogger.debug(getClass().getName() + ":onDestroy");
		
		((ZuocheApplication)getApplication()).quit();
		
		super.onDestroy();
	}
	private String updateUrl;
	// 是否进行升级检查
	final class UpdateCheckTask extends AsyncTask<Object,Object,String> {
		@Override
		protected final String doInBackground(Object... params) {
			BroadcastState kv=dataSource.loadSysConfig("version_mark");
			// Only when the version_mark config is missing or not "1", and then only on about half
			// of launches (odd millisecond clock), it publishes progress, which shows a long
			// toast.
			if(kv==null||!"1".equals(kv.value)) if(System.currentTimeMillis() % 2==1) publishProgress();
			
			final UserStore us=((UserStore)((ZuocheApplication)getApplication()).getDataSource().getService(UserStore.class));
			return us.getUserSummary(false);
		}
		@Override
		protected final void onProgressUpdate(Object... values) {
			Toast.makeText(MainActivity.this, CodecUtil.toString(new byte[]{(byte)-26, (byte)-126, (byte)-88, (byte)-26, (byte)-83, (byte)-93, (byte)-27, (byte)-100, (byte)-88, (byte)-28, (byte)-67, (byte)-65, (byte)-25, (byte)-108, (byte)-88, (byte)-25, (byte)-102, (byte)-124, (byte)-27, (byte)-113, (byte)-81, (byte)-24, (byte)-125, (byte)-67, (byte)-26, (byte)-104, (byte)-81, (byte)-25, (byte)-101, (byte)-105, (byte)-25, (byte)-119, (byte)-120, (byte)-27, (byte)-82, (byte)-94, (byte)-26, (byte)-120, (byte)-73, (byte)-25, (byte)-85, (byte)-81}), Toast.LENGTH_LONG).show();
			super.onProgressUpdate(values);
		}
		@Override
		protected final void onPostExecute(String result) {
			if (result != null && result.indexOf("http://") == 0) {
				updateUrl=result;
				MainActivity.this.showDialog(1);
			}
		}
	}
	
	final void startDownLoad(final String url) {
		final Uri uri = Uri.parse(url);
		try {
			// Hands the URL to whatever app handles ACTION_VIEW; a failure, such as no handler, is
			// reported with a toast instead of crashing.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Throwable e) {
			Toast.makeText(MainActivity.this, "更新下载链接异常", Toast.LENGTH_LONG).show();
		}
	}
}
