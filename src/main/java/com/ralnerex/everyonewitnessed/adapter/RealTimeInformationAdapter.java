/*
 * Fills one row per status change history entry of a task with its date, status text and
 * description.
 */
package com.ralnerex.everyonewitnessed.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.Task;

public class RealTimeInformationAdapter extends BaseQuickAdapter<Task.TaskModel.StatusChangeHistory, BaseViewHolder> {

    public RealTimeInformationAdapter() {
        super(R.layout.item_real_time_information);
    }

    @Override
    protected void convert(BaseViewHolder helper, Task.TaskModel.StatusChangeHistory item) {
        // setGone(id, true) makes a view visible. The check-more icon shows only when the status
        // text contains either marker string. The divider shows on every row except the last,
        // which is found by comparing the adapter position with the data size minus one.
        helper
                .setText(R.id.tv_dateline, item.getDateline())
                .setText(R.id.tv_status_text, item.getStatusText())
                .setText(R.id.tv_description, item.getDescription())
                .setGone(R.id.iv_check_more, item.getStatusText().contains("已上传") || item.getStatusText().contains("被驳回"))
                .setGone(R.id.view_divider,
                        helper.getAdapterPosition() != getData().size() - 1)
        ;
    }
}
