/*
 * Supplies one TaskFragment page per tab title and gives each page a type and an isFirstItem flag
 * chosen from the tab and the user's role. The role is read once from Role when the adapter is
 * built, so a later role change needs a new adapter. setPrimaryItem keeps the page the pager
 * currently shows, so callers can reach it through getCurrentFragment.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.fragment.TaskFragment;

public class TaskFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] tabs;
    /**
     * Null until the pager first calls setPrimaryItem.
     */
    private Fragment currentFragment;
    private int role;
    private int type;

    public TaskFragmentPagerAdapter(FragmentManager fm, String[] tabs, int type) {
        super(fm);
        this.tabs = tabs;
        this.type = type;
        role = Role.get();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);

    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentFragment = (Fragment) object;
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // The pager base class calls this only when it holds no fragment for the position, so the
        // arguments are fixed when the page is created. Example: with role MONITORING the tab 待执行
        // gets isFirstItem true, while with role REVIEW it gets no isFirstItem entry at all,
        // unlike an unlisted title, which gets false.
        Fragment fragment = TaskFragment.newInstance();
        Bundle bundle = new Bundle();
        switch (tabs[position]) {
            case "全部":
                bundle.putBoolean("isFirstItem", true);
                break;
            case "待审核":
                if (role == Role.REVIEW) {
                    bundle.putBoolean("isFirstItem", true);
                }
                break;
            case "待执行":
                if (role == Role.DISTRIBUTION) {
                    bundle.putBoolean("isFirstItem", true);
                } else if (role == Role.MONITORING) {
                    bundle.putBoolean("isFirstItem", true);
                }
                break;
            default:
                bundle.putBoolean("isFirstItem", false);
                break;
        }
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.tabs[position];
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

}
