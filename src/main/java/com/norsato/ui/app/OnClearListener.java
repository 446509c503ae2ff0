/*
 * Notified by ClearTextHandler after a ClearEditText's text has been emptied.
 */
package com.norsato.ui.app;

public interface OnClearListener{ 
    public void onCleared();
}
