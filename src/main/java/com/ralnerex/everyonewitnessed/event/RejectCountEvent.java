package com.ralnerex.everyonewitnessed.event;

import com.ralnerex.everyonewitnessed.entity.RejectCount;

public class RejectCountEvent {
    public RejectCount.Count count;
    public RejectCountEvent(RejectCount.Count count){
        this.count=count;
    }
}
