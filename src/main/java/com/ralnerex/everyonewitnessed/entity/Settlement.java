/*
 * Holds a list of settlements as parsed by Gson. Each SettlementModel carries an id, two times as
 * text, a task count, an amount and a select flag for the client.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Settlements that can be withdrawn.
 */
public class Settlement {

    /**
     * 结算单
     */
    private List<SettlementModel> list;

    /**
     * No default list, so this is null when the JSON lacks list.
     */
    public List<SettlementModel> getList() {
        return list;
    }

    public void setList(List<SettlementModel> list) {
        this.list = list;
    }

    /**
     * One settlement; snake_case keys map to fields through SerializedName, with created_at held
     * as createAt.
     */
    public static class SettlementModel {

        /**
         * 结算单id
         */
        private int id;
        /**
         * 结算时间
         */
        @SerializedName("clearing_time")
        private String clearingTime;
        /**
         * 创建时间
         */
        @SerializedName("created_at")
        private String createAt;
        /**
         * 任务数
         */
        @SerializedName("task_count")
        private int taskCount;
        /**
         * 实际金额
         */
        @SerializedName("real_fee")
        private double realFee;
        /**
         * 是否选中 (本地)
         */
        private boolean select;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getClearingTime() {
            return clearingTime;
        }

        public String getCreateAt() {
            return createAt;
        }

        public int getTaskCount() {
            return taskCount;
        }

        /**
         * The amount from real_fee, parsed into a double; this class does no rounding for display.
         */
        public double getRealFee() {
            return realFee;
        }

        /**
         * Client-side pick; false after every parse unless the JSON carries a select key.
         */
        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
