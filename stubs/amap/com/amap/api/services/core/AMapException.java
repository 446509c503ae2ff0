// Stand-in for the AMap search SDK (not served): a failed search request.
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
}
