/*
 * Validates the old, new and confirm passwords locally, then posts the new password with the
 * cached auth token. The OK button calls checkInfo, and checkInfo calls updatePassword only when
 * every check passes. During the request a loading indicator covers the screen. A server code of 1
 * writes the new password into the cached user and closes the screen. Any other code, or an error,
 * keeps the form open.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.Constants;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

/**
 * Changes the password through updateUserInfo (key passwd). The old password is checked against
 * the one UserCache keeps, and the new one is stored there on success.
 */
public class EditPasswordActivity extends BaseActivity {

    private EditText mEtOldPassword;
    private EditText mEtNewPassword;
    private EditText mEtConfirmPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_password;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mEtOldPassword = contentView.findViewById(R.id.et_old_password);
        mEtNewPassword = contentView.findViewById(R.id.et_new_password);
        mEtConfirmPassword = contentView.findViewById(R.id.et_confirm_password);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_ok).setOnClickListener(v -> checkInfo());
    }

    @Override
    public void initData() {

    }

    /**
     * Every input is trimmed before it is checked, so surrounding spaces never count. The checks
     * run in a fixed order, and the first failure shows its toast and stops. For example, an empty
     * old password is reported before any comparison with the cache. A new password of 5
     * characters such as "abcde" is refused, while 6 characters pass.
     */
    private void checkInfo() {
        String oldPassword = mEtOldPassword.getText().toString().trim();
        String newPassword = mEtNewPassword.getText().toString().trim();
        String confirmPassword = mEtConfirmPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword)) {
            showToast("请输入原密码");
        } else if (!oldPassword.equals(UserCache.user(mContext).getPassword())) {
            showToast("原密码错误");
        } else if (TextUtils.isEmpty(newPassword)) {
            showToast("请输入新密码");
        } else if (newPassword.length() < 6) {
            showToast("密码不能小于6个字符");
        } else if (!newPassword.equals(confirmPassword)) {
            showToast("两次输入的密码不一致");
        } else {
            updatePassword(newPassword);
        }
    }

    /**
     * The request is tagged with the activity context, which OkGo can use to find it by tag. The
     * new password is sent as the value under key passwd.
     */
    private void updatePassword(String password) {
        OkGo.<AMBaseDto<Empty>>post(Constants.updateUserInfo)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("key", "passwd")
                .params("value", password)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        // Only code 1 counts as success. The cache is updated before the screen
                        // finishes, so the next password change compares against the new password.
                        // Any other code leaves the cache as it was and shows the server message.
                        if (response.body().code == 1) {
                            User user = UserCache.user(mContext);
                            user.setPassword(password);
                            UserCache.update(mContext, user);
                            ActivityTool.finish(mContext);
                        } else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                        // A transport or parsing failure shows the exception message as a toast
                        // and leaves the form open for another try.
                        showToast(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // OkGo calls onFinish after both success and error, so the loading
                        // indicator from onStart is always hidden.
                        dismissLoading();
                    }
                });
    }
}
