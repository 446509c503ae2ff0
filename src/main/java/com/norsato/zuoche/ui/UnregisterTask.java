/*
 * Unregisters the account entered in UnRegisterActivity, showing a loading state while it runs. On
 * success the user is logged out, and the success screen replaces this one.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;

class UnregisterTask extends LoadingTask {
    final UnRegisterActivity activity;
    private String password;
    private String account;
    public UnregisterTask(UnRegisterActivity activity, Activity ownerActivity){
        super(activity,ownerActivity,"正在为您注销",true);
        this.activity=activity;
        // The inputs are copied in the constructor, on the thread that builds the task, so
        // doInBackground uses these strings and not the views.
        this.account = AppUtils.toText(activity.accountInput.getEditableText());
        this.password= AppUtils.toText(activity.codeInput.getEditableText());
    }
    @Override
    protected void onFinish() {
        activity.load(false);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The verify key is read from the activity when the background work runs, not copied at
        // construction.
        return ((CityVisibility)activity.systemManager).unregisterAccount(account,password,activity.verifyKey);
    }

    @Override
    protected void onSuccess() {
        ((CityVisibility)activity.systemManager).logout();
        activity.finish();
        Intent intent= new Intent(activity,UnRegisterSuccActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onFailure() {

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        activity.load(true);
    }
}
