/*
 * Shows settlement records with clearing time, creation time, task count and real fee, plus a
 * checkbox whose state is kept in each item's select flag so that selection survives scrolling.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.support.v7.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.Settlement;
import com.xingzhi.android.open.tool.BigDecimalTool;

public class SettlementAdapter extends BaseQuickAdapter<Settlement.SettlementModel, BaseViewHolder> {

    public SettlementAdapter() {
        super(R.layout.item_settlement);
    }

    @Override
    protected void convert(BaseViewHolder helper, Settlement.SettlementModel item) {
        helper
                .setText(R.id.tv_clearing_time, item.getClearingTime())
                .setText(R.id.tv_created_at, item.getCreateAt())
                .setText(R.id.tv_task_count, String.valueOf(item.getTaskCount()))
                .setText(R.id.tv_clearing_amount, BigDecimalTool.toDecimal(item.getRealFee(), 2))
        ;

        AppCompatCheckBox checkBox = helper.getView(R.id.cb_select);
        // Clearing the listener first stops setChecked from firing the listener left by the row's
        // previous item, which would overwrite that item's select flag.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isSelect());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> item.setSelect(isChecked));

        // Registers the task count text as a child click, delivered to the adapter's item child
        // click listener.
        helper.addOnClickListener(R.id.tv_task_count);
    }
}
