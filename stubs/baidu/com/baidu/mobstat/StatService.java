// Stand-in for the Baidu statistics SDK (served, but it reaches the device and network): records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
