/*
 * Shows the review state of the user's ID card verification, passed in as a serialized list under
 * "idCards", and lets the user start verification again.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

import java.util.List;

/**
 * Function: 认证审核结果
 */
public class AuthenticationAuditResultActivity extends BaseActivity {

    private LinearLayout mLlInTheReview, mLlApproved, mLlAuditDidNotPass;
    private Button mBtnRecertification;
    private List<User.IdCards> idCards;

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {

        // The caller must put a serializable List of User.IdCards under "idCards". A missing extra
        // gives null, which the check below handles.
        idCards = (List<User.IdCards>) getIntent().getSerializableExtra("idCards") ;

        mLlInTheReview = rootView.findViewById(R.id.ll_in_the_review);
        mLlApproved = rootView.findViewById(R.id.ll_approved);
        mLlAuditDidNotPass = rootView.findViewById(R.id.ll_audit_did_not_pass);
        mBtnRecertification = rootView.findViewById(R.id.btn_recertification);

        // Only the first card's status matters: 0 shows the in-review panel, 1 the approved panel
        // and 2 the rejected panel. A null or empty list, or any other status, changes no panel,
        // so the layout's default visibility stays.
        if (idCards != null && idCards.size() > 0) {
            switch (idCards.get(0).getStatus()) {
                case 0: //审核中
                    mLlInTheReview.setVisibility(View.VISIBLE);
                    break;
                case 1: // 已审核
                    mLlApproved.setVisibility(View.VISIBLE);
                    break;
                case 2: // 未通过
                    mLlAuditDidNotPass.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    @Override
    public void initEvent() {
        mBtnRecertification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AuthenticationActivity and finishes this page, so backing out of the new
                // upload screen does not return to the old result.
                ActivityTool.skipActivity(mContext, AuthenticationActivity.class);
                finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_authentication_audit_result;
    }

    @Override
    public void initData() {

    }

}
