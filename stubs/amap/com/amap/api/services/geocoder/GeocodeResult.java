// Stand-in for the AMap search SDK (not served): a forward-geocoding answer (the code only names it).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
