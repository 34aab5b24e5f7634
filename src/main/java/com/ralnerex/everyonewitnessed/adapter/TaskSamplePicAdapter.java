/*
 * Shows a task's sample images as a list with one row per TimeInfo, loading the original image URL
 * and labelling each row by its key-info flag.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.xingzhi.android.open.tool.GlideTool;

public class TaskSamplePicAdapter extends BaseQuickAdapter<Task.TaskModel.PdtSplImages.TimeInfo, BaseViewHolder> {

    public TaskSamplePicAdapter() {
        super(R.layout.item_task_sample_pic);
    }

    @Override
    protected void convert(BaseViewHolder holder, Task.TaskModel.PdtSplImages.TimeInfo timeInfo) {
        ImageView fiv = holder.getView(R.id.fiv);
        GlideTool.loadImageView(mContext, timeInfo.getOriginalUrl(), fiv);
        // Only 0 selects 广告样例; any other value shows 关键信息.
        holder.setText(R.id.tv_is_key_info, timeInfo.getIsKeyInfo() == 0 ? "广告样例" : "关键信息");
    }
}
