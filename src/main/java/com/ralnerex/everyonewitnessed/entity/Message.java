/*
 * Holds one page of messages as parsed by Gson: the messages on this page plus a total count.
 * MessageModel is one message, with its task id read from the slot_id key.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of messages.
 */
public class Message {

    /**
     * 消息
     */
    private List<MessageModel> list;
    /**
     * 总数
     */
    private int total;

    public List<MessageModel> getList() {
        return list;
    }

    public void setList(List<MessageModel> list) {
        this.list = list;
    }

    /**
     * Comparing this with the number of messages loaded tells whether more pages remain; for
     * example, total 25 with 20 loaded leaves 5.
     */
    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * One message; slot_id maps to slotId, and the other keys map by field name.
     */
    public static class MessageModel {

        /**
         * 消息id
         */
        private int id;
        /**
         * 任务id
         */
        @SerializedName("slot_id")
        private int slotId;
        /**
         * 2 未读, 1 已读
         */
        private int status;
        /**
         * 内容
         */
        private String content;
        /**
         * 时间
         */
        private String dateline;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSlotId() {
            return slotId;
        }

        public void setSlotId(int slotId) {
            this.slotId = slotId;
        }

        /**
         * Only 2 and 1 carry a meaning; 0 is the default when the key is absent.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * No setter, so content changes only through parsing.
         */
        public String getContent() {
            return content;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }
    }
}
