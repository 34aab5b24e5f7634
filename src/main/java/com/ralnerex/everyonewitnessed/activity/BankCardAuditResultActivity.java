/*
 * Shows the review state of the user's bank card binding and offers a way to bind again. The card
 * list arrives as a serialized intent extra. Only the first card's status chooses which of three
 * panels becomes visible. The rebind button opens the binding screen in place of this one.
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

public class BankCardAuditResultActivity extends BaseActivity {

    private LinearLayout mLlInTheReview;
    private LinearLayout mLlApproved;
    private LinearLayout mLlAuditDidNotPass;
    private Button mBtnRebinding;

    private List<User.BankCard> bankCards;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bank_card_audit_result;
    }

    @Override
    public void initView(Bundle savedInstanceState, View root) {

        // The cast is unchecked, so the extra must be a serializable list of User.BankCard. If it
        // is absent, the list is null and no panel is made visible.
        bankCards = (List<User.BankCard>) getIntent().getSerializableExtra("bankCards");

        mLlInTheReview = root.findViewById(R.id.ll_in_the_review);
        mLlApproved = root.findViewById(R.id.ll_approved);
        mLlAuditDidNotPass = root.findViewById(R.id.ll_audit_did_not_pass);
        mBtnRebinding = root.findViewById(R.id.btn_rebinding);

        if(bankCards!=null&&bankCards.size()>0){
            // Only the first card in the list decides the panel. A status other than 0, 1 or 2
            // leaves all three panels as the layout defines them.
            switch (bankCards.get(0).getStatus()){
                case 0:
                    //审核中
                    mLlInTheReview.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    //已通过
                    mLlApproved.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    //审核未通过
                    mLlAuditDidNotPass.setVisibility(View.VISIBLE);
                    break;
            }
        }



    }

    @Override
    public void initEvent() {
        mBtnRebinding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTool.skipActivity(mContext,BankCardBindingActivity.class);
                // This screen finishes after starting the binding screen, so Back from there skips
                // this result page.
                finish();

            }
        });
    }

    @Override
    public void initData() {

    }
}
