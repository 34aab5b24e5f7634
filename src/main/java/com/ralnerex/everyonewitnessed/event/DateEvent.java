package com.ralnerex.everyonewitnessed.event;

public class DateEvent {
    public String date;
    public DateEvent(String date){
        this.date=date;
    }
}
