/** Stand-in for Android-PickerView's OnDismissListener: told of every close of a picker (replacement written for this project). */

package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
