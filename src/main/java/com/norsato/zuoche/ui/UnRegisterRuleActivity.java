/*
 * Shows the account-cancellation rules screen and sends the user either back or on to
 * UnRegisterActivity. onCreate inflates the layout and reads the theme color from systemManager.
 * It then registers this activity as the click listener for both buttons and restyles the cancel
 * button to match the color. onClick closes the screen on cancel. On confirm, it checks
 * isNormalUser() first, so only users who pass that check reach the cancellation screen.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;

// 注销账号规则Activity
public class UnRegisterRuleActivity extends BaseActivity implements View.OnClickListener {
    // 注销账号提示
    private TextView unregisterButton;
    // 取消按钮
    private TextView cancelButton;
    // 主题颜色
    private String themeColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unregister_rule);
        // The color is read before the buttons are styled. For any value other than the three hex
        // strings below, the cancel button keeps the look defined in the layout.
        themeColor = ((CityVisibility) systemManager).getUserColor();
        setupHeader("注销账号", true);
        // 取消button
        cancelButton = (TextView) findViewById(R.id.btn_not_confirm);
        cancelButton.setOnClickListener(this);
        // 注销账号button
        unregisterButton = (TextView) findViewById(R.id.btn_unregister);
        unregisterButton.setOnClickListener(this);
        // These are exact, case-sensitive matches, so "#3398cc" in lower case would not pick the
        // blue styling.
        if (themeColor.equals("#55c677")) {
            cancelButton.setTextColor(getResources().getColor(R.color.main_color));
            cancelButton.setBackgroundResource(R.drawable.bg_style_boader_green_white);
        } else if (themeColor.equals("#dd3f5e")) {
            cancelButton.setTextColor(getResources().getColor(R.color.main_color_red));
            cancelButton.setBackgroundResource(R.drawable.bg_style_boader_red_white);
        } else if (themeColor.equals("#3398CC")) {
            cancelButton.setTextColor(getResources().getColor(R.color.main_color_blue));
            cancelButton.setBackgroundResource(R.drawable.bg_style_boader_blue_white);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 取消注销
        if (id == cancelButton.getId()) {
            finish();
        }
        // 确认注销
        else if (id == unregisterButton.getId()) {
            // 未登录，提示 "当前未登录，无法注销账号"；
            if (!isNormalUser()) {
                showToast("当前未登录，无法注销账号");
                return;
            }
            // 已经登录，进入注销界面
            finish();
            Intent unregisterAccountIntent = new Intent(this, UnRegisterActivity.class);
            startActivity(unregisterAccountIntent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
