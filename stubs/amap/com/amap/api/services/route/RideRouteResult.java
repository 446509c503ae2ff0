// Stand-in for the AMap search SDK (not served): a route answer the code only names (no such search is made).
package com.amap.api.services.route;

public class RideRouteResult {
}
