/*
 * Pre-fills the caller's number, validates the edited number and contacts the server only when the
 * number differs. checkInfo either finishes at once for an unchanged number or calls
 * updatePhoneNumber. After a server code of 1, the callback returns the new number in a RESULT_OK
 * bundle. A loading indicator covers the request.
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
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.DataTool;

/**
 * Edits the phone number passed in the "phoneNumber" extra. The caller only writes the cache, so a
 * changed number is sent to the server here (key mobile) before it is returned.
 */
public class PhoneNumberBindingActivity extends BaseActivity {

    /**
     * This may be null or empty. In that case the field starts blank and any valid entry counts as
     * a change.
     */
    private String localPhoneNumber;
    private EditText mEtPhoneNumber;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_number_binding;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        localPhoneNumber = getIntent().getStringExtra("phoneNumber");
        mEtPhoneNumber = view.findViewById(R.id.et_phone_number);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_ok).setOnClickListener(v -> checkInfo());
    }

    @Override
    public void initData() {
        if (!TextUtils.isEmpty(localPhoneNumber)) {
            mEtPhoneNumber.setText(localPhoneNumber);
            // Places the cursor after the pre-filled digits.
            mEtPhoneNumber.setSelection(mEtPhoneNumber.getText().length());
        }
    }

    /**
     * The number is trimmed first. An empty or badly formatted number shows a toast. A number
     * equal to the one passed in finishes without any bundle, so nothing new goes back to the
     * caller.
     */
    private void checkInfo() {
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("请输入手机号");
        } else if (!DataTool.isMobileNO(phoneNumber)) {
            showToast("请输入正确的手机号");
        } else if (phoneNumber.equals(localPhoneNumber)) {
            //手机号未改变，直接返回
            ActivityTool.finish(mContext);
        } else {
            // Reached only for a valid number that differs from the one passed in.
            updatePhoneNumber(phoneNumber);
        }
    }

    private void updatePhoneNumber(String phoneNumber) {
        OkGo.<AMBaseDto<Empty>>post(Constants.updateUserInfo)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("key", "mobile")
                .params("value", phoneNumber)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        // The new number goes back under the same key it arrived under. A code
                        // other than 1 keeps the screen open and shows the server message.
                        if (response.body().code == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNumber", phoneNumber);
                            ActivityTool.finish(mContext, bundle, RESULT_OK);
                        } else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                        // An error shows the exception message and keeps the screen open so the
                        // user can retry.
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
