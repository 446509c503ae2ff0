/*
 * Callback for an APK download. It reports progress into the activity's progress bar and, once the
 * download finishes, records the file path, closes the download dialog and moves on to
 * installation. On Android O and later, installation runs only if the app may request package
 * installs; otherwise the unknown-sources settings screen is opened for result with request code
 * 1000.
 */
package com.norsato.zuoche.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.norsato.updateapk.DownloadCallback;

class DownloadListener implements DownloadCallback {

    final BaseActivity activity;

    DownloadListener(BaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void onStart() {
        activity.showToast("正在下载...");
    }

    @Override
    public void onProgress(long range, long at) {
        // Percent is at * 100 / range in long arithmetic, so 512 of 2048 bytes gives 25; a zero
        // range throws an ArithmeticException.
        activity.downloadProgress.setProgress((int) (at * 100/range));
    }

    @Override
    public void onDownloaded(String path) {
        activity.downloadUrl = path;
        activity.showToast("下载成功");
        if (activity.downloadDialog != null){
            activity.downloadDialog.dismiss();
            activity.downloadDialog.cancel();
            activity.downloadProgress = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = activity.getPackageManager().canRequestPackageInstalls();
            if (b){
                activity.checkUpdate();
            }else{
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                activity.startActivityForResult(intent, 1000);
            }
        }else{
            activity.checkUpdate();
        }
    }

    @Override
    public void onError(Exception e) {
        activity.showToast("下载失败");
    }

    @Override
    public void onCancelled() {
        activity.showToast("下载取消");
    }
}
