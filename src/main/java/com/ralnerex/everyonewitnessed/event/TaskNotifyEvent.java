package com.ralnerex.everyonewitnessed.event;

/**
 * Posted when the task with this id changed, so its list row is refreshed.
 */
public class TaskNotifyEvent {
    private int id;

    public TaskNotifyEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
