/*
 * Collects a subject and a message body and posts them as feedback, closing the screen once the
 * server accepts it. checkInfo checks the trimmed fields in order, subject first and then content,
 * and stops with a toast at the first empty one. confirm sends them as "title" and "content" with
 * the cached token in the auth-token header.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

public class FeedbackActivity extends BaseActivity {

    private EditText mEtTheme;
    private EditText mEtContent;

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mEtTheme = contentView.findViewById(R.id.et_theme);
        mEtContent = contentView.findViewById(R.id.et_content);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkInfo();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    private void checkInfo(){
        String theme = mEtTheme.getText().toString().trim();
        String content = mEtContent.getText().toString().trim();
        if (TextUtils.isEmpty(theme)){
            showToast("请输入主题");
            return;
        }
        if (TextUtils.isEmpty(content)){
            showToast("请输入内容");
            return;
        }
        confirm(theme,content);
    }

    //反馈
    private void confirm(String theme, String content){
        // Unlike the other screens, the loading indicator is dismissed in onSuccess and onError
        // rather than in onFinish.
        OkGo.<AMBaseDto<Empty>>post(Constants.feedbackUrl).tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("title", theme)
                .params("content", content)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        // The server's message is shown for every code.
                        showToast(response.body().msg);
                        dismissLoading();
                        // Only code 1 closes the screen. Any other code keeps both fields filled
                        // so the user can send again.
                        if (response.body().code == 1){
                            ActivityTool.finish(mContext);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                        dismissLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
