/*
 * Shows the user's account balance and leads to the bill list and the withdrawal page. Each
 * onResume asks UpdateAmount to refresh. The shown figure changes only when an AmountEvent reaches
 * the EventBus subscriber, which also stores the value that gates withdrawal. The subscriber is
 * registered in initView and removed in onDestroy.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.UpdateAmount;
import com.ralnerex.everyonewitnessed.event.AmountEvent;
import com.ralnerex.everyonewitnessed.widget.TitleBar;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.BigDecimalTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountBalanceActivity extends BaseActivity {

    private TextView mTvAmount;
    /**
     * Stays 0 until the first AmountEvent arrives, so tapping withdrawal before then shows the
     * insufficient-balance toast.
     */
    private double amount = 0 ;

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mTvAmount = rootView.findViewById(R.id.tv_amount);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initEvent() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onRightClick() {
                ActivityTool.skipActivity(mContext, BillManagementActivity.class);
            }
        });

        findViewById(R.id.ll_balance_withdrawal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a strictly positive balance opens WithdrawalActivity, passed under the
                // "amount" key. A balance of 0 or below shows the toast instead.
                if(amount > 0 ){
                    Bundle bundle = new Bundle();
                    bundle.putDouble("amount",amount);
                    ActivityTool.skipActivity(mContext,WithdrawalActivity.class,bundle);
                }else {
                    showToast("余额不足");
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the balance is requested again after the
        // withdrawal page closes.
        UpdateAmount.getInstance().update(mContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_balance;
    }

    @Override
    public void initData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AmountEvent event) {
        if(event != null){
            amount = event.amount.getAmount();
            // Shown through BigDecimalTool.toDecimal with 2 as its second argument, while the raw
            // double is kept in amount.
            mTvAmount.setText(BigDecimalTool.toDecimal(amount,2));
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
