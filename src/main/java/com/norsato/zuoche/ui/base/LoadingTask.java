/*
 * AsyncTask base that can show a LoadingDialog while doInBackground runs and turns the Boolean
 * result into onSuccess or onFailure on the UI thread. The dialog exists only when a non-empty
 * message is given; it is shown in onPreExecute and closed after the result hook. Subclasses must
 * return a Boolean from doInBackground, because onPostExecute casts the result to one. onFinish
 * runs at the end of handleResult and of onCancel.
 */
package com.norsato.zuoche.ui.base;

import android.app.Activity;
import android.os.AsyncTask;

import com.norsato.R;
import com.norsato.ui.myview.DialogCancelCallback;
import com.norsato.ui.myview.LoadingDialog;
import app.cache.core.CodecUtil;

public abstract class LoadingTask extends AsyncTask {

    final BaseActivity activity;

    protected LoadingDialog progressDialog = null;

    public LoadingTask(BaseActivity activity,
                       Activity ownerActivity,
                       String dialogMessage,
                       boolean isCancelable){
        this.activity = activity;
        if (!CodecUtil.isNullOrEmpty(dialogMessage)) {
            DialogCancelCallback callback = new LoadingDialogCancelCallback(
                    this, activity);
            progressDialog = new LoadingDialog(ownerActivity,
                    dialogMessage, isCancelable, R.drawable.loading, callback);

            if (isCancelable) {
                progressDialog.setOnCancelListener(new LoadingDialogCancelListener(this, activity));
            }
        }
    }

    protected void handleResult(Boolean result) {
        // A result that arrives after cancellation or after the activity is destroyed skips both
        // hooks and leaves the dialog open, but onFinish still runs.
        if (!isCancelled() && !activity.destroyed) {
            if (result ) {
                onSuccess();
            }else{
                onFailure();
            }
            if (progressDialog != null) {
                progressDialog.close();
            }
        }
        onFinish();
    }

    protected void onFinish() {
    }

    protected void onFailure() {
    }

    protected abstract void onSuccess();

    public void onCancel() {
        super.cancel(true);
        onFinish();
    }

    @Override
    protected void onPostExecute(Object result) {
        handleResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            if (!activity.destroyed) {
                if (!isCancelled()) {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        }
    }

}
