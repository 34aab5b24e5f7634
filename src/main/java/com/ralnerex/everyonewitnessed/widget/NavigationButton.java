/*
 * A bottom tab view that inflates its layout into itself and ties one tab to a fragment class.
 * init sets the icon, the label and that class; setSelected pushes the selected state down to the
 * icon and the label; and the fragment, once created elsewhere, is stored through setFragment so
 * it can be reused. Because getTag derives from the class, init has to run before the tab is used
 * to add or find its fragment.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;

/**
 * A bottom tab: icon and label, the fragment class it opens and the fragment once made.
 */
public class NavigationButton extends FrameLayout {
    private ImageView mIvIcon;
    private TextView mTvTitle;
    private Class<?> mClx;
    private Fragment mFragment;

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_nav_button, this, true);
        mIvIcon = findViewById(R.id.iv_nav_icon);
        mTvTitle = findViewById(R.id.tv_nav_title);
        // A ColorStateList takes the first row whose states match, so the selected row comes first
        // and the empty set acts as the fallback: selected labels are colorPrimary, all others
        // grey 0xFF999999.
        mTvTitle.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{ContextCompat.getColor(context, R.color.colorPrimary), 0xFF999999}));
    }

    /**
     * Until this runs, getClx and getTag both return null.
     */
    public void init(@DrawableRes int icon, @StringRes int title, Class<?> fragmentClass) {
        mIvIcon.setImageResource(icon);
        mTvTitle.setText(title);
        mClx = fragmentClass;
    }

    /**
     * The icon and label get the state directly as well as through the parent, so their
     * state-dependent drawable and colour follow it.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mIvIcon.setSelected(selected);
        mTvTitle.setSelected(selected);
    }

    public Class<?> getClx() {
        return mClx;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * The fragment's tag in the transaction: its class name.
     */
    @Override
    public String getTag() {
        return mClx == null ? null : mClx.getName();
    }
}
