/*
 * A weekday header row for the haibin calendar view. Its inflated layout supplies one TextView
 * child per weekday. On each date selection it moves the highlight from the last remembered child
 * to the child for that date. On a week-start change it relabels every child by shifting into a
 * string array.
 */
package com.ralnerex.everyonewitnessed.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;
import com.ralnerex.everyonewitnessed.R;

public class CustomWeekBar extends WeekBar {

    /**
     * Starts at 0, so the first selection clears child 0 harmlessly.
     */
    private int mPreSelectedIndex;

    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);
        setBackgroundColor(Color.WHITE);

    }

    @Override
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
        // The old child is cleared before the new one is set, so reselecting the same index still
        // ends selected.
        getChildAt(mPreSelectedIndex).setSelected(false);
        int currentSelectedIndex = getViewIndexByCalendar(calendar, weekStart);
        getChildAt(currentSelectedIndex).setSelected(true);
        mPreSelectedIndex = currentSelectedIndex;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child must be a TextView, or the cast throws.
            TextView tv = (TextView) getChildAt(i);
            tv.setText(getWeekString(i, weekStart));
        }
    }


    private String getWeekString(int index, int weekStart) {
        String[] chineseWeekStringArray = getContext().getResources().getStringArray(R.array.chinese_week_string_array);
        // Example: with weekStart 2, index 0 gives entry 1 and index 6 wraps to entry 0. With any
        // other value, index 0 gives entry 6 and index 3 gives entry 2.
        if (weekStart == 1) {
            return chineseWeekStringArray[index];
        } else if (weekStart == 2) {
            return index == 6 ? chineseWeekStringArray[0] : chineseWeekStringArray[index + 1];
        } else {
            return index == 0 ? chineseWeekStringArray[6] : chineseWeekStringArray[index - 1];
        }
    }



}
