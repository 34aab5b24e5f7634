package com.ralnerex.everyonewitnessed.popupwindow;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * Picks a point location (locate_3) from the list into the target TextView.
 */
public class LocationPopupWindow extends TextListPopupWindow {

    public LocationPopupWindow(Context context, TextView target, List<String> items) {
        super(context, target, items);
    }
}
