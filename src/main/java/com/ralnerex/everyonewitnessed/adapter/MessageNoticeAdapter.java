/*
 * Binds each message to a row showing its content and dateline text.
 */
package com.ralnerex.everyonewitnessed.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.Message;

public class MessageNoticeAdapter extends BaseQuickAdapter<Message.MessageModel,BaseViewHolder> {
    public MessageNoticeAdapter() {
        super(R.layout.item_message_notice);
    }

    @Override
    protected void convert(BaseViewHolder helper, Message.MessageModel item) {
        helper.setText(R.id.tv_message_content,item.getContent());
        helper.setText(R.id.tv_dateline,item.getDateline());
    }
}
