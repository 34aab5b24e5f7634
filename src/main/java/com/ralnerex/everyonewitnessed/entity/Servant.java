/*
 * Holds one monitor as parsed by Gson: id key, name, mobile and region names. It also holds a
 * select flag for a pick made on the client.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A monitor a task can be assigned to.
 */
public class Servant {

    /**
     * 监测员id (数字文本)
     */
    private String key;
    /**
     * 姓名
     */
    private String name;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 所在地区名称
     */
    @SerializedName("region_names")
    private List<String> regionNames;
    /**
     * 是否选中 (本地)
     */
    private boolean select;

    /**
     * The id is held as text, so comparing it with a numeric id needs a parse; there is no setter.
     */
    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Null when the JSON lacks region_names, since the field has no default list.
     */
    public List<String> getRegionNames() {
        return regionNames;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
