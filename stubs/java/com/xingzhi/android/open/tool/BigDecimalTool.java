/** Stand-in for the xingzhi library's BigDecimalTool: fixed-scale decimal text, rounded half up (replacement written for this project). */

package com.xingzhi.android.open.tool;

import java.math.BigDecimal;

public class BigDecimalTool {

    public static String toDecimal(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String toDecimal(String value, int scale) {
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
