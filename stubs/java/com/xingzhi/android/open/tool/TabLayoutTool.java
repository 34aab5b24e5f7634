/** Stand-in for the xingzhi library's TabLayoutTool: narrows each tab (and so its indicator) by side margins (replacement written for this project). */

package com.xingzhi.android.open.tool;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TabLayoutTool {

    public static void setIndicator(Context context, TabLayout tabLayout, int leftDip, int rightDip) {
        // The TabLayout's only child is the strip that holds the tab views.
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        int left = ScreenTool.dip2px(context, leftDip);
        int right = ScreenTool.dip2px(context, rightDip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            tab.setLayoutParams(params);
            tab.invalidate();
        }
    }
}
