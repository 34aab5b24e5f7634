/**
 * Stand-in for Android-PickerView's TimePickerView: a wheel for each enabled column of year, month,
 * day, hours, minutes and seconds, starting at the current time (replacement written for this
 * project).
 */

package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int DAY = 2;

    private final OnTimeSelectListener listener;
    private final String[] labels;
    private final NumberPicker[] columns = new NumberPicker[6];
    /** The time the wheels show; hidden columns keep the current time's values. */
    private final Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String[] labels,
                          int cancelColor, int submitColor, int dividerColor) {
        super(context, cancelColor, submitColor, dividerColor);
        this.listener = listener;
        this.labels = labels;
        for (int i = 0; i < 6; i++) {
            if (type[i]) {
                final int column = i;
                columns[i] = addWheel();
                columns[i].setOnValueChangedListener((picker, oldVal, newVal) -> onColumnChanged(column, newVal));
                fillColumn(i);
            }
        }
    }

    private int min(int column) {
        return column == 0 ? START_YEAR : column == DAY ? 1 : 0;
    }

    private int max(int column) {
        switch (column) {
            case 0: return END_YEAR;
            case 1: return 11;
            case DAY: return date.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3: return 23;
            default: return 59;
        }
    }

    private void fillColumn(int column) {
        int min = min(column);
        int max = max(column);
        String[] texts = new String[max - min + 1];
        for (int v = min; v <= max; v++) {
            // Months are kept 0-based and shown from 1.
            texts[v - min] = (column == 1 ? v + 1 : v) + labels[column];
        }
        fill(columns[column], texts, date.get(FIELDS[column]) - min);
    }

    private void onColumnChanged(int column, int index) {
        int value = min(column) + index;
        if (column == DAY) {
            date.set(Calendar.DAY_OF_MONTH, value);
            return;
        }
        // Keep the day inside the new month, e.g. 31 March -> February gives the 28th or 29th.
        int day = date.get(Calendar.DAY_OF_MONTH);
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(FIELDS[column], value);
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if ((column == 0 || column == 1) && columns[DAY] != null) {
            fillColumn(DAY);
        }
    }

    @Override
    protected void onSubmit(View v) {
        listener.onTimeSelect(date.getTime(), v);
    }
}
