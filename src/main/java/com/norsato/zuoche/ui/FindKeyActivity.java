/*
 * Second step of password recovery: lets the user choose recovery by phone or by email. It starts
 * FindKeyMobileActivity as request 2 or FindKeyEmailActivity as request 1. When either returns
 * RESULT_OK, this screen also finishes with RESULT_OK, so the recovery flow closes back to its
 * caller. A cancelled or failed child leaves this screen open for another choice.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.zuoche.ui.base.BaseActivity;

/**
 * 找回密码，第二屏，
 */
public class FindKeyActivity extends BaseActivity implements View.OnClickListener {
    private View mobileView;
    private View mailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_key_second_view);

        setupHeader("找回密码", true);
        mobileView = findViewById(R.id.find_key_view_mobile);
        mailView = findViewById(R.id.find_key_view_mail);
        mobileView.setOnClickListener(this);
        mailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mobileView) {
            Intent mobile = new Intent(this, FindKeyMobileActivity.class);
            startActivityForResult(mobile, 2);
        } else if (v == mailView) {
            Intent mail = new Intent(this, FindKeyEmailActivity.class);
            startActivityForResult(mail, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches do the same; the request codes only tell which child finished.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) { // 手机成功修改密码，关闭找回密码流程
            setResult(Activity.RESULT_OK);
            finish();
            exitAnimation();
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 邮件成功修改密码，关闭找回密码流程
            setResult(Activity.RESULT_OK);
            finish();
            exitAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This only warns; both choices stay usable without a network.
        if(!isNetworkAvailable(this)){
            Toast.makeText(this,"无网络连接",Toast.LENGTH_SHORT).show();
        }
    }
}
