/** Stand-in for Android-PickerView's OnTimeSelectListener: told the confirmed time (replacement written for this project). */

package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
