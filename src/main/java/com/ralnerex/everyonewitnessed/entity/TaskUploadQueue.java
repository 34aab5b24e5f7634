/*
 * Holds one upload waiting to be sent. It stores campaign and slot ids, the account, a task
 * status, a 0/1 sent flag and three child lists: media, check item values and task item values. As
 * a LitePalSupport subclass it is saved through LitePal, which fills id after save(). MediaInfo
 * and TaskItemValues each carry their own link back to the upload, set through setTaskUploadQueue.
 */
package com.ralnerex.everyonewitnessed.entity;

import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * An upload saved for later, kept in LitePal. The lists are stored in their own tables.
 */
public class TaskUploadQueue extends LitePalSupport {

    /**
     * 行id, save()后填入
     */
    private long id;
    /**
     * 活动id
     */
    private int campaignId;
    /**
     * 任务id
     */
    private int slotId;
    /**
     * 0 待上传, 1 已上传
     */
    private int status;
    /**
     * 账号
     */
    private String account;
    /**
     * 任务状态
     */
    private int taskStatus;
    /**
     * 文件
     */
    private List<MediaInfo> media;
    /**
     * 校验值
     */
    private List<CheckItemValues> checkItemValues;
    /**
     * 上刊条件
     */
    private List<TaskItemValues> taskItemValues;

    /**
     * Boxes the primitive id into a Long, so the result is never null; before save() it is 0.
     */
    public Long getId() {
        return id;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getSlotId() {
        return slotId;
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    /**
     * Only 0 and 1 have a meaning per the field note; nothing here restricts the value.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Write-only in this class: there is no getter for taskStatus.
     */
    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public List<MediaInfo> getMedia() {
        return media;
    }

    /**
     * Changes only this object's list; each MediaInfo's own link to this upload is set separately
     * through its setTaskUploadQueue.
     */
    public void setMedia(List<MediaInfo> media) {
        this.media = media;
    }

    public List<CheckItemValues> getCheckItemValues() {
        return checkItemValues;
    }

    public void setCheckItemValues(List<CheckItemValues> checkItemValues) {
        this.checkItemValues = checkItemValues;
    }

    public List<TaskItemValues> getTaskItemValues() {
        return taskItemValues;
    }

    public void setTaskItemValues(List<TaskItemValues> taskItemValues) {
        this.taskItemValues = taskItemValues;
    }
}
