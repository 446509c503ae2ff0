/*
 * Lists recommended apps fetched from AdService and lets the user start or download each one.
 * onResume starts AppsLoadTask when no list is held yet. That task stores the service's result in
 * the apps field in the background; on success it hands the list to AppListAdapter, and otherwise
 * it shows the empty tip. Each row built by getView starts its own IconLoadTask for the icon and
 * uses checkApp to choose a start or a download listener for its button. Tapping a row opens the
 * app's URL with an ACTION_VIEW intent.
 */
package com.norsato.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.ad.AdService;
import com.norsato.ad.RecmdApp;
import android.text.TextUtils;
import com.norsato.ui.app.LoadingTask;

import java.util.Collections;
import java.util.List;

public class RecommendAppActivity extends com.norsato.ui.BaseActivity implements AdapterView.OnItemClickListener {
     /**
      * Activity copy of the fetched list, written by AppsLoadTask on its background thread; while
      * it is null or empty, every onResume fetches again.
      */
     private List apps;
     private TextView emptyTip;
     private ListView appList;
     /**
      * Starts with an empty list until AppsLoadTask succeeds and passes the data in through
      * setData.
      */
     private AppListAdapter adapter;
     private AdService appService;

     protected void onCreate(final Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          this.appService = (AdService) getDataSource().getService(AdService.class);
          this.setContentView(R.layout.recom_apps);
          this.initHeader("应用推荐",true);
          this.emptyTip = (TextView) this.findViewById(R.id.tv_recapp_tip);
          this.appList = (ListView) this.findViewById(R.id.lv_applist);
          this.appList.setOnItemClickListener(this);
          this.adapter = new AppListAdapter();
          this.appList.setAdapter(this.adapter);
     }

     protected void onResume() {
          super.onResume();
          // With data already held, returning to the screen only rebinds the rows, which re-runs
          // checkApp and so updates the start or download buttons.
          if(this.apps != null && !this.apps.isEmpty()) {
               this.adapter.notifyDataSetChanged();
          }
          else {
               new RecommendAppActivity.AppsLoadTask().execute((new String[]{}));
          }
     }

     /**
      * Returns true only when both strings are non-empty and the package manager knows the
      * package. launchClass only has to be non-empty and is not otherwise checked. A missing
      * package is caught and yields false.
      */
     public boolean checkApp(final String packageName, final String launchClass) {
          boolean finish = false;
          if(!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(launchClass)) {
        	  PackageInfo info = null;
        	  try{
        		  info = this.getPackageManager().getPackageInfo(packageName, 0);
        	  }catch(PackageManager.NameNotFoundException e){
        		  e.printStackTrace();
        		  info = null;
        	  }
        	  finish = (info == null)?false:true;
          }

          return finish;
     }

