/*
 * Edits a WeChat id, prefilled from the "wechatId" extra. On confirm, an empty entry shows a
 * toast. An unchanged id closes the screen with no result. A changed id closes it with RESULT_OK
 * and the new id under "wechatId".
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
 * 微信绑定
 */

public class WechatBindingActivity extends BaseActivity {
    /**
     * The id received from the caller, kept to tell whether the user changed it.
     */
    private String localWechatId;

    private EditText mEtWechatId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_wechat_binding;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        localWechatId = getIntent().getStringExtra("wechatId");
        mEtWechatId = view.findViewById(R.id.et_wechat_id);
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
        if (!TextUtils.isEmpty(localWechatId)) {
            mEtWechatId.setText(localWechatId);
            // Puts the cursor after the prefilled text.
            mEtWechatId.setSelection(mEtWechatId.getText().length());
        }
    }

    private void checkInfo() {
        // Trimmed before both checks, so " abc " entered against a stored "abc" counts as
        // unchanged.
        String wechatId = mEtWechatId.getText().toString().trim();

        if (TextUtils.isEmpty(wechatId)) {
            showToast("请输入微信号");
            return;
        }

        // An unchanged id ends the screen without RESULT_OK, so the caller gets no new value to
        // save.
        if (wechatId.equals(localWechatId)) {
            ActivityTool.finish(mContext);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("wechatId", wechatId);
            ActivityTool.finish(mContext, bundle, RESULT_OK);
        }
    }
}
