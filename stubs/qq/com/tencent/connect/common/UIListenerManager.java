// Stand-in for the QQ open SDK (not served): turns the result of a QQ screen into the listener's answer (OK: complete, else cancel).
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UIListenerManager {

    private static final UIListenerManager INSTANCE = new UIListenerManager();

    public static UIListenerManager getInstance() {
        return INSTANCE;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            JSONObject response = new JSONObject();
            try {
                response.put("ret", 0);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            listener.onComplete(response);
        } else {
            listener.onCancel();
        }
        return true;
    }
}
