package com.ralnerex.everyonewitnessed.event;

import com.ralnerex.everyonewitnessed.entity.Amount;

public class AmountEvent{
    public Amount amount;
    public AmountEvent(Amount amount){
        this.amount=amount;
    }
}
