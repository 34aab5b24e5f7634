/*
 * A title bar that inflates its layout into itself, fills the title and the optional right text
 * from XML attributes, and wires its two click areas. The left area finishes whichever activity
 * hosts the view, found by unwrapping the context; the right text calls a listener that screens
 * may set at any time later. setTitle and getView let a screen change the title or reach inner
 * views by id after inflation.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;

/**
 * The screens' title bar: a back area that finishes the activity, a centred title and an optional
 * right action (app:tb_title, app:tb_right_text).
 */
public class TitleBar extends FrameLayout {
    private TextView mTvTitle;
    private TextView mTvRight;
    private OnTitleBarClickListener mOnTitleBarClickListener;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        mTvTitle = findViewById(R.id.tv_tb_title);
        mTvRight = findViewById(R.id.tv_tb_right);

        // The attributes are read and the TypedArray is recycled once, here in the constructor; a
        // missing title attribute yields null, which leaves the title empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mTvTitle.setText(a.getString(R.styleable.TitleBar_tb_title));
        String rightText = a.getString(R.styleable.TitleBar_tb_right_text);
        a.recycle();
        // The right text keeps the visibility the layout gives it unless the attribute is
        // non-empty, so a screen without tb_right_text shows no right action.
        if (!TextUtils.isEmpty(rightText)) {
            mTvRight.setText(rightText);
            mTvRight.setVisibility(VISIBLE);
        }

        // The activity is looked up at click time through findActivity, because the view's context
        // may wrap the activity; when none is found the click does nothing.
        findViewById(R.id.ll_tb_left).setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.finish();
            }
        });
        mTvRight.setOnClickListener(v -> {
            // The listener is read on each click, so it can be set or replaced after construction;
            // with none set, the click is ignored.
            if (mOnTitleBarClickListener != null) {
                mOnTitleBarClickListener.onRightClick();
            }
        });
    }

    /**
     * Peels ContextWrapper layers until an Activity appears, so a theme wrapper whose base is the
     * activity yields that activity. An application context ends at a base that is not a wrapper
     * and gives null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    public View getView(@IdRes int id) {
        return findViewById(id);
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        mOnTitleBarClickListener = listener;
    }

    public interface OnTitleBarClickListener {
        void onRightClick();
    }
}
