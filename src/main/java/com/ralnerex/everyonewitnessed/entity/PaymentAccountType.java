package com.ralnerex.everyonewitnessed.entity;

/**
 * A title row in the payment account list.
 */
public class PaymentAccountType {

    /**
     * 标题
     */
    private String title;

    public PaymentAccountType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
