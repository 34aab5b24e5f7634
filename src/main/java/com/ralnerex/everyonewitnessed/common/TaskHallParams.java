/*
 * Keeps one shared TaskParams in a static field; get returns null until update stores one.
 */
package com.ralnerex.everyonewitnessed.common;

public class TaskHallParams
{
    private static TaskParams params;
    
    public static TaskParams get()
    {
        return params;
    }
    
    public static void update(TaskParams params)
    {
        TaskHallParams.params = params;
    }
}
