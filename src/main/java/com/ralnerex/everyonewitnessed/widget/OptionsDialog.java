/*
 * Shows a full-width dialog at the bottom of the screen with a list of string options and a cancel
 * entry. setItems fills the list and stores the listener; tapping an item reports its position and
 * then dismisses. Dismissing clears the listener, adapter and views, so an instance cannot be
 * filled again after it has been closed.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.widget.BaseDialog;
import com.xingzhi.android.open.widget.CustomLinearLayoutManager;

import java.util.Arrays;

//选项对话框
public class OptionsDialog extends BaseDialog implements DialogInterface.OnDismissListener {

    private View mView;
    private RecyclerView mRvOptions;
    private OptionsAdapter mAdOptions;
    private OnClickListener mOnClickListener;

    public OptionsDialog(Context context) {
        super(context, 0.6f, Gravity.BOTTOM);
        setFullScreenWidth();
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_options, null);
        setContentView(mView);
        // The dialog is its own dismiss listener, so every way of closing it, including cancel and
        // item taps, runs the cleanup in onDismiss.
        setOnDismissListener(this);
        initView();
        initEvent();
    }

    private void initView() {
        mRvOptions = mView.findViewById(R.id.recycler_view);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(mContext);
        mRvOptions.setLayoutManager(linearLayoutManager);
        mAdOptions = new OptionsAdapter();
        mRvOptions.setAdapter(mAdOptions);
    }

    private void initEvent() {
        mView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After this, setItems does nothing because mAdOptions is null, and a later item tap finds
        // no listener.
        mOnClickListener = null;
        mView = null;
        mRvOptions = null;
        mAdOptions = null;
    }

    /**
     * Items are appended to any already added, and the listener is replaced. After dismissal the
     * call is ignored.
     */
    public void setItems(String[] items, OnClickListener onClickListener) {
        if (mAdOptions != null) {
            mOnClickListener = onClickListener;
            mAdOptions.addData(Arrays.asList(items));
        }
    }

    private class OptionsAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public OptionsAdapter() {
            super(R.layout.item_options);
        }

        @Override
        protected void convert(final BaseViewHolder helper, String item) {
            ((TextView) helper.itemView).setText(item);
            // Reads the adapter position at click time rather than at binding, so the index
            // reflects the row's current place in the list.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap is ignored and the dialog stays open.
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(OptionsDialog.this, helper.getAdapterPosition());
                        dismiss();
                    }
                }
            });
        }
    }

    public interface OnClickListener {
        /**
         * which is the tapped row's index, counting from 0, in the list built up by setItems.
         */
        void onClick(OptionsDialog dialog, int which);
    }

}
