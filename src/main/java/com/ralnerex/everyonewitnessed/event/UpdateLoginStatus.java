package com.ralnerex.everyonewitnessed.event;

public class UpdateLoginStatus{

    public UpdateLoginStatus(){
    }
}
