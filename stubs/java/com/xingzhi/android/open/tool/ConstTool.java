/** Stand-in for the xingzhi library's ConstTool: the time units TimeTool.getThisData knows (replacement written for this project). */

package com.xingzhi.android.open.tool;

public class ConstTool {

    public enum TimeUnit {
        DAY, WEEK, MONTY, QUARTER, YEAR
    }
}
