/*
 * Runs startup work behind the welcome screen, then opens the next screen and closes the welcome
 * one. A non-system current user is saved and, when online, refreshed; otherwise a system user is
 * fetched or created and saved. When online, metro cities and city data are updated too. onSuccess
 * picks the next screen from two preference flags.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.ZuocheUser;
import com.norsato.zuoche.user.impl.UserManager;

class StartupTask extends LoadingTask {
    final WelcomeActivity welcomeActivity;

    public StartupTask(WelcomeActivity welcomeActivity, Activity activity) {
        super(welcomeActivity, activity, "", true);
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        String[] arrParam = (String[]) params;

        ZuocheUser currentUser = ((CityVisibility) this.welcomeActivity.systemManager).getCurrentUser();
        if ((currentUser != null) && (!(currentUser.isSystemUser()))) {
            ((CityVisibility) this.welcomeActivity.systemManager).saveUser(currentUser);

            ZuocheUser user = null;
            if (BaseActivity.isNetworkAvailable(this.welcomeActivity)) {
                user = currentUser.refresh();
            }

            // The refreshed copy takes the local user's remark and password before it becomes the
            // current user and is saved.
            if (user != null) {
                user.setRemark(currentUser.getRemark());
                user.setPassword(currentUser.getPassword());
                ((CityVisibility) this.welcomeActivity.systemManager).setCurrentUser(user);
                ((CityVisibility) this.welcomeActivity.systemManager).saveUser(user);
            }

        } else {
            ZuocheUser user = ((UserManager) this.welcomeActivity.appComponent.getService(UserService.class)).getOrCreateSystemUser();
            ((CityVisibility) this.welcomeActivity.systemManager).saveUser(user);
        }

        if (BaseActivity.isNetworkAvailable(welcomeActivity)) {
            ((CityVisibility) welcomeActivity.systemManager).updateMetroCities();
            ((CityVisibility) welcomeActivity.systemManager).updateCityData();
        }

        return true;
    }

    @Override
    protected void onSuccess() {
        boolean isFirstStart = this.welcomeActivity.preferences.getBoolean("firststart", true);
        boolean isShowPrivacy = this.welcomeActivity.preferences.getBoolean("showprivacyagreement", true);

        // A first start goes to the introduction, else a set privacy flag goes to the privacy
        // screen, else to main. For example, firststart false and showprivacyagreement true opens
        // UserPrivacyActivity. Both flags default to true.
        Class act = (isFirstStart) ? IntroduceActivity.class : (isShowPrivacy) ? UserPrivacyActivity.class : MainActivity.class;
        Intent intent = new Intent(this.welcomeActivity, act);
        // isFirstScreen is added whenever the privacy flag is set, even when the introduction is
        // opened.
        if (isShowPrivacy) {
            intent.putExtra("isFirstScreen", true);
        }
        this.welcomeActivity.startActivity(intent);
        this.welcomeActivity.finish();
    }

}
