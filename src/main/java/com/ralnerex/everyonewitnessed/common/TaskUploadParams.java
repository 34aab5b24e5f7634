/*
 * Keeps the upload TaskParams in a static field apart from TaskHallParams; get returns null before
 * update.
 */
package com.ralnerex.everyonewitnessed.common;

public class TaskUploadParams
{
    private static TaskParams params;
    
    public static TaskParams get()
    {
        return params;
    }
    
    public static void update(TaskParams params)
    {
        TaskUploadParams.params = params;
    }
}
