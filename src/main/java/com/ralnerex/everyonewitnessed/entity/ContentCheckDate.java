package com.ralnerex.everyonewitnessed.entity;

/**
 * A date header in the content check list.
 */
public class ContentCheckDate {

    /**
     * 日期
     */
    private String date;

    public ContentCheckDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

}
