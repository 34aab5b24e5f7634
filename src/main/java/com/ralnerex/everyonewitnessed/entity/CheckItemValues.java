package com.ralnerex.everyonewitnessed.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A check value of an upload (1 slot id, 3 time, 4 "lat,lng"), kept in LitePal and sent as check_item_values.
 */
public class CheckItemValues extends LitePalSupport {

    /**
     * 项id
     */
    private int item_id;
    /**
     * 值
     */
    private String item_value;
    /**
     * 所属上传任务 (列 taskuploadqueue_id; 不写入JSON)
     */
    private transient TaskUploadQueue taskUploadQueue;

    public CheckItemValues() {
    }

    public CheckItemValues(int item_id, String item_value) {
        this.item_id = item_id;
        this.item_value = item_value;
    }

    public void setTaskUploadQueue(TaskUploadQueue taskUploadQueue) {
        this.taskUploadQueue = taskUploadQueue;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getItem_value() {
        return item_value;
    }

    public void setItem_value(String item_value) {
        this.item_value = item_value;
    }
}
