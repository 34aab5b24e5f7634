package com.ralnerex.everyonewitnessed.popupwindow;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * Picks an address (locate_2) from the list into the target TextView.
 */
public class AddressPopupWindow extends TextListPopupWindow {

    public AddressPopupWindow(Context context, TextView target, List<String> items) {
        super(context, target, items);
    }
}
