/*
 * Integer codes for a task's status, running from 0 to 10 with one name for each value. They are
 * plain ints, so any int is accepted wherever a status is expected.
 */
package com.ralnerex.everyonewitnessed.common;

/**
 * 任务状态
 */
public class TaskStatus {
    /**
     * Zero means completed, which is also the value an int field holds before it is set.
     */
    public static final int TASK_COMPLETED = 0;
    public static final int WAITING_FOR_DISTRIBUTION = 1;
    public static final int ALREADY_DISTRIBUTION = 2;
    public static final int TASK_EXECUTION = 3;// 实施中
    public static final int WAITING_APPROVAL = 4;// 待审批
    public static final int APPROVED = 5;
    public static final int DISMISSAL_OF_RETASK = 6;
    public static final int WAIT_EXECUTION = 7;// 待实施
    public static final int GIVE_UP_CORRECT = 8;// 放弃修改
    public static final int UNFINISHED = 9;// 未完成
    public static final int GIVE_UP_TASK = 10; //放弃任务
}
