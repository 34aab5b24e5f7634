/*
 * Holds an earnings summary read from JSON: a close time and four money figures for expected
 * income, withdrawable, withdrawn and in-withdrawal amounts. The snake_case keys are mapped
 * through Gson's @SerializedName.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.google.gson.annotations.SerializedName;

public class Amount {

    /**
     * 关账时间
     */
    @SerializedName("close_time")
    private String closeTime;
    /**
     * 预计收入
     */
    private double amount;
    /**
     * 可提现
     */
    @SerializedName("usable_amount")
    private double usableAmount;
    /**
     * 已提现
     */
    @SerializedName("cashed_amount")
    private double cashedAmount;
    /**
     * 提现中
     */
    @SerializedName("cashing_amount")
    private double cashingAmount;

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public double getUsableAmount() {
        return usableAmount;
    }

    public void setUsableAmount(double usableAmount) {
        this.usableAmount = usableAmount;
    }

    public double getCashedAmount() {
        return cashedAmount;
    }

    public void setCashedAmount(double cashedAmount) {
        this.cashedAmount = cashedAmount;
    }

    public double getCashingAmount() {
        return cashingAmount;
    }

    public void setCashingAmount(double cashingAmount) {
        this.cashingAmount = cashingAmount;
    }
}
