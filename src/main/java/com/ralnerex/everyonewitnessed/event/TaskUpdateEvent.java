package com.ralnerex.everyonewitnessed.event;

public class TaskUpdateEvent{
    public TaskUpdateEvent(){
    }
}
