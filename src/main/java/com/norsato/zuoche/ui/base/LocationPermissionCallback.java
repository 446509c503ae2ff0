package com.norsato.zuoche.ui.base;

import com.norsato.zuoche.permission.PermissionProvider;

/**
 * The location permissions a BaseLocateActivity asks for from API 23 on, through
 * PermissionRequester.
 */
class LocationPermissionCallback implements PermissionProvider {
    final BaseLocateActivity activity;

    LocationPermissionCallback(BaseLocateActivity activity) {
        this.activity = activity;
    }

    public String[] getPermissions() {
        return activity.permissions;
    }

    public void onPermissionsGranted() {
    }

    public int onPermissionsRequest() {
        return BaseLocateActivity.locationRequestCode;
    }
}
