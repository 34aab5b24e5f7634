/*
 * Backs a ViewPager with a list of PageFragment entries, each supplying a fragment and an optional
 * tab title. The list passed in is stored as is, so its size and order define the pages.
 */
package com.ralnerex.everyonewitnessed.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.ralnerex.everyonewitnessed.entity.PageFragment;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<PageFragment> mList;
    public MyFragmentPagerAdapter(FragmentManager fm, List<PageFragment> list) {
        super(fm);
        this.mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment already held by the entry at this position.
        return mList.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return mList.size();
    }   // 指定总的页面数量

    @Override
    public CharSequence getPageTitle(int position) {
        // A null or empty title falls back to the superclass default.
        if (!TextUtils.isEmpty(mList.get(position).getTitle())) {
            return mList.get(position).getTitle();
        }
        return super.getPageTitle(position);
    }
}
