/*
 * Checks a provider's permissions against an activity, then either reports them all granted or
 * asks the system for the missing ones. On Android versions before 6.0 nothing is checked, and the
 * provider is told at once that it has them.
 */
package com.norsato.zuoche.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    private Activity mActivity;

    private PermissionProvider provider;

    public PermissionRequester(Activity activity, PermissionProvider pp) {
        mActivity = activity;
        provider = pp;
    }

    /**
     * 请求权限
     */
    public void requestPermissions() {
        Activity activity = mActivity;
        String[] permissions = provider.getPermissions();
        List<String> deniedList = null;
        String[] denied = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // 6.0才用动态权限
            deniedList = new ArrayList<String>();
            for (String p : permissions) {
                if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                    // WRITE_SETTINGS is not granted through the runtime dialog, so when
                    // Settings.System.canWrite already allows it, it is left out of the denied
                    // list.
                    if (p.equals(Manifest.permission.WRITE_SETTINGS)
                            && Settings.System.canWrite(activity)) {
                        continue;
                    }
                    deniedList.add(p);
                }
            }
            if (deniedList.size() > 0) {
                denied = deniedList.toArray(new String[deniedList.size()]);
            }
        }

        // denied stays null both before 6.0 and when nothing is missing, so both cases end in
        // onPermissionsGranted.
        if (null == denied || denied.length <= 0) {
            provider.onPermissionsGranted();
        } else {
            activity = mActivity;
            // The provider supplies the request code; the user's answer arrives through the
            // activity's permission-result callback, not through this class.
            int requestCode = provider.onPermissionsRequest();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(denied, requestCode);
            }
        }
    }

}
