/** Stand-in for the xingzhi library's DataTool: input checks (replacement written for this project). */

package com.xingzhi.android.open.tool;

public class DataTool {

    /** A mainland China mobile number: 11 digits starting with 1. */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}