     public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
          // getItem casts the row to RecmdApp, and its URL is opened with a generic view intent.
          String url = ((RecmdApp)parent.getAdapter().getItem(position)).getUrl();
          Uri uri = Uri.parse(url);
          this.startActivity(new Intent("android.intent.action.VIEW", uri));
     }

     final class AppListAdapter extends BaseAdapter {
          /**
           * The adapter's own reference, separate from the activity field; getCount and getView
           * read only this one.
           */
          List apps;
          private LayoutInflater inflater;

          private AppListAdapter() {
              
               this.inflater = RecommendAppActivity.this.getLayoutInflater();
               this.apps = Collections.emptyList();
          }

          public final void setData(final List data) {
               // A null list is ignored, which keeps the previous rows.
               if(data != null) {
                    this.apps = data;
                    this.notifyDataSetChanged();
               }
          }

          public final int getCount() {
               return this.apps.size();
          }

          public final RecmdApp getItem(final int position) {
               return ((RecmdApp)this.apps.get(position));
          }

          public final long getItemId(final int position) {
               return ((long)position);
          }

          public final View getView(final int position, View view, final ViewGroup parent) {
               RecommendAppActivity.AppListAdapter.ViewHolder viewHolder;
               RecmdApp app;
               app = (RecmdApp) this.apps.get(position);
      		
	           View v = null;


				// A recycled row reuses the ViewHolder stored in its tag; a new row is inflated
				// and tagged once.
				if (view == null) {
					viewHolder = new ViewHolder();
					v = this.inflater.inflate(R.layout.recommendapp_item, null);
					viewHolder.titleView = (TextView)v.findViewById(R.id.tv_recapp_title);
					viewHolder.contentView = (TextView)v.findViewById(R.id.tv_recapp_content);
					viewHolder.dividerView = v.findViewById(R.id.v_full_line);
					v.setTag(viewHolder);
				} else {
					v = view;
					viewHolder = (ViewHolder) v.getTag();
				}

               viewHolder.titleView.setText(app.getName());
               viewHolder.contentView.setText(app.summary);

               // A new IconLoadTask starts on every bind, recycled rows included, and loads from
               // the app's URL into this row's icon view.
               new RecommendAppActivity.IconLoadTask(((ImageView)v.findViewById(R.id.iv_recapp_icon)), app.getUrl()).execute((new Void[0]));
               viewHolder.startButton = (TextView)v.findViewById(R.id.btn_startapp);
               // Both the package name and the launch class come from getAppMark, so checkApp's
               // result depends on that one value.
               String packagename = app.getAppMark();
               String launchclass = app.getAppMark();
               // Installed apps get the start style and a StartAppListener; the rest get the
               // download style and a DownloadAppListener carrying the app's URL.
               if(RecommendAppActivity.this.checkApp(packagename, launchclass)) {
                    viewHolder.startButton.setBackgroundResource(R.drawable.style_btn_start);
                    viewHolder.startButton.setOnClickListener(new StartAppListener(this,packagename, launchclass));
               }
               else {
                    viewHolder.startButton.setBackgroundResource(R.drawable.style_btn_down);
                    String url = app.getUrl();
                    viewHolder.startButton.setOnClickListener(new DownloadAppListener(this, packagename,url));
               }

               // Only the last row shows the full divider. For example, with 5 apps, position 4
               // shows it and positions 0 to 3 hide it, and recycled rows are reset either way.
               if(this.apps.size() - 1 == position) {
                    viewHolder.dividerView.setVisibility(View.VISIBLE);
               }
               else {
                    viewHolder.dividerView.setVisibility(View.GONE);
               }

               return v;
          }

          private final class ViewHolder {
               View dividerView;
               TextView startButton;
               TextView titleView;
               TextView contentView;
          }

     }

     private final class IconLoadTask extends LoadingTask<Void, Void> {
          Bitmap bitmap;
          private ImageView iconView;
          private String iconUrl;

          /**
           * The canceled argument is not passed on; only activity, prompt and notShowDialog reach
           * LoadingTask.
           */
          public IconLoadTask(final Activity activity, final String prompt, final boolean canceled, final boolean notShowDialog) {
               super(activity, prompt, notShowDialog);
          }

          public IconLoadTask(final ImageView iconView, final String iconUrl) {
               // Passes a null prompt and false for both flags.
               this(RecommendAppActivity.this, null, false, false);
               this.iconView = iconView;
               this.iconUrl = iconUrl;
          }

          @Override
          protected final Boolean doInBackground(final Void... params) {
               Bitmap icon = RecommendAppActivity.this.appService.loadBitmap(RecommendAppActivity.this, this.iconUrl);
               if(icon != null) {
                    this.bitmap = icon;
                    return Boolean.valueOf(true);
               }

               return Boolean.valueOf(false);
          }

          protected final void onSuccess() {
               this.iconView.setImageBitmap(this.bitmap);
          }
     }

     private final class AppsLoadTask extends LoadingTask<String, Void> {

          /**
           * LoadingTask always receives true as its third argument here; canceled and
           * notShowDialog are not used.
           */
          public AppsLoadTask(final Activity activity, final String prompt, final boolean canceled, final boolean notShowDialog) {
               super(activity, prompt, true);
          }

          public AppsLoadTask() {
               this(RecommendAppActivity.this, "请稍候", true, true);
          }

          @Override
          protected final Boolean doInBackground(final String... params) {
               // The result replaces the activity field even when it is null or empty, so the next
               // onResume fetches again.
               RecommendAppActivity.this.apps = RecommendAppActivity.this.appService.getRecommendApps(RecommendAppActivity.this);
               if(RecommendAppActivity.this.apps != null && RecommendAppActivity.this.apps.size() > 0) {
                    return Boolean.valueOf(true);
               }

               return Boolean.valueOf(false);
          }

          protected final void onSuccess() {
               // A failed fetch leaves the adapter's previous rows in place and only shows the
               // tip; success hides the tip and replaces the rows.
               RecommendAppActivity.this.emptyTip.setVisibility(View.GONE);
               RecommendAppActivity.this.adapter.setData(RecommendAppActivity.this.apps);
          }

          protected final void onFail() {
               RecommendAppActivity.this.emptyTip.setVisibility(View.VISIBLE);
          }
     }

}
