/*
 * Receives the rating confirmed in ScoreDialog, or a cancel.
 */
package com.norsato.ui.myview;

public interface ScoreListener{
    void onScoreChanged(float rating);

    void onCancel();
}
