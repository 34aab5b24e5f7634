package com.ralnerex.everyonewitnessed.entity;

import java.io.Serializable;

/**
 * A bank card sent to the server as JSON under key "bank". The field names are the JSON keys.
 */
public class BankCardBinding implements Serializable {

    /**
     * 持卡人姓名
     */
    private String name;
    /**
     * 银行卡号
     */
    private String card_no;
    /**
     * 预留手机号
     */
    private String mobile;
    /**
     * 银行名称
     */
    private String bank_name;
    /**
     * 支行名称
     */
    private String branch_name;
    /**
     * 银行id
     */
    private String bank_id;

    public BankCardBinding(String name, String card_no, String mobile, String bank_name, String branch_name, String bank_id) {
        this.name = name;
        this.card_no = card_no;
        this.mobile = mobile;
        this.bank_name = bank_name;
        this.branch_name = branch_name;
        this.bank_id = bank_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCard_no() {
        return card_no;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBank_name() {
        return bank_name;
    }

    public String getBranch_name() {
        return branch_name;
    }

}
