/*
 * Lists the user's settlement records, lets the user tick records and choose a payout account, and
 * submits the ticked record ids as one withdrawal. initData picks the first cached bank card as
 * the default account, and PaymentAccountActivity can return a different one. The fields
 * accountType, account and bankName are shared by setAccountInfo, checkInfo and withdrawal. Each
 * tick flips the row's select flag and re-sums the ticked fees into the amount at the top. The
 * footer's available balance is rewritten whenever an AmountEvent arrives, so the activity
 * registers with EventBus in initView and unregisters in onDestroy.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.SettlementAdapter;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UpdateAmount;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.ralnerex.everyonewitnessed.entity.Settlement;
import com.ralnerex.everyonewitnessed.entity.User;
import com.ralnerex.everyonewitnessed.event.AmountEvent;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.BigDecimalTool;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WithdrawalActivity extends BaseActivity {

    /**
     * Request code sent with the PaymentAccountActivity launch and matched in onActivityResult;
     * results for any other code are ignored.
     */
    private static final int SELECT_BANK_CARD = 17;
    private TextView mTvBankName; //银行名
    private TextView mTvWithdrawalAmount; //提现金额
    private TextView mTvAvailableBalance; //可提现

    private SettlementAdapter mAdSettlement; //结算适配器

    /**
     * Stays 0 until an account is chosen, and checkInfo rejects 0. setAccountInfo and withdrawal
     * branch on the values 18, 19 and 20.
     */
    private int accountType; //提现账户类型
    private String account; //提现账号
    private String bankName;

    /**
     * Still 0 when initView first fills the footer; only onMessageEvent changes it.
     */
    private double amount; //可提现金额

    @Override
    public int getLayoutId() {
        return R.layout.activity_withdrawal;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mTvBankName = view.findViewById(R.id.tv_bank_name);
        mTvWithdrawalAmount = view.findViewById(R.id.tv_withdrawal_amount);

        RecyclerView rvSettlement = view.findViewById(R.id.rv_settlement);
        rvSettlement.setLayoutManager(new LinearLayoutManager(mContext));
        mAdSettlement = new SettlementAdapter();
        rvSettlement.setAdapter(mAdSettlement);

        // Inflated against the list's parent with attachToRoot false, so layout params come from
        // that parent while addFooterView does the actual adding.
        View footer = LayoutInflater.from(mContext).inflate(R.layout.layout_settlement_available_balance,(ViewGroup) rvSettlement.getParent(),false);
        mTvAvailableBalance = footer.findViewById(R.id.tv_available_balance);
        mTvAvailableBalance.setText("可提现 " + BigDecimalTool.toDecimal(this.amount,2) + "元");
        mAdSettlement.addFooterView(footer);

        // Registered only after mTvAvailableBalance is found, because onMessageEvent writes to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.ll_add_bank_card).setOnClickListener(v ->
                ActivityTool.skipActivityForResult(WithdrawalActivity.this,PaymentAccountActivity.class,SELECT_BANK_CARD));
        findViewById(R.id.btn_confirm_withdrawal).setOnClickListener(v ->checkInfo());
        // Tapping a row flips its select flag, redraws the list and re-sums the ticked fees.
        mAdSettlement.setOnItemClickListener((adapter, view, position) -> {
            Settlement.SettlementModel data = mAdSettlement.getItem(position);
            if (data != null) {
               data.setSelect(!data.isSelect());
               mAdSettlement.notifyDataSetChanged();
               calculateAmount();
            }
        });
        // Only the task-count child reacts; it opens the task details for that settlement's id.
        mAdSettlement.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.tv_task_count) {
                Settlement.SettlementModel data = mAdSettlement.getItem(position);
                if (data != null) {
                    startActivity(TaskSettlementActivity.createIntent(mContext,data.getId()));
                }
            }
        });
    }

    @Override
    public void initData() {
        List<User.BankCard> bankCards =  UserCache.user(mContext).getBankCards();
        // Without cached cards, accountType stays 0 and the user must pick an account before
        // confirming.
        if (bankCards != null && bankCards.size() > 0) {
            User.BankCard bankCard = bankCards.get(0);
            accountType = 20; //默认使用第一张银行卡
            account = bankCard.getCardNo();
            bankName = bankCard.getBankName();
            setAccountInfo();
        }
        // The settlement list loads whether or not a default card was found.
        getSettlementData();
    }

    /**
     * 获取结算数据
     */
    private void getSettlementData() {
        OkGo.<AMBaseDto<Settlement>>get(Constants.settlementUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext)).execute(new NewsCallback<AMBaseDto<Settlement>>() {
            @Override
            public void onStart(Request<AMBaseDto<Settlement>, ? extends Request> request) {
                showLoading();
            }

            @Override
            public void onSuccess(Response<AMBaseDto<Settlement>> response) {
                // Only code 1 replaces the list; any other code keeps the current rows and shows
                // no message.
                if (response.body().code == 1) {
                    mAdSettlement.replaceData(response.body().data.getList());
                }
            }

            @Override
            public void onError(Response<AMBaseDto<Settlement>> response) {
                showToast(response.getException().getMessage());
            }

            @Override
            public void onFinish() {
                // Runs after both success and error, so the loading dialog is closed on either
                // path.
                dismissLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account fields change only when the picker returns RESULT_OK; a missing accountType
        // extra reads as 0, which checkInfo then rejects.
        if (requestCode == SELECT_BANK_CARD && resultCode == RESULT_OK) {
           accountType = data.getIntExtra("accountType",0);
           account = data.getStringExtra("account");
           bankName = data.getStringExtra("bankName");
           setAccountInfo();
        }
    }

    private void setAccountInfo() {
        // Types 18 and 19 show a fixed prefix before the account, and 20 shows the bank name. Any
        // other type leaves the label as it was.
        switch (accountType) {
            case 18:
                mTvBankName.setText("支付宝：" + account);
                break;
            case 19:
                mTvBankName.setText("微信：" + account);
                break;
            case 20:
                mTvBankName.setText(bankName + "：" + account);
                break;
        }
    }

    /**
     * 计算结算金额
     */
    private void calculateAmount() {
        // Sums getRealFee over the ticked rows and rounds the total half-up to 2 places. For
        // example, ticked fees 12.5 and 3.3 show "15.80", and no ticked rows show "0.00".
        BigDecimal withdrawalAmount = new BigDecimal(0);
        for (Settlement.SettlementModel data : mAdSettlement.getData()) {
            if (data.isSelect()) {
                withdrawalAmount = withdrawalAmount.add(new BigDecimal(data.getRealFee()));
            }
        }
        withdrawalAmount = withdrawalAmount.setScale(2, BigDecimal.ROUND_HALF_UP);
        mTvWithdrawalAmount.setText(withdrawalAmount.toString());
    }


    /**
     * 检查信息
     */
    private void checkInfo() {
        // 0 means no account has been chosen yet.
        if (accountType == 0) {
            showToast("请选择提现账户");
        } else {
            // Joins the ticked ids with commas. Ids 5 and 9 give "5,9,", and the trailing comma is
            // removed below to give "5,9".
            StringBuilder idBuilder = new StringBuilder();
            for (Settlement.SettlementModel data : mAdSettlement.getData()) {
                if (data.isSelect()) {
                    idBuilder.append(data.getId());
                    idBuilder.append(",");
                }
            }
            // An empty builder means no row is ticked, so no request is sent.
            if (idBuilder.length() > 0) {
                idBuilder = idBuilder.deleteCharAt(idBuilder.length() -1);
                withdrawal(idBuilder.toString());
            } else {
                showToast("请选择可提现金额");
            }
        }
    }

    private void withdrawal(String ids) {
        // Maps the account type to the server's cash_type: 18 to 1, 19 to 2 and 20 to 0. Any other
        // type keeps 0.
        int cashType = 0;
        switch (accountType) {
            case 18:
                cashType = 1;
                break;
            case 19:
                cashType = 2;
                break;
            case 20:
                cashType = 0;
                break;
        }
        // Posts the cash type, the payout account and the comma-joined settlement ids, with the
        // user's token in the auth-token header.
        OkGo.<AMBaseDto<Empty>> post(Constants.withdrawalUrl)
                .tag(mContext)
                .headers("auth-token",UserCache.token(mContext))
                .params("cash_type",cashType)
                .params("cash_account",account)
                .params("id",ids)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        // This callback has no onFinish, so loading is dismissed here and in
                        // onError. The server message is always shown; only code 1 opens the
                        // submitted screen and closes this one.
                        dismissLoading();
                        showToast(response.body().msg);
                        if (response.body().code == 1) {
                            ActivityTool.skipActivity(mContext, WithdrawalOfActivity.class);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                        dismissLoading();
                        showToast(response.getException().getMessage());
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for a fresh balance on every resume, including after returning from the account
        // picker.
        UpdateAmount.getInstance().update(mContext);
    }

    /**
     * Delivered on the main thread because the handler writes to a TextView.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public  void onMessageEvent(AmountEvent event) {
         if (event != null) {
             // The field is updated before the text so the stored amount and the footer stay in
             // step.
             this.amount = event.amount.getUsableAmount();
             mTvAvailableBalance.setText("可提现 " + BigDecimalTool.toDecimal(this.amount,2) + "元");
         }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no event reaches views that are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
