/*
 * Holds one page of bills, grouped by month, plus a total count. BillingModel implements
 * MultiItemEntity, so a multi-type adapter can ask each model for its itemType and pick a month
 * header or a bill row layout. childPosition lets a row model point at one entry in its month's
 * children list.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * One page of bills grouped by month.
 */
public class Billing {

    /**
     * 按月分组的账单
     */
    private List<BillingModel> list;
    /**
     * 账单总数
     */
    private int total;

    public List<BillingModel> getList() {
        return list;
    }

    public void setList(List<BillingModel> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * month and children hold the grouped data, while itemType and childPosition describe how one
     * model is drawn as a row.
     */
    public static class BillingModel implements MultiItemEntity {

        /**
         * 月份
         */
        private String month;
        /**
         * 当月账单
         */
        private List<BillChildren> children;
        /**
         * 17 月份标题, 18 账单行 (本地)
         */
        private int itemType;
        /**
         * 账单行在children中的位置 (本地)
         */
        private int childPosition;

        /**
         * itemType is an int field, so it reads 0 until setItemType assigns 17 or 18.
         */
        @Override
        public int getItemType() {
            return itemType;
        }

        public void setItemType(int itemType) {
            this.itemType = itemType;
        }

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public List<BillChildren> getChildren() {
            return children;
        }

        public void setChildren(List<BillChildren> children) {
            this.children = children;
        }

        public int getChildPosition() {
            return childPosition;
        }

        /**
         * This index only has meaning together with getChildren() of the same model.
         */
        public void setChildPosition(int childPosition) {
            this.childPosition = childPosition;
        }

        /**
         * amount is kept as display text with its unit, so nothing here reads it as a number.
         */
        public static class BillChildren {

            /**
             * 金额, 如 "12.50元"
             */
            private String amount;
            /**
             * INCOME 收入, 其他为提现
             */
            private String type;
            /**
             * 时间
             */
            private String dateline;

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }
        }
    }
}
