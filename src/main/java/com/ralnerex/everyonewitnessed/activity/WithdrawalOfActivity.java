/*
 * Confirmation screen opened after a successful withdrawal; it only writes the current time
 * followed by "submitted" into its layout and loads no data.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.TimeTool;

public class WithdrawalOfActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdrawal_of;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        ((TextView)(view.findViewById(R.id.tv_commit_time))).setText(TimeTool.getCurTimeString() + "提交");
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
