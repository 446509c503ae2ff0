/*
 * Shows the welcome layout and starts StartupTask, which does the startup work and moves on to the
 * next screen.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.norsato.R;
import com.norsato.zuoche.ui.base.BaseActivity;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        StartupTask task = new StartupTask(this, this);
        // StartupTask reads no parameters, so an empty array is passed.
        task.execute(new String[0]);
    }
}
