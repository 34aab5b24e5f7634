package com.ralnerex.everyonewitnessed.entity;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * A bank offered when binding a card. The picker wheel shows its name.
 */
public class Bank implements IPickerViewData {

    /**
     * 银行id
     */
    private int id;
    /**
     * 银行名称
     */
    private String name;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
