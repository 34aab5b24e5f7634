/*
 * Holds one third-party payment account: a numeric type code and the account text.
 */
package com.ralnerex.everyonewitnessed.entity;

/**
 * An Alipay (18) or WeChat (19) payment account row.
 */
public class PaymentAccountThird {

    /**
     * 18 支付宝, 19 微信
     */
    private int type;
    /**
     * 账号
     */
    private String account;

    public PaymentAccountThird(int type, String account) {
        this.type = type;
        this.account = account;
    }

    /**
     * A plain int with no check here; only 18 and 19 have a meaning given in this class.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
