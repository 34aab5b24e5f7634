/*
 * Binds each bank card to a row showing its logo, loaded through GlideTool, and its bank name.
 */
package com.ralnerex.everyonewitnessed.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.User;
import com.xingzhi.android.open.tool.GlideTool;

public class BankCardAdapter extends BaseQuickAdapter<User.BankCard,BaseViewHolder> {
    public BankCardAdapter() {
        super(R.layout.item_bank_card);
    }

    @Override
    protected void convert(BaseViewHolder helper, User.BankCard item) {
        GlideTool.loadImageView(mContext, item.getBankLogo(), helper.getView(R.id.iv_logo), R.drawable.ic_add_bank_card);
        helper.setText(R.id.tv_bank_name,item.getBankName());
    }
}
