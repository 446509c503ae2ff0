/*
 * Turns a score from the rating widget into a whole number and sends it with the chat record
 * through ChatRatingTask. Cancelling does nothing.
 */
package com.norsato.zuoche.ui;

import com.norsato.zuoche.message.ChatRecord;

import java.math.BigDecimal;
import java.math.RoundingMode;

import app.cache.core.CodecUtil;
import com.norsato.ui.myview.ScoreListener;

class RatingCallback implements ScoreListener {

    final ChatRecord record;
    final ServiceOnline serviceOnline;
    RatingCallback(final ServiceOnline serviceOnline,final ChatRecord record){
        this.serviceOnline= serviceOnline;
        this.record= record;
    }
    @Override
    public void onScoreChanged(float v) {
        String str= CodecUtil.toString(v);
        BigDecimal bd= new BigDecimal(str);
        // Rounding is half up on the decimal text: 3.5 gives 4 and 2.4 gives 2.
        int sc= bd.setScale(0, RoundingMode.HALF_UP).intValue();
        new ChatRatingTask(serviceOnline,serviceOnline,record,sc).execute(new String[0]);
    }

    @Override
    public void onCancel() {

    }
}
