/**
 * Stand-in for the xingzhi library's EmptyLayout: a view over a list that shows an error text (1),
 * a spinner (2) or an empty text (3), and reports taps with the shown status (replacement written
 * for this project).
 */

package com.xingzhi.android.open.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class EmptyLayout extends FrameLayout {
    private static final int ERROR = 1;
    private static final int LOADING = 2;
    private static final int EMPTY = 3;

    private final ProgressBar mProgressBar;
    private final TextView mTextView;
    private int mStatus;
    private OnEmptyLayoutClickListener mListener;

    public interface OnEmptyLayoutClickListener {
        void onEmptyLayoutClick(int status);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.GRAY);
        mTextView.setTextSize(15);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onEmptyLayoutClick(mStatus);
            }
        });
        setVisibility(GONE);
    }

    public void show(int status) {
        mStatus = status;
        if (status == LOADING) {
            mProgressBar.setVisibility(VISIBLE);
            mTextView.setVisibility(GONE);
        } else {
            mProgressBar.setVisibility(GONE);
            mTextView.setVisibility(VISIBLE);
            mTextView.setText(status == ERROR ? "加载失败，点击重试" : "暂无数据");
        }
        setVisibility(VISIBLE);
    }

    /** Shows the status only while the list is empty; otherwise hides. */
    public void show(int status, List<?> data) {
        if (data == null || data.isEmpty()) {
            show(status);
        } else {
            hide();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void setOnEmptyLayoutClickListener(OnEmptyLayoutClickListener listener) {
        mListener = listener;
    }
}
