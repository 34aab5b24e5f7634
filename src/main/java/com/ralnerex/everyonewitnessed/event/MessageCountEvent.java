package com.ralnerex.everyonewitnessed.event;

public class MessageCountEvent {
    public int count;
    public MessageCountEvent(int count){
        this.count=count;
    }
}
