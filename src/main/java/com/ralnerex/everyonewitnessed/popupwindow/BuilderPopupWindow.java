package com.ralnerex.everyonewitnessed.popupwindow;

import android.content.Context;
import android.widget.TextView;

import java.util.List;

/**
 * Picks a building (locate_1) from the list into the target TextView.
 */
public class BuilderPopupWindow extends TextListPopupWindow {

    public BuilderPopupWindow(Context context, TextView target, List<String> items) {
        super(context, target, items);
    }
}
