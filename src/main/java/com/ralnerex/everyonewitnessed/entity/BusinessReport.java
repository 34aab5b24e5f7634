/*
 * Receives a business report from JSON as public fields with no logic: income totals, task counts,
 * time taken and two ratio breakdowns. Task and TakeTime split their figures across the three task
 * kinds assign, random and rush, plus a subtotal. In Task each kind holds a Params of per-status
 * counts, and in TakeTime each kind holds a TimeLength of durations.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.google.gson.annotations.SerializedName;

public class BusinessReport {

    /**
     * 收入
     */
    public Total total;
    /**
     * 任务
     */
    public Task task;
    /**
     * 耗时
     */
    @SerializedName("take_time")
    public TakeTime takeTime;
    /**
     * 类型占比
     */
    @SerializedName("task_type_ratio")
    public Task taskTypeRatio;
    /**
     * 状态占比
     */
    @SerializedName("task_status_ratio")
    public Task taskStatusRatio;

    public static class Total {
        /**
         * 今日收入
         */
        @SerializedName("today_income")
        public double todayIncome;
        /**
         * 本周收入
         */
        @SerializedName("this_week_income")
        public double thisWeekIncome;
        /**
         * 本月收入
         */
        @SerializedName("this_month_income")
        public double thisMonthIncome;
        /**
         * 总收入
         */
        public double income;
    }

    public static class Task {
        /**
         * 指派任务
         */
        public Params assign;
        /**
         * 抽奖任务
         */
        public Params random;
        /**
         * 抢夺任务
         */
        public Params rush;
        /**
         * 总计
         */
        public Params subtotal;
    }

    /**
     * Every figure is a double, so fractional values such as 0.25 in the ratio fields keep their
     * fraction.
     */
    public static class Params {
        /**
         * 失败
         */
        public double discard;
        /**
         * 完成
         */
        public double complete;
        /**
         * 未完成
         */
        public double incomplete;
        /**
         * 执行中
         */
        public double inprogress;
        /**
         * 总数
         */
        public double total;
    }

    public static class TakeTime {
        /**
         * 指派
         */
        public TimeLength assign;
        /**
         * 抽奖
         */
        public TimeLength random;
        /**
         * 抢夺
         */
        public TimeLength rush;
        /**
         * 总计
         */
        public TimeLength subtotal;
    }

    /**
     * Durations for one task kind: the average per task and the total, read from
     * avg_task_time_length and task_time_length.
     */
    public static class TimeLength {
        /**
         * 平均时长
         */
        @SerializedName("avg_task_time_length")
        public double avgTaskTimeLength;
        /**
         * 总时长
         */
        @SerializedName("task_time_length")
        public double taskTimeLength;
    }
}
