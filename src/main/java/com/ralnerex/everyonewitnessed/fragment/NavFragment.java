package com.ralnerex.everyonewitnessed.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.widget.NavigationButton;
import com.xingzhi.android.open.base.BaseFragment;

import java.util.List;

/**
 * @类名: NavFragment
 * @包名: com.ralnerex.everyonewitnessed.fragment
 * @描述: 底部导航栏fragment
 */
public class NavFragment extends BaseFragment implements View.OnClickListener{
    private OnTabSelectedListener mOnTabSelectedListener;
    private NavigationButton mCurrentNavButton;
    private NavigationButton mNavMyTask;
    private NavigationButton mNavTaskHall;
    private NavigationButton mNavPersonalCenter;
    private FragmentManager mFragmentManager;
    private Context mContext;
    private int mContainerId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_nav;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mNavMyTask = view.findViewById(R.id.nav_item_my_task);
        mNavTaskHall= view.findViewById(R.id.nav_item_task_hall);
        mNavPersonalCenter=view.findViewById(R.id.nav_item_personal_center);
        mNavMyTask.init(R.drawable.tab_icon_my_task, R.string.main_tab_name_my_task, MyTaskFragment.class);
        mNavTaskHall.init(R.drawable.tab_icon_task_hall, R.string.main_tab_name_task_hall, TaskHallFragment.class);
        mNavPersonalCenter.init(R.drawable.tab_icon_personal_center, R.string.main_tab_name_personal_center, PersonalCenterFragment.class);
    }

    @Override
    public void initEvent() {
        mNavMyTask.setOnClickListener(this);
        mNavTaskHall.setOnClickListener(this);
        mNavPersonalCenter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NavigationButton) {
            doSelect((NavigationButton) v);
        }
    }

    @Override
    public void initData() {

    }

    /**
     * 进行选择
     *
     * @param newNavButton
     */
    private void doSelect(NavigationButton newNavButton) {
        NavigationButton oldNavButton = null;
        if (mCurrentNavButton != null) {
            oldNavButton = mCurrentNavButton;
            if (oldNavButton == newNavButton) {
                onReselect(oldNavButton);
                return;
            }
            oldNavButton.setSelected(false);
        }
        newNavButton.setSelected(true);
        doTabChanged(oldNavButton, newNavButton);
        onSelected(newNavButton);
        mCurrentNavButton = newNavButton;
    }


    /**
     * 提交tab改变
     *
     * @param oldNavButton
     * @param newNavButton
     */
    private void doTabChanged(NavigationButton oldNavButton, NavigationButton newNavButton) {
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        if (oldNavButton != null) {
            if (oldNavButton.getFragment() != null) {
                ft.detach(oldNavButton.getFragment());
            }
        }
        if (newNavButton != null) {
            if (newNavButton.getFragment() == null) {
                Fragment fragment = Fragment.instantiate(mContext, newNavButton.getClx().getName(), null);
                ft.add(mContainerId, fragment, newNavButton.getTag());
                newNavButton.setFragment(fragment);
            } else {
                ft.attach(newNavButton.getFragment());
            }
        }
        ft.commit();
    }


    /**
     * 菜单Item选中监听
     *
     * @param item
     */
    private void onSelected(NavigationButton item) {
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onTabSelected(item);
        }
    }

    /**
     * 重复选中监听
     *
     * @param item
     */
    private void onReselect(NavigationButton item) {
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onTabReselected(item);
        }
    }


    public void setup(Context context, FragmentManager fragmentManager, int containerId,
                      OnTabSelectedListener listener) {
        this.mContext = context;
        this.mFragmentManager = fragmentManager;
        this.mContainerId = containerId;
        this.mOnTabSelectedListener = listener;
        clearOldFragment();
        switch (UserCache.role(mContext)) {
            case Role.REVIEW:
                mNavTaskHall.setVisibility(View.GONE);
                break;
            case Role.DISTRIBUTION:
                break;
            case Role.MONITORING:
                break;
        }
        doSelect(mNavMyTask);
    }

    /**
     * 清除不必要的旧Fragment
     */
    private void clearOldFragment() {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        List<Fragment> fragments = mFragmentManager.getFragments();
        if (transaction == null || fragments == null || fragments.size() == 0) {
            return;
        }
        boolean doCommit = false;
        for (Fragment fragment : fragments) {
            // 移除其他的而屏蔽指定的
            if (fragment != this && fragment != null) {
                transaction.remove(fragment);
                doCommit = true;
            }
        }
        if (doCommit) {
            transaction.commitNow();
        }
    }

    public void setCurrentItem(int index) {
        switch (index) {
            case 0:
                doSelect(mNavMyTask);
                break;
            case 1:
                doSelect(mNavTaskHall);
                break;
            case 2:
                doSelect(mNavPersonalCenter);
                break;
            default:
                break;
        }
    }

    public void showUnreadMessageCount(int unreadCount) {

    }

    /**
     * 用于fragment的切换监听
     */
    public interface OnTabSelectedListener {
        /**
         * 选中了tab
         *
         * @param tabView
         */
        void onTabSelected(NavigationButton tabView);

        /**
         * 再次选中了tab
         *
         * @param tabView
         */
        void onTabReselected(NavigationButton tabView);
    }
}
