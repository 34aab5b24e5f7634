/*
 * Inflates activity_test and does nothing else; every lifecycle hook is left empty.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.view.View;

import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.base.BaseActivity;

public class TestActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_test;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }
}
