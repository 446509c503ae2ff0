/*
 * Supplies the permissions a screen needs and the callbacks that PermissionRequester calls after
 * checking them.
 */
package com.norsato.zuoche.permission;

public interface PermissionProvider {

    String[] getPermissions();

    void onPermissionsGranted();

    int onPermissionsRequest();

}
