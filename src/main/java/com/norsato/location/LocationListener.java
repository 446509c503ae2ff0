package com.norsato.location;

/**
 * A screen's listener on the shared location service that is also told when a fix fails.
 */
public interface LocationListener extends location.LocationListener {
	void onFailed();
}
