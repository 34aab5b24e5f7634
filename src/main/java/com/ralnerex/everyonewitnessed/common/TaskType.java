package com.ralnerex.everyonewitnessed.common;

/**任务类型
 * <code>MY_TASK</code> 我的任务<br>

 * <code>TASK_HALL_GRAB_THE_ORDER</code> 任务大厅->抢单列表<br>
 * <code>TASK_HALL_TAKE_PICTURE</code> 任务大厅->实施任务列表<br>

 * */
public class TaskType
{
    /**我的任务*/
    public static final int MY_TASK = 0x11;
    
    /**任务大厅*/
    public static final int TASK_HALL = 0x12;
    
    /**任务上传*/
    public static final int TASK_UPLOAD = 0x13;
    
    /**
     * 我的任务 => 任务类型
     * */
    public static class MyTask {
        /**我的所有任务（列表）*/
        public static final int MY_ALL_TASK = 0x1;
        
        /**任务指定给我（列表）*/
        public static final int TASK_ASSIGNED_TO_ME = 0x2;
        
        /**实施任务(列表)*/
        public static final int TASK_TAKE_PICTURE = 0x3;
        
        /**抢单任务(列表)*/
        public static final int GRAB_THE_ORDER = 0x4;
    }
    
    /**
     * 任务大厅 => 任务类型
     * */
    public static class TaskHall {
        /**任务大厅 -> 实施任务*/
        public static final int TASK_HALL_TAKE_PICTURE = 0x5;
        
        /**抢单任务(列表)*/
        public static final int TASK_HALL_GRAB_THE_ORDER = 0x6;
    }
}
