/*
 * Signs the user in with a mobile number and password and, on success, saves the session and
 * restarts at the main screen. initData fills both fields from the cached user when one is logged
 * in. checkInfo validates the input, and only valid input reaches login, which posts "mobile" and
 * "passwd". On code 1 the returned user gets the token and the typed password before it is cached.
 * Then the role and the push alias are set, all activities are finished and MainActivity is
 * opened.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.JpushUtils;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.DataTool;

public class LoginActivity extends BaseActivity {

    private EditText mEtUsername;
    private EditText mEtPassword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mEtUsername = findViewById(R.id.et_username);
        mEtPassword = findViewById(R.id.et_password);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_login).setOnClickListener(v ->
                checkInfo()
        );
        findViewById(R.id.tv_register).setOnClickListener(v ->
                ActivityTool.skipActivity(mContext, RegisterActivity.class)
        );
        findViewById(R.id.tv_forgot_password).setOnClickListener(v ->
                ActivityTool.skipActivity(mContext, ResetPasswordActivity.class)
        );
    }

    @Override
    public void initData() {
        if (UserCache.isUserLogin(mContext)){
            User user = UserCache.user(mContext);
            mEtUsername.setText(user.getAccount());
            // The password shown here is the one saved at login, because the cached user is given
            // the typed password before it is stored.
            mEtPassword.setText(user.getPassword());
        }
    }

    private void checkInfo(){
        String mobile = mEtUsername.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        // Checks run in order and stop at the first failure: empty mobile, then mobile format,
        // then empty password, then length.
        if (TextUtils.isEmpty(mobile)){
            showToast("请输入手机号");
        }else if (!DataTool.isMobileNO(mobile)){
            showToast("请输入正确的手机号");
        }else if (TextUtils.isEmpty(password)){
            showToast("请输入密码");
        }else if (password.length() < 6){
            showToast("密码不能小于6个字符");
        }else {
            login(mobile, password);
        }
    }

    /**
     * 登录
     * @param mobile
     * @param password
     */
    private void login(String mobile, String password){
        OkGo.<AMBaseDto<User>>post(Constants.loginUrl)
                .tag(mContext)
                .params("mobile", mobile)
                .params("passwd", password)
                .execute(new NewsCallback<AMBaseDto<User>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<User>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<User>> response) {
                        int code = response.body().code;
                        if (code == 1){
                            // The session work is posted to run 300 ms later, so it happens after
                            // this callback and onFinish have returned.
                            new Handler().postDelayed(() -> {
                                // The token comes from the response's auth-token header, not from
                                // the body.
                                String token = response.headers().get("auth-token");
                                User user = response.body().data;
                                user.setToken(token);
                                user.setPassword(password);
                                // The user is cached before the role and alias are set, so later
                                // screens read the new session.
                                UserCache.update(mContext, user);
                                Role.setRole(user.getRole());
                                JpushUtils.setJpushAlias(mContext,user.getMobile());
                                // All open activities, including this login screen, are finished
                                // before MainActivity is started.
                                ActivityTool.finishAllActivity();
                                ActivityTool.skipActivity(mContext, MainActivity.class);
                            }, 300);
                        }else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<User>> response) {
                        super.onError(response);
                        // Shows the message of the request's exception as a toast.
                        showToast(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The loading indicator is dismissed here after both success and error.
                        dismissLoading();
                    }
                });
    }
}
