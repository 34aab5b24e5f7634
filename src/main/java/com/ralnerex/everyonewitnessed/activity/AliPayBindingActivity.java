/*
 * Edit screen for an Alipay account id. It pre-fills the id passed in the "aliPayId" extra and, on
 * confirm, hands the trimmed input back to the caller.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

/**
 * Function: 支付宝绑定页面
 */
public class AliPayBindingActivity extends BaseActivity {

    private String localAliPayId;
    private EditText mEtAliPayId;

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        localAliPayId = getIntent().getStringExtra("aliPayId");
        mEtAliPayId = rootView.findViewById(R.id.et_ali_pay_id);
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
        if (!TextUtils.isEmpty(localAliPayId)) {
            mEtAliPayId.setText(localAliPayId);
            // Puts the cursor at the end of the pre-filled id so typing appends to it.
            mEtAliPayId.setSelection(mEtAliPayId.getText().length());
        }
    }

    private void checkInfo() {
        String aliPayId = mEtAliPayId.getText().toString().trim();
        // Input is trimmed first, so whitespace alone counts as empty and only shows the prompt.
        if (TextUtils.isEmpty(aliPayId)) {
            showToast("请输入支付宝号");
        } else if(aliPayId.equals(localAliPayId)){
            ActivityTool.finish(mContext);
        }else {
            Bundle bundle = new Bundle();
            bundle.putString("aliPayId", aliPayId);
            ActivityTool.finish(mContext, bundle, RESULT_OK);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_ali_pay_binding;
    }
}
