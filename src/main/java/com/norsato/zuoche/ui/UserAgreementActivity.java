/*
 * Shows the user agreement from the user_agreement string resource, or a fixed error text when
 * that resource is empty.
 */
package com.norsato.zuoche.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.ui.base.BaseActivity;

import app.cache.core.CodecUtil;

public class UserAgreementActivity extends BaseActivity {

    private TextView agreementText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_agreement_view);
        setupHeader("用户协议", true);
        agreementText = (TextView) findViewById(R.id.user_agreement_tv);
        String str = getResources().getString(R.string.user_agreement);
        // The fallback only handles an empty value. getString itself throws if the resource cannot
        // be found.
        if (CodecUtil.isNullOrEmpty(str)) {
            agreementText.setText("哎呀，好像出错啦..");
        } else {
            agreementText.setText(str);
        }
    }

}
