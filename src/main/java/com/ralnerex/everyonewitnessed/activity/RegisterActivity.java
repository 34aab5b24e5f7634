/*
 * Two flows share one form. The code link checks only the mobile and requests an SMS code. The
 * commit button checks all three fields and then posts them. commit posts to whatever commitUrl
 * returns, so a subclass can reuse the checks and the request while changing only the endpoint and
 * layout. Both requests show a loading indicator until OkGo reports finish, and a server code of 1
 * on commit closes the screen.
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
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.DataTool;

/**
 * Registers a new account with mobile, SMS code and password, then goes back to login.
 */
public class RegisterActivity extends BaseActivity {

    private EditText mEtMobile;
    private EditText mEtCode;
    private EditText mEtPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mEtMobile = contentView.findViewById(R.id.et_mobile);
        mEtCode = contentView.findViewById(R.id.et_code);
        mEtPassword = contentView.findViewById(R.id.et_password);
    }

    @Override
    public void initEvent() {
        // Requesting a code needs only a valid mobile. The code and password fields may still be
        // empty.
        findViewById(R.id.tv_get_code).setOnClickListener(v -> checkMobile());
        findViewById(R.id.btn_commit).setOnClickListener(v -> checkInfo());
    }

    @Override
    public void initData() {

    }

    /**
     * These are the same mobile checks that checkInfo runs. A number that can request a code
     * therefore also passes the mobile step on commit.
     */
    private void checkMobile() {
        String mobile = mEtMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
        } else if (!DataTool.isMobileNO(mobile)) {
            showToast("请输入正确的手机号");
        } else {
            getSmsCode(mobile);
        }
    }

    /**
     * The first failing check wins, in this order: mobile present, mobile format, code present,
     * password present, password length. Only the code's presence is checked locally, not its
     * content. A 6-character password such as "abc123" passes.
     */
    private void checkInfo() {
        String mobile = mEtMobile.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("请输入手机号");
        } else if (!DataTool.isMobileNO(mobile)) {
            showToast("请输入正确的手机号");
        } else if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
        } else if (password.length() < 6) {
            showToast("密码不能小于6个字符");
        } else {
            commit(mobile, code, password);
        }
    }

    /**
     * 获取短信验证码
     */
    private void getSmsCode(String mobile) {
        // This request sends no auth-token header, and the mobile is its only field.
        OkGo.<AMBaseDto<Empty>>post(Constants.getSmsCodeUrl)
                .tag(mContext)
                .params("mobile", mobile)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        // The server message is shown whatever the code is. A refusal and a
                        // success both appear only as toasts, and nothing else on the screen
                        // changes.
                        showToast(response.body().msg);
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                        showToast(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }
                });
    }

    /**
     * 注册; ResetPasswordActivity sends the same fields to its own URL.
     */
    protected String commitUrl() {
        return Constants.registerUrl;
    }

    private void commit(String mobile, String code, String password) {
        // commitUrl is called each time a commit runs. Every endpoint receives the fields mobile,
        // code and passwd.
        OkGo.<AMBaseDto<Empty>>post(commitUrl())
                .tag(mContext)
                .params("mobile", mobile)
                .params("code", code)
                .params("passwd", password)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        // The message is shown before the code check, so it is still shown when
                        // code 1 closes the screen.
                        showToast(response.body().msg);
                        if (response.body().code == 1) {
                            ActivityTool.finish(mContext);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                        // A failure keeps the form filled in so the user can submit again.
                        showToast(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Hides the loading indicator after either outcome.
                        dismissLoading();
                    }
                });
    }
}
