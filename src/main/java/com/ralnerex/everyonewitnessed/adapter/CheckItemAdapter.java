/*
 * Lists check items, each with a name and a checkbox bound to the item's select flag. Tapping a
 * row flips that flag on the model and redraws the whole list, so the checkbox always mirrors the
 * model.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.Task;

public class CheckItemAdapter extends BaseQuickAdapter<Task.TaskModel.TaskCheckItems,BaseViewHolder> {
      public CheckItemAdapter() {
          super(R.layout.item_check_item);
      }

      @Override
      protected void convert(BaseViewHolder helper, Task.TaskModel.TaskCheckItems item) {
          helper.setText(R.id.tv_name,item.getName());
          CheckBox checkBox = helper.getView(R.id.cb_select);
          checkBox.setChecked(item.isSelect());
          // The listener is set again on every bind and captures the item bound at that moment, so
          // a recycled row toggles the item it currently shows.
          helper.itemView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                   item.setSelect(!item.isSelect());
                   notifyDataSetChanged();
              }
          });
      }
}
