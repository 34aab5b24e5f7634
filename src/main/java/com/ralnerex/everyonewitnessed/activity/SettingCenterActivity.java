/*
 * Ties the image quality radio group to the stored setting and handles logout. initView selects
 * the stored choice, and initEvent then attaches a listener that writes each new choice back.
 * Logout clears the cached user, removes the push alias and resets the role to 0. It then finishes
 * activities and opens login.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.Setting;
import com.ralnerex.everyonewitnessed.common.ImageQuality;
import com.ralnerex.everyonewitnessed.common.JpushUtils;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

/**
 * Upload image quality, the about page and logout.
 */
public class SettingCenterActivity extends BaseActivity {

    private RadioGroup mRgImageQuality;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_center;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mRgImageQuality = contentView.findViewById(R.id.rg_image_quality);
        // Shows the stored choice before the listener is set, so nothing is written here.
        mRgImageQuality.check(Setting.getImageQuality(mContext) == ImageQuality.ORIGINAL_IMAGE
                ? R.id.rb_original_image : R.id.rb_general);
    }

    @Override
    public void initEvent() {
        // Only two states are mapped. The original-image button stores ORIGINAL_IMAGE, and any
        // other checked id stores GENERAL.
        mRgImageQuality.setOnCheckedChangeListener((group, checkedId) ->
                Setting.updateImageQuality(mContext, checkedId == R.id.rb_original_image
                        ? ImageQuality.ORIGINAL_IMAGE : ImageQuality.GENERAL));
        findViewById(R.id.ll_about_us).setOnClickListener(v ->
                ActivityTool.skipActivity(mContext, AboutUsActivity.class));
        findViewById(R.id.btn_logout).setOnClickListener(v -> logout());
    }

    @Override
    public void initData() {

    }

    /**
     * 退出登录
     */
    private void logout() {
        // Local state is reset first: the cached user, then the push alias, then the role set to
        // 0. Only after finishAllActivity is the login screen opened.
        UserCache.clear(mContext);
        JpushUtils.delJpushAlias(mContext);
        Role.setRole(0);
        ActivityTool.finishAllActivity();
        ActivityTool.skipActivity(mContext, LoginActivity.class);
    }
}
