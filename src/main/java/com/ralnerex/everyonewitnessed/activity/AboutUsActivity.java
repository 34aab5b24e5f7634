/*
 * About page whose only behavior is the check-version button. It shows a fixed toast saying there
 * is no new version, without making any request.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.view.View;

import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {

    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_check_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("暂无新版本");
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initData() {

    }

}
