/*
 * Edits the current user's nickname. The done button sends the entered text through
 * SetNicknameTask. onNicknameChanged stores the new name on the local user and returns it to the
 * caller under "extra_value" with RESULT_OK.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.norsato.zuoche.user.ZuocheUser;

import app.cache.core.CodecUtil;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    ZuocheUser user;
    private ClearEditText nameEdit;
    private TextView submitButton;

    private String newName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_name_view);

        setupHeader("更改昵称", true);
        //save
        submitButton = (TextView) findViewById(R.id.v_headRight);
        submitButton.setText("完成");
        submitButton.setOnClickListener(this);
        nameEdit = (ClearEditText) findViewById(R.id.user_edit_view_name);

        // The current user may be null; onNicknameChanged then skips the local update but still
        // returns the name.
        user = ((CityVisibility) systemManager).getCurrentUser();
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            newName = AppUtils.toText(nameEdit.getEditableText());
            // Empty input shakes the field and sends no request.
            if (CodecUtil.isNullOrEmpty(newName)) {
                nameEdit.shake();
                return;
            }

            new SetNicknameTask(this, this).execute(
                    new String[]{
                            newName
                    }
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isNetworkAvailable(this)){
            Toast.makeText(this,"无网络连接",Toast.LENGTH_SHORT).show();
        }
    }

    // 昵称修改成功：更新本地用户并把新昵称返回给上一页
    void onNicknameChanged(String nickname) {
        // The name is set and marked updated before flush, so the flush covers the change.
        if (user != null) {
            user.setNickName(nickname);
            user.markUpdated();
            user.flush();
        }
        Intent intent = new Intent(this, UserEditActivity.class);
        // The caller reads the new nickname from "extra_value". setResult delivers it to whichever
        // activity started this one, whatever component the Intent names.
        intent.putExtra("extra_value", nickname);
        setResult(RESULT_OK, intent);
        finish();
        exitAnimation();
    }
}
