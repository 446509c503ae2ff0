/*
 * Click handler that dismisses its dialog. It then exits the app when exitFlag is the string true,
 * or otherwise saves the given version through CityVisibility if the checkbox is ticked.
 */
package com.norsato.zuoche.ui.base;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.norsato.zuoche.system.account.CityVisibility;

class ExitOrSkipClickListener implements View.OnClickListener{
    final Dialog dialog;
    final BaseActivity activity;
    final String exitFlag;
    final CheckBox checkBox;
    final String version;
    ExitOrSkipClickListener(BaseActivity activity,
                            Dialog dialog,
                            String exitFlag,
                            CheckBox checkBox,
                            String version){
        this.activity = activity;
        this.dialog = dialog;
        this.exitFlag = exitFlag;
        this.checkBox = checkBox;
        this.version = version;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // Comparing against the literal first makes a null exitFlag count as false instead of
        // throwing.
        if ("true".equals(exitFlag)) {
            activity.exit();
        }else{
            if(checkBox.isChecked()){
                ((CityVisibility)activity.systemManager).setVersion(version);
            }
        }
    }
}
