/**
 * Stand-in for the haibin CalendarView's WeekBar: the weekday header row above the month. It adds
 * no children itself; subclasses fill it (replacement written for this project).
 */

package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

public class WeekBar extends LinearLayout {

    public WeekBar(Context context) {
        super(context);
    }

    /** Called by CalendarView whenever a day becomes selected. */
    protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
    }

    /** Called by CalendarView with the first day of the week (1 = Sunday). */
    protected void onWeekStartChange(int weekStart) {
    }

    /** The column of the day's weekday in a week that starts on weekStart (1 = Sunday, 2 = Monday, 7 = Saturday). */
    protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(calendar.getYear(), calendar.getMonth() - 1, calendar.getDay());
        return (date.get(java.util.Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
    }
}
