/*
 * Click handler that dismisses its dialog and remembers the version if the checkbox is ticked. It
 * then starts the APK download and shows a toast saying it is in progress.
 */
package com.norsato.zuoche.ui.base;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import com.norsato.zuoche.system.account.CityVisibility;

class UpdateDownloadClickListener implements View.OnClickListener {

    final BaseActivity activity;
    final Dialog dialog;
    final CheckBox checkBox;
    final String version;
    final String downloadUrl;

    UpdateDownloadClickListener(BaseActivity activity, Dialog dialog, CheckBox checkBox, String version, String downloadUrl){
        this.activity = activity;
        this.dialog = dialog;
        this.checkBox = checkBox;
        this.version = version;
        this.downloadUrl = downloadUrl;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if(checkBox.isChecked()){
            ((CityVisibility)activity.systemManager).setVersion(version);
        }
        String url = downloadUrl;
        Uri uri;
        // The query is cut off before parsing, so a/b.apk?v=2 becomes a/b.apk; a ? at index 0, or
        // no ? at all, keeps the URL whole.
        int position = url.indexOf("?");
        String s = position > 0 ? url.substring(0, position) : url;
        uri = Uri.parse(s);
        activity.downloadApk(uri);
        activity.showToast("下载中，请稍候");
    }

}
