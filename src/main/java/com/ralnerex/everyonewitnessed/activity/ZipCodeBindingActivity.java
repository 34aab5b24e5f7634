/*
 * Edits a postal code passed in as the "zipCode" extra and hands it back to the caller. initView
 * reads the old value, and initData prefills it with the cursor at the end. On confirm, empty
 * input shows a prompt, an unchanged code just finishes, and a new code finishes with RESULT_OK
 * and the value under "zipCode".
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

public class ZipCodeBindingActivity extends BaseActivity {

    private String localZipCode;
    private EditText mEtZipCode;
    @Override
    public int getLayoutId() {
        return R.layout.activity_zip_code_binding;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        localZipCode = getIntent().getStringExtra("zipCode");
        mEtZipCode = view.findViewById(R.id.et_zip_code);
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
        // The old value is prefilled only when it is non-empty, and the cursor is moved to the end
        // of the text.
        if (!TextUtils.isEmpty(localZipCode)) {
            mEtZipCode.setText(localZipCode);
            mEtZipCode.setSelection(mEtZipCode.getText().length());
        }
    }

    private void checkInfo() {
        // Trimmed, so surrounding spaces neither count as input nor make the code look changed.
        String zipCode = mEtZipCode.getText().toString().trim();
        if (TextUtils.isEmpty(zipCode)) {
            showToast("请输入邮编");
        } else {
            // A null localZipCode never equals the input, so any entry is returned as a result.
            if (zipCode.equals(localZipCode)) {
                //邮编未改变，直接返回
                ActivityTool.finish(mContext);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("zipCode",zipCode);
                ActivityTool.finish(mContext,bundle,RESULT_OK);
            }
        }
    }
}
