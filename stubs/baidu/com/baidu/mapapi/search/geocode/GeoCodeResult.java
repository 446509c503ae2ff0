// Stand-in for the Baidu search SDK (not served): a forward-geocoding answer (the code only names it).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
