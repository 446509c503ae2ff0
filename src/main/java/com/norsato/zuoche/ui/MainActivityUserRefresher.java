/*
 * Refreshes the signed-in user and the city data through MainActivity's system manager. For a
 * non-system user, the refreshed copy takes the old user's remark and password and then becomes
 * the current user and is saved. Metro cities and city data are updated in every case.
 */
package com.norsato.zuoche.ui;

import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.user.ZuocheUser;

class MainActivityUserRefresher implements Runnable {
    final MainActivity activity;

    MainActivityUserRefresher(MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void run() {

        ZuocheUser user = ((CityVisibility) activity.systemManager).getCurrentUser();
        if (user != null && !user.isSystemUser()) {
            // A null result from refresh leaves the stored user unchanged.
            ZuocheUser cp = user.refresh();
            if (cp != null) {
                cp.setRemark(user.getRemark());
                cp.setPassword(user.getPassword());
                ((CityVisibility) activity.systemManager).setCurrentUser(cp);
                ((CityVisibility) activity.systemManager).saveUser(cp);
            }
        }
        ((CityVisibility) activity.systemManager).updateMetroCities();
        ((CityVisibility) activity.systemManager).updateCityData();
    }

}
