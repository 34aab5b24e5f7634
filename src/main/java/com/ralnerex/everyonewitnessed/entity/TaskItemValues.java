package com.ralnerex.everyonewitnessed.entity;

import org.litepal.crud.LitePalSupport;

/**
 * A check item chosen for an upload, kept in LitePal and sent as task_item_values.
 */
public class TaskItemValues extends LitePalSupport {

    /**
     * 项id
     */
    private int item_id;
    /**
     * 上刊条件名称
     */
    private String item_value;
    /**
     * 所属上传任务 (列 taskuploadqueue_id; 不写入JSON)
     */
    private transient TaskUploadQueue taskUploadQueue;

    public TaskItemValues() {
    }

    public TaskItemValues(int item_id, String item_value) {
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
