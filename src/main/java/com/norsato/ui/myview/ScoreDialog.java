/*
 * Builds a dialog with a rating bar and two buttons, and shows it from the constructor. Confirm
 * sends the bar's current rating to the ScoreListener and cancel calls onCancel; either one then
 * closes the dialog. If no listener is set, clicks return early and the dialog stays open. The two
 * cancel setters return this so they can be chained after construction.
 */
package com.norsato.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norsato.R;

public class ScoreDialog implements View.OnClickListener {

    private ScoreListener listener;
    private Context context;
    private Dialog dialog;
    /**
     * Package-visible so RatingChangeListener can write to it.
     */
    RatingBar ratingBar;
    private TextView titleView;
    private TextView confirmButton;
    private TextView cancelButton;

    public ScoreDialog(Context context){
        this.context = context;
        View view = LayoutInflater.from(this.context)
                .inflate(R.layout.dialog_score, null);
        dialog = new Dialog(this.context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The bar is found through the inflated view and the other widgets through the dialog, and
        // both point into the same content.
        ratingBar = view.findViewById(R.id.app_ratingbar);
        ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
        titleView = dialog.findViewById(R.id.dialog_tv_title);
        confirmButton = dialog.findViewById(R.id.btn_confirm);
        cancelButton = dialog.findViewById(R.id.btn_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if(listener ==null) return;
        if (v == confirmButton) {
            // The rating is read at click time, so it reflects the last value the bar holds.
            listener.onScoreChanged(ratingBar.getRating());
        }else if(v== cancelButton){
            listener.onCancel();
        }
        if(dialog != null){
            dialog.dismiss();
            dialog.cancel();
        }
    }


    /**
     * Returns this so it can be chained with setCanceledOnTouchOutside.
     */
    public ScoreDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public ScoreDialog setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        return this;
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setListener(ScoreListener listener){
        this.listener = listener;
    }


}
