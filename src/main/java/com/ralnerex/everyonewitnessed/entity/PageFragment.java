/*
 * Pairs a tab title with the fragment shown on that page of a pager.
 */
package com.ralnerex.everyonewitnessed.entity;

import android.support.v4.app.Fragment;

/**
 * A pager page: its title and fragment.
 */
public class PageFragment {

    /**
     * 标题
     */
    private String title;
    /**
     * The fragment instance itself is held, not a class or tag, so it stays referenced as long as
     * this object does.
     */
    private Fragment fragment;

    public PageFragment(String title, Fragment fragment) {
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
}
