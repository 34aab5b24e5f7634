/** Stand-in for the xingzhi library's LogTool: debug log lines (replacement written for this project). */

package com.xingzhi.android.open.tool;

import android.util.Log;

public class LogTool {
    private static final String TAG = "LogTool";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
