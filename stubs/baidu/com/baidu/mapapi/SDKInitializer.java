// Stand-in for the Baidu map SDK (not served): nothing to set up, as no map engine runs.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
