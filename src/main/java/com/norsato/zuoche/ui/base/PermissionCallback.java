package com.norsato.zuoche.ui.base;

import android.Manifest;

import com.norsato.zuoche.permission.PermissionProvider;

/**
 * The permissions every screen asks for from API 23 on, through PermissionRequester. Location and
 * camera are asked per screen by BaseActivity.requestPermissions.
 */
class PermissionCallback implements PermissionProvider {
    final BaseActivity activity;

    PermissionCallback(BaseActivity activity) {
        this.activity = activity;
    }

    public String[] getPermissions() {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public void onPermissionsGranted() {
    }

    public int onPermissionsRequest() {
        return 0;
    }
}
