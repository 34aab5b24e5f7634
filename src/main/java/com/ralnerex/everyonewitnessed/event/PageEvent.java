package com.ralnerex.everyonewitnessed.event;

public class PageEvent {
    public PageEvent(){
    }
}
