/**
 * Stand-in for the xingzhi library's BaseFragment: inflates getLayoutId() into mContentView and
 * runs initView, initEvent and initData once per fragment instance; a later onCreateView (a tab
 * attached again) hands back the same view (replacement written for this project).
 */

package com.xingzhi.android.open.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected View mContentView;
    protected boolean isViewCreated;
    protected boolean isUIVisible;

    public BaseFragment() {
    }

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState, View contentView);

    public abstract void initEvent();

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView != null) {
            if (mContentView.getParent() != null) {
                ((ViewGroup) mContentView.getParent()).removeView(mContentView);
            }
            return mContentView;
        }
        mContentView = inflater.inflate(getLayoutId(), container, false);
        initView(savedInstanceState, mContentView);
        isViewCreated = true;
        initEvent();
        initData();
        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page fading out of this view keeps it as parent while this view is away and could not
        // be shown again: its fade ends here.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            View view = child instanceof BaseFragment ? ((BaseFragment) child).mContentView : null;
            if (view != null && view.getParent() != null) {
                view.clearAnimation();
                ((ViewGroup) view.getParent()).endViewTransition(view);
            }
        }
    }

    public void showToast(String msg) {
        if (msg == null || mContext == null) {
            return;
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
