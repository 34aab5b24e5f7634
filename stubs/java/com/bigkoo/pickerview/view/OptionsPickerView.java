/**
 * Stand-in for Android-PickerView's OptionsPickerView: one to three linked wheels, the second and
 * third listing the children of the items chosen before them (replacement written for this
 * project).
 */

package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {

    private final OnOptionsSelectListener listener;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private NumberPicker wheel1;
    private NumberPicker wheel2;
    private NumberPicker wheel3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener,
                             int cancelColor, int submitColor, int dividerColor) {
        super(context, cancelColor, submitColor, dividerColor);
        this.listener = listener;
    }

    public void setPicker(List<T> optionsItems) {
        setPicker(optionsItems, null, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items, List<List<List<T>>> options3Items) {
        options2 = options2Items;
        options3 = options3Items;
        wheels.removeAllViews();
        wheel1 = addWheel();
        wheel2 = options2 != null ? addWheel() : null;
        wheel3 = options2 != null && options3 != null ? addWheel() : null;
        fill(wheel1, texts(options1Items), 0);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> refill2());
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener((picker, oldVal, newVal) -> refill3());
        }
        refill2();
    }

    /** Column 2 lists the children of the item chosen in column 1, then column 3 follows. */
    private void refill2() {
        if (wheel2 == null) {
            return;
        }
        fill(wheel2, texts(options2.get(wheel1.getValue())), 0);
        refill3();
    }

    private void refill3() {
        if (wheel3 == null) {
            return;
        }
        fill(wheel3, texts(options3.get(wheel1.getValue()).get(wheel2.getValue())), 0);
    }

    private static String[] texts(List<?> items) {
        String[] texts = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            if (item instanceof IPickerViewData) {
                texts[i] = ((IPickerViewData) item).getPickerViewText();
            } else if (item instanceof String) {
                texts[i] = (String) item;
            } else {
                // A null item shows as the text "null" here, while the library's wheel shows an
                // empty entry for it.
                texts[i] = String.valueOf(item);
            }
        }
        return texts;
    }

    @Override
    protected void onSubmit(View v) {
        listener.onOptionsSelect(wheel1.getValue(),
                wheel2 == null ? 0 : wheel2.getValue(),
                wheel3 == null ? 0 : wheel3.getValue(), v);
    }
}
