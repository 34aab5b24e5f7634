/*
 * Represents one option in a task filter list: a display name, a value string and a selected flag.
 * The shorter constructors all chain to the three-argument one. When values is omitted it becomes
 * an empty string, and when isSelect is omitted it becomes false.
 */
package com.ralnerex.everyonewitnessed.entity;

public class TaskScreeningItem {
    private String name;
    private String values;
    private boolean isSelect;

    public TaskScreeningItem(String name) {
        this(name, false);
    }

    public TaskScreeningItem(String name, boolean isSelect) {
        this(name, "", isSelect);
    }

    public TaskScreeningItem(String name, String values) {
        this(name, values, false);
    }

    public TaskScreeningItem(String name, String values, boolean isSelect) {
        this.name = name;
        this.values = values;
        this.isSelect = isSelect;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
