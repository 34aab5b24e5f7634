/*
 * Builds a sectioned list of the cached user's withdrawal accounts and returns the tapped account
 * to the caller. loadAccounts fills mItems with a header followed by the rows for each section.
 * MultiTypeAdapter then picks a binder by each item's class. Both row binders send clicks to
 * select, which finishes with RESULT_OK. Adding a card opens the binding screen for a result, and
 * a successful return reloads the list from the cache.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.PaymentAccountBankCardBinder;
import com.ralnerex.everyonewitnessed.adapter.PaymentAccountThirdBinder;
import com.ralnerex.everyonewitnessed.adapter.PaymentAccountTypeBinder;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.PaymentAccountThird;
import com.ralnerex.everyonewitnessed.entity.PaymentAccountType;
import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Lists the cached user's Alipay, WeChat and bank card accounts. The chosen one goes back as
 * "accountType" (18 Alipay, 19 WeChat, 20 bank card), "account" and "bankName".
 */
public class PaymentAccountActivity extends BaseActivity {

    /**
     * Request code for the add-card screen. onActivityResult reloads the list only when this code
     * comes back with RESULT_OK.
     */
    private static final int ADD_BANK_CARD = 17;

    private MultiTypeAdapter mAdapter;
    /**
     * The same list instance is kept across reloads. loadAccounts clears and refills it, so the
     * adapter always holds this one list.
     */
    private final List<Object> mItems = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_payment_account;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        RecyclerView rvPaymentAccount = contentView.findViewById(R.id.rv_payment_account);
        rvPaymentAccount.setLayoutManager(new LinearLayoutManager(mContext));

        PaymentAccountThirdBinder thirdBinder = new PaymentAccountThirdBinder();
        // Third-party rows have no bank, so bankName is passed as null.
        thirdBinder.setOnItemClickListener((type, account) -> select(type, account, null));
        PaymentAccountBankCardBinder bankCardBinder = new PaymentAccountBankCardBinder();
        // The binder reports (type, content, account), but select takes (type, account, bankName).
        // The content value therefore becomes the bank name.
        bankCardBinder.setOnItemClickListener((type, content, account) -> select(type, account, content));

        mAdapter = new MultiTypeAdapter();
        // Binders are registered by class, so every object put in mItems must be a
        // PaymentAccountType, a PaymentAccountThird or a User.BankCard.
        mAdapter.register(PaymentAccountType.class, new PaymentAccountTypeBinder());
        mAdapter.register(PaymentAccountThird.class, thirdBinder);
        mAdapter.register(User.BankCard.class, bankCardBinder);
        rvPaymentAccount.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        findViewById(R.id.ll_add_bank_card).setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("from", "withdrawalAddBankCard");
            ActivityTool.skipActivityForResult(PaymentAccountActivity.this, BankCardBindingActivity.class, bundle, ADD_BANK_CARD);
        });
    }

    @Override
    public void initData() {
        loadAccounts();
    }

    /**
     * 从缓存读取提现账户
     */
    private void loadAccounts() {
        User user = UserCache.user(mContext);
        mItems.clear();
        // The third-party header is added only when Alipay or WeChat is non-empty. For example, an
        // Alipay account with an empty WeChat gives the header and one row of type 18.
        if (!TextUtils.isEmpty(user.getAlipay()) || !TextUtils.isEmpty(user.getWeixin())) {
            mItems.add(new PaymentAccountType("第三方账户"));
            if (!TextUtils.isEmpty(user.getAlipay())) {
                mItems.add(new PaymentAccountThird(18, user.getAlipay()));
            }
            if (!TextUtils.isEmpty(user.getWeixin())) {
                mItems.add(new PaymentAccountThird(19, user.getWeixin()));
            }
        }
        List<User.BankCard> bankCards = user.getBankCards();
        // A null or empty card list adds neither the header nor any rows. A user with no accounts
        // at all therefore sees an empty list.
        if (bankCards != null && bankCards.size() > 0) {
            mItems.add(new PaymentAccountType("银行卡"));
            mItems.addAll(bankCards);
        }
        // The list is changed in place, so the adapter has to be told to redraw with a full
        // notify.
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    private void select(int accountType, String account, String bankName) {
        Bundle bundle = new Bundle();
        bundle.putInt("accountType", accountType);
        bundle.putString("account", account);
        bundle.putString("bankName", bankName);
        // All three extras are always put in the result, even when bankName is null.
        ActivityTool.finish(mContext, bundle, RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_BANK_CARD && resultCode == RESULT_OK) {
            loadAccounts();
        }
    }
}
