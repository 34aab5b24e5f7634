/** Stand-in for the xingzhi library's ScreenTool: unit conversion (replacement written for this project). */

package com.xingzhi.android.open.tool;

import android.content.Context;

public class ScreenTool {

    public static int dip2px(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
