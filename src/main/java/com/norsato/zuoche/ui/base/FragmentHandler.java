/*
 * Handler that routes BaseFragment messages to the fragment's overridable hooks according to their
 * what code; codes it does not know are ignored.
 */
package com.norsato.zuoche.ui.base;

import android.os.Handler;
import android.os.Message;

class FragmentHandler extends Handler {

    final BaseFragment fragment;
    FragmentHandler(BaseFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 272: {
                // Code 272 runs the primary hook and then the tertiary one, in that order.
                fragment.onPrimaryMessage();
                fragment.onTertiaryMessage();
            }
            break;
            case 273: {
                fragment.onSecondaryMessage();
            }
            break;
        }
    }

}
