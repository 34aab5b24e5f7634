/*
 * Holds one shared TaskParams for the process; get returns null until update is called.
 */
package com.ralnerex.everyonewitnessed.common;

public class MyTaskParams {

    private static TaskParams params;

    public static TaskParams get() {
        return params;
    }

    public static void update(TaskParams params) {
        MyTaskParams.params = params;
    }
}
