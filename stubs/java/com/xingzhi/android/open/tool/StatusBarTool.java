/** Stand-in for the xingzhi library's StatusBarTool: the status bar height in px (replacement written for this project). */

package com.xingzhi.android.open.tool;

import android.content.Context;

public class StatusBarTool {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
