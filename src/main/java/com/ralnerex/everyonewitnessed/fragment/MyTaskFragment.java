package com.ralnerex.everyonewitnessed.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.interf.OnTabReselectListener;
import com.xingzhi.android.open.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MyTaskFragment extends BaseFragment implements OnTabReselectListener {
    private List<Fragment> mFragments = new ArrayList<>(1);
    private FragmentManager mFragmentManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_task;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mFragmentManager = getChildFragmentManager();
        switch (UserCache.role(mContext)) {
            case Role.REVIEW:

                mFragments.add(TaskReviewFragment.newInstance());
                break;
            case Role.DISTRIBUTION:
                mFragments.add(TaskDistributionFragment.newInstance());
                break;
            case Role.MONITORING:
                mFragments.add(TaskMonitoringFragment.newInstance());
                break;
        }
        if (mFragments.size() > 0){
            mFragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .add(R.id.container_layout, mFragments.get(0))
                    .show(mFragments.get(0))
                    .commit();
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabReselect() {

    }
}
