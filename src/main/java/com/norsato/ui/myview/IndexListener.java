/*
 * Callback that receives a selected position as an int.
 */
package com.norsato.ui.myview;

public interface IndexListener {

    void onIndexSelected(int index);
}
