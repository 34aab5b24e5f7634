/*
 * Lets the user enter or change an email address. The address passed in through the intent extra
 * "email" fills the field. The OK button returns the trimmed input: if it is unchanged the screen
 * just closes, otherwise it closes with RESULT_OK and the new address under the same "email" key.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

public class EmailBindingActivity extends BaseActivity {

    private EditText mEtEmail;
    private String localEmail;

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // localEmail is null when no extra was passed; checkInfo compares the input against it.
        localEmail = getIntent().getStringExtra("email");
        mEtEmail = contentView.findViewById(R.id.et_email);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
    }

    @Override
    public void initData() {
        if (TextUtils.isEmpty(localEmail)) {
        } else {
            mEtEmail.setText(localEmail);
            // Moves the cursor to the end of the filled-in address.
            mEtEmail.setSelection(mEtEmail.getText()
                    .length());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_email_binding;
    }

    private void checkInfo() {
        String email = mEtEmail.getText().toString().trim();
        if (TextUtils.isEmpty(email)){
            showToast("请输入邮箱");
            return;
        }
        // The input is never empty here. A null localEmail makes equals false, so any input is
        // returned as a new address with RESULT_OK.
        if (email.equals(localEmail)){
            ActivityTool.finish(mContext);
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("email",email);
            ActivityTool.finish(mContext,bundle,Activity.RESULT_OK);
        }

    }
}
