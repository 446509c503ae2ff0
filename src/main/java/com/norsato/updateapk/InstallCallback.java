package com.norsato.updateapk;

/**
 * Told whether the installer could be opened for a downloaded update.
 */
public interface InstallCallback {
	void onSuccess();

	void onError(Exception e);
}
