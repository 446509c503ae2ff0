/*
 * Base activity for screens that need location access. On Android 6.0 and later, onCreate
 * immediately asks for the listed location permissions through PermissionRequester. Results go to
 * a LocationPermissionCallback bound to this activity.
 */
package com.norsato.zuoche.ui.base;

import android.os.Build;
import android.os.Bundle;

import com.norsato.zuoche.permission.PermissionProvider;
import com.norsato.zuoche.permission.PermissionRequester;

public class BaseLocateActivity extends BaseActivity {
    public static int locationRequestCode = 1187840;
    protected String[] permissions = new String[] { "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS","android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"};
    private PermissionRequester permissionHelper;
    /**
     * Built during field initialisation, before onCreate, so it is ready to pass to
     * PermissionRequester.
     */
    PermissionProvider callback = new LocationPermissionCallback(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission requests apply only from Android 6.0 (API 23); on earlier versions
        // the manifest grants them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionRequester(this,callback);
            permissionHelper.requestPermissions();
        }
    }

}
