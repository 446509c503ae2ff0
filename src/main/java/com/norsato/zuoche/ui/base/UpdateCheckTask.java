/*
 * LoadingTask that fetches the newest version URL from CityVisibility in the background and opens
 * the update dialog when an update is offered. In manual mode it shows its own progress dialog and
 * toasts either failure or that the app is up to date. In automatic mode it stays silent and shows
 * the dialog only for a new version.
 */
package com.norsato.zuoche.ui.base;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.myview.DialogCancelCallback;
import com.norsato.ui.myview.LoadingDialog;
import com.norsato.zuoche.system.account.CityVisibility;
import app.cache.core.CodecUtil;

class UpdateCheckTask extends LoadingTask {

    final BaseActivity activity;

    private boolean autoUpdate = false;
    private String url;
    final Activity hostActivity;

    public UpdateCheckTask(BaseActivity activity,
                           Activity ownerActivity, boolean autoUpdate) {
        // The empty message makes the base class skip its dialog, so onPreExecute builds one here
        // in manual mode.
        super(activity, ownerActivity, "", true);
        this.autoUpdate = autoUpdate;
        this.hostActivity = ownerActivity;
        this.activity = activity;
    }

    @Override
    protected void onFailure() {
        if (!autoUpdate) {
            activity.showToast("检测更新失败");
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        url = ((CityVisibility)activity.systemManager).fetchNewVersion();
        // A null URL means failure. Any non-null URL, even an empty one, counts as success and is
        // judged in onSuccess.
        return url != null;
    }

    @Override
    protected void onPreExecute() {
        if (!autoUpdate){
            DialogCancelCallback callback = new UpdateCheckCancelCallback(this);

            // assigned to the inherited dialog so that super.onPreExecute() shows it
            progressDialog = new LoadingDialog(hostActivity, "正在检查更新", true, R.drawable.loading, callback);
            progressDialog.setOnCancelListener(new UpdateCheckCancelListener(this));
            progressDialog.setOwnerActivity(activity);
        }
        super.onPreExecute();
    }

    @Override
    protected void onSuccess() {
        if (url.indexOf("http://") == 0){
            if (autoUpdate){
                String version = AppUtils.getQueryParameter(Uri.parse(url), "version");
                // For example, a URL with version=2.1 against a stored 2.0 opens the dialog, while
                // 2.1 against 2.1, or a missing version, shows nothing.
                if (!CodecUtil.isNullOrEmpty(version)
                        && !version.equals(((CityVisibility)activity.systemManager).getVersion())) {
                    Bundle bundle = new android.os.Bundle();
                    bundle.putString("url", url);
                    bundle.putBoolean("auto", autoUpdate);
                    activity.showUpdateDialog(bundle);
                }
            }else{
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putString("url", url);
                bundle.putBoolean("auto", autoUpdate);
                activity.showUpdateDialog(bundle);
            }
        }else {
            if (!autoUpdate) {
                activity.showToast("已是最新版本");
            }
        }
    }

}
