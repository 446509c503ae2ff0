package com.norsato.zuoche.ui.base;

import android.os.Build;
import android.os.Bundle;

import com.norsato.zuoche.permission.PermissionCallback;
import com.norsato.zuoche.permission.PermissionHelper;

public class BaseLocateActivity extends BaseActivity {
    public static int locationRequestCode = 1187840;
    protected String[] permissions = new String[] { "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS","android.permission.ACCESS_COARSE_LOCATION","android.permission.ACCESS_FINE_LOCATION"};
    private PermissionHelper permissionHelper;
    PermissionCallback callback = new LocationPermissionCallback(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission requests exist only from API 23. On older versions manifest
        // permissions are granted at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionHelper = new PermissionHelper(this,callback);
            permissionHelper.request();
        }
    }

}
