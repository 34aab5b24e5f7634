/*
 * Lists certifications as title rows (view type 17) and entry rows (view type 18), choosing the
 * layout from each item's type. Title rows show a heading based on the certification type, and
 * entry rows show the name and creation time.
 */
package com.ralnerex.everyonewitnessed.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.User;

import java.util.List;

public class ExclusiveCertificationAdapter extends BaseMultiItemQuickAdapter<User.Authorizes,BaseViewHolder> {

    public ExclusiveCertificationAdapter(List<User.Authorizes> data) {
        super(data);
        addItemType(17, R.layout.item_exclusice_certification_type_1);
        addItemType(18, R.layout.item_exclusice_certification_type_2);
    }

    @Override
    protected void convert(BaseViewHolder helper, User.Authorizes item) {
        switch (helper.getItemViewType()) {
            case 17:
                // "Media" gets the account-certification heading, and any other type gets the
                // supervisor-certification heading.
                if (item.getType().equals("Media")) {
                    helper.setText(R.id.tv_title, "账号认证");
                } else {
                    helper.setText(R.id.tv_title,"主管认证");
                }
                break;
            case 18:
                // Entry rows show the certification name and the created-at text as given.
                helper.setText(R.id.tv_name,item.getName());
                helper.setText(R.id.tv_created_at,item.getCreatedAt());
                break;
        }
    }
}
