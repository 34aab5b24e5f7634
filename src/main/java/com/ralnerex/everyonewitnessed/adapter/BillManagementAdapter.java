/*
 * Renders a bill list in which each row is either a month header (view type 17) or a single bill
 * entry (view type 18), depending on the item's type. Header rows show the month text. Entry rows
 * look up one child of the item by its child position and show a type label, a signed amount
 * colored by direction, and the child's dateline.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.Billing;

import java.text.SimpleDateFormat;
import java.util.List;

public class BillManagementAdapter extends BaseMultiItemQuickAdapter<Billing.BillingModel,BaseViewHolder> {

    private static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月");
    private static final SimpleDateFormat billFormat = new SimpleDateFormat("MM-dd HH:mm");

    public BillManagementAdapter(List<Billing.BillingModel> data) {
        super(data);
        addItemType(17, R.layout.item_bill_management_type_1);
        addItemType(18, R.layout.item_bill_management_type_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, Billing.BillingModel item) {
        switch (helper.getItemViewType()) {
            case 17:
                TextView tvTitle = helper.getView(R.id.tv_title);
                tvTitle.setText(item.getMonth());
                break;
            case 18:
                // The child position must be within the children list, or get throws.
                Billing.BillingModel.BillChildren child = item.getChildren().get(item.getChildPosition());
                String amount;
                // Cuts the text at the first "元", so "12.00元" becomes "12.00"; amounts without it
                // are used unchanged.
                if (child.getAmount().endsWith("元")) {
                    amount = child.getAmount().substring(0,child.getAmount().indexOf("元"));
                } else {
                    amount = child.getAmount();
                }
                // Only "INCOME" counts as income and gets a plus sign in textColorFC4141. Every
                // other type is labeled a withdrawal with a minus sign in colorPrimary.
                if (child.getType().equals("INCOME")) { //收入
                    helper.setText(R.id.tv_type,"收入");
                    helper.setText(R.id.tv_amount,"+" + amount);
                    helper.setTextColor(R.id.tv_amount,
                            mContext.getResources().getColor(R.color.textColorFC4141));
                } else {
                    helper.setText(R.id.tv_type,"提现");
                    helper.setText(R.id.tv_amount,"-" + amount);
                    helper.setTextColor(R.id.tv_amount,
                            mContext.getResources().getColor(R.color.colorPrimary));
                }
                helper.setText(R.id.tv_dateline,child.getDateline());
                break;
        }
    }
}
