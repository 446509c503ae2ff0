/*
 * Receives each LocationFix that LocationProvider hands to its registered listeners.
 */
package com.norsato.location;

public interface LocationCallback {
	void onLocationChanged(LocationFix location);
}
