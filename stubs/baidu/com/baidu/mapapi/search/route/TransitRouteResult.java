// Stand-in for the Baidu search SDK (not served): a route answer the code only names (no such search is made).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
