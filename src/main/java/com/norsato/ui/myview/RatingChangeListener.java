/*
 * Rating-change callback for ScoreDialog's bar that writes each reported rating back onto the
 * dialog's ratingBar field, the field ScoreDialog reads on confirm.
 */
package com.norsato.ui.myview;

import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final ScoreDialog scoreDialog;

    RatingChangeListener(ScoreDialog scoreDialog) {
        this.scoreDialog = scoreDialog;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        scoreDialog.ratingBar.setRating(rating);
    }
}
