/*
 * Shows the authorizations stored on the cached user as a list and lets the user submit one of two
 * certification codes. initView sets up the list with an empty adapter, and initData fills it once
 * from the cache through handleData. Each of the two text links reads its own field. When that
 * field is not empty, authorize posts the code with a type string, "Media" or "ServantManager",
 * along with the user's token and mobile number. The server's message is shown as a toast, and the
 * list is not rebuilt after a submission.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.ExclusiveCertificationAdapter;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.widget.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class ExclusiveCertificationActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtDirectorCertification;
    private EditText mEtAccountCertification;
    private RecyclerView mRvECList;
    private ExclusiveCertificationAdapter mAdEC;

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mEtDirectorCertification = contentView.findViewById(R.id.et_director_certification);
        mEtAccountCertification = contentView.findViewById(R.id.et_account_certification);
        mRvECList = contentView.findViewById(R.id.recycler_view);
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(mContext);
        customLinearLayoutManager.setScrollEnabled(false);
        mRvECList.setLayoutManager(customLinearLayoutManager);
        // The adapter starts with no data; handleData appends the rows with addData.
        mAdEC = new ExclusiveCertificationAdapter(null);
        mRvECList.setAdapter(mAdEC);

    }

    @Override
    public void initEvent() {
        findViewById(R.id.tv_director_certification).setOnClickListener(this);
        findViewById(R.id.tv_account_certification).setOnClickListener(this);
    }

    @Override
    public void initData() {
        handleData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_exclusive_certification;
    }

    @Override
    public void onClick(View v) {
        // Both links share this handler. authCode is read from the field that matches the clicked
        // view, and an empty field stops with a toast before any request is made.
        String authCode;
        switch (v.getId()) {
            case R.id.tv_account_certification:
                authCode = mEtAccountCertification.getText().toString().trim();
                if (TextUtils.isEmpty(authCode)) {
                    showToast("请输入账号认证码");
                } else {
                    authorize("Media",authCode);
                }
                break;
            case R.id.tv_director_certification:
                authCode = mEtDirectorCertification.getText().toString().trim();
                if (TextUtils.isEmpty(authCode)) {
                    showToast("请输入主管认证码");
                } else {
                    authorize("ServantManager",authCode);
                }
                break;
            default:
                break;
        }
    }

    private void handleData() {
        User user = UserCache.user(mContext);
        if (user != null) {
            List<User.Authorizes> authorizes = user.getAuthorizes();
            // A null or empty authorization list adds nothing, so the list stays empty.
            if (authorizes != null && authorizes.size() > 0) {
                // Each authorization becomes two rows. For example, authorizations A and B give
                // four rows in this order: title A, details A, title B, details B. The title row
                // (item type 17) carries only the type. The details row (item type 18) adds the
                // creation time and name.
                List<User.Authorizes> authorizesList = new ArrayList();
                for (User.Authorizes authorization : authorizes) {
                    // title row followed by a details row for each authorization
                    User.Authorizes authorizesTitle = new User.Authorizes();
                    authorizesTitle.setItemType(17);
                    authorizesTitle.setType(authorization.getType());
                    authorizesList.add(authorizesTitle);
                    User.Authorizes authorizesDetails = new User.Authorizes();
                    authorizesDetails.setItemType(18);
                    authorizesDetails.setType(authorization.getType());
                    authorizesDetails.setCreatedAt(authorization.getCreatedAt());
                    authorizesDetails.setName(authorization.getName());
                    authorizesList.add(authorizesDetails);
                }
                // handleData is called only from initData, so the rows are appended once.
                mAdEC.addData(authorizesList);
            }

        }
    }

    private void authorize(String type,String authCode) {
        User user = UserCache.user(mContext);
        // The cached token goes in the auth-token header. The type, the user's mobile number and
        // the code are sent as form parameters.
        OkGo.<AMBaseDto<Empty>>post(Constants.authorizeUrl).tag(mContext)
                .headers("auth-token", user.getToken())
                .params("type", type)
                .params("mobile", user.getMobile())
                .params("auth_code", authCode)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        // The loading indicator shown here is dismissed in onFinish, after success
                        // or error.
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        // The server's message is shown whatever its code, and nothing else
                        // changes on success.
                        showToast(response.body().msg);
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoading();
                    }
                });
    }
}
