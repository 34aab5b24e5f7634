package com.ralnerex.everyonewitnessed.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A list of texts dropped down under a TextView. The chosen text is written into that TextView.
 * The list is held, not copied, so changes to it show on the next showPopupWindow().
 */
public class TextListPopupWindow extends PopupWindow {
    private TextView mTarget;
    private List<String> mItems;
    private ArrayAdapter<String> mAdapter;

    public TextListPopupWindow(Context context, TextView target, List<String> items) {
        super(context);
        mTarget = target;
        mItems = items;
        ListView listView = new ListView(context);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, mItems);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            mTarget.setText(mItems.get(position));
            dismiss();
        });
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void showPopupWindow() {
        mAdapter.notifyDataSetChanged();
        setWidth(mTarget.getWidth() > 0 ? mTarget.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT);
        showAsDropDown(mTarget);
    }
}
