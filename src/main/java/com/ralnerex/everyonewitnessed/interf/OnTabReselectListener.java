package com.ralnerex.everyonewitnessed.interf;

/**
 * Implemented by a tab's fragment that reacts when its tab is selected again.
 */
public interface OnTabReselectListener {
    void onTabReselect();
}
