/*
 * Builds a centered confirm dialog with a title, a content frame and two buttons. Callers set the
 * title, add a message or a custom view, and give each button a label and a listener. Pressing
 * either button calls that button's listener if one is set, then always dismisses the dialog.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;
import com.xingzhi.android.open.tool.ScreenTool;
import com.xingzhi.android.open.widget.BaseDialog;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    private View mView;
    private TextView mTitle;
    private FrameLayout mFlContent;
    private Button mBtnNegative, mBtnPositive;

    /**
     * Either may be null; pressing that button then only dismisses the dialog.
     */
    private OnClickListener mNegativeButtonListener;
    private OnClickListener mPositiveButtonListener;

    public ConfirmDialog(Context context) {
        super(context, 0.6f, Gravity.CENTER);
        // mContext comes from BaseDialog; it is used here because the constructor's own parameter
        // is not kept.
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_confirm, null);
        setContentView(mView);
        initView();
        initEvent();
    }

    private void initView() {
        mTitle = mView.findViewById(R.id.tv_title);
        mFlContent = mView.findViewById(R.id.fl_content);
        mBtnNegative = mView.findViewById(R.id.btn_negative);
        mBtnPositive = mView.findViewById(R.id.btn_positive);
    }

    private void initEvent() {
        mBtnNegative.setOnClickListener(this);
        mBtnPositive.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_negative:
                if (mNegativeButtonListener != null) {
                    // Both buttons pass -1 as which, so a listener shared by both buttons cannot
                    // tell them apart by this argument.
                    mNegativeButtonListener.onClick(this, -1);
                }
                // Dismisses after the listener returns, whether or not a listener was set.
                dismiss();
                break;
            case R.id.btn_positive:
                if (mPositiveButtonListener != null) {
                    mPositiveButtonListener.onClick(this, -1);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title leaves the title text from the layout unchanged.
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
    }

    /**
     * Each call adds a new TextView to the content frame without removing earlier ones, so
     * repeated calls stack views on top of each other.
     */
    public void setMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            TextView content = new TextView(mContext);
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .WRAP_CONTENT));
            // 12 dp of padding is converted to pixels for this screen's density.
            int contentPadding = ScreenTool.dip2px(mContext, 12);
            content.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
            content.setText(message);
            content.setTextSize(16);
            content.setGravity(Gravity.CENTER);
            mFlContent.addView(content);
        }
    }

    /**
     * Like setMessage, this adds to the frame; earlier content stays.
     */
    public void setView(View view) {
        if (view != null) {
            mFlContent.addView(view);
        }
    }

    /**
     * Empty text keeps the layout's label, but the listener is always replaced, so passing null
     * removes an earlier one.
     */
    public void setNegativeButton(CharSequence text, OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            mBtnNegative.setText(text);
        }
        mNegativeButtonListener = listener;
    }

    public void setPositiveButton(CharSequence text, OnClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            mBtnPositive.setText(text);
        }
        mPositiveButtonListener = listener;
    }

    /**
     * Package-private, so only code in this package can implement it and pass it to the button
     * setters.
     */
    interface OnClickListener {
        void onClick(ConfirmDialog dialog, int which);
    }

}
