/*
 * Confirms that an account was cancelled and, on confirm, tells other parts of the app and returns
 * to the main screen. onCreate tints the check icon and the confirm button by the user's theme
 * color and gets a LocalBroadcastManager for app. onClick then sends a local broadcast with action
 * "unregister" and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP. The order matters: the
 * broadcast manager is set up in onCreate and used in onClick.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;

// 注销账号成功
public class UnRegisterSuccActivity extends BaseActivity implements View.OnClickListener {
    // 注销账号按钮
    private TextView confirmButton;
    // 对钩图标
    private ImageView checkImage;
    // 分发广播注销
    private LocalBroadcastManager broadcastManager;
    // 主题颜色
    private String themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unregister_success);
        themeColor = ((CityVisibility) systemManager).getUserColor();
        setupHeader("注销账号", false);
        // 注销按钮
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        checkImage = (ImageView) findViewById(R.id.img_check);
        // Only these three exact color strings change the backgrounds. Any other value leaves the
        // layout's own drawables in place.
        if (themeColor.equals("#55c677")) {
            checkImage.setBackgroundResource(R.drawable.bg_circle_check_green);
            confirmButton.setBackgroundResource(R.drawable.bg_circle_check_green);
        } else if (themeColor.equals("#dd3f5e")) {
            checkImage.setBackgroundResource(R.drawable.bg_circle_check_red);
            confirmButton.setBackgroundResource(R.drawable.bg_circle_check_red);
        } else if (themeColor.equals("#3398CC")) {
            checkImage.setBackgroundResource(R.drawable.bg_circle_check_blue);
            confirmButton.setBackgroundResource(R.drawable.bg_circle_check_blue);
        }
        // This must stay in onCreate, because onClick uses broadcastManager without a null check.
        broadcastManager = LocalBroadcastManager.getInstance(app);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == confirmButton.getId()) {
            // 分发接收广播改变界面
            Intent intent = new Intent();
            // Receivers only get this intent if their IntentFilter uses the same "unregister"
            // action. The intent carries no extras.
            intent.setAction("unregister");
            // LocalBroadcastManager.sendBroadcast queues the delivery and does not wait for it, so
            // receivers may run after MainActivity has been started.
            broadcastManager.sendBroadcast(intent);

            // 注销返回首页
            Intent i = new Intent(this, MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
            // (including this one) are finished, so back does not come here.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
