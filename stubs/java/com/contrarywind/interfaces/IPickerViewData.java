/** Stand-in for Android-PickerView's IPickerViewData: an item that gives its own wheel text (replacement written for this project). */

package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
