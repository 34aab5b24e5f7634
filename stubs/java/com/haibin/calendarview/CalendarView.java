/**
 * Stand-in for the haibin CalendarView: a week bar over a month grid of day cells, starting at the
 * current month with today selected. Weeks start on Sunday. The week bar class may be named by
 * the app:week_bar_view attribute (replacement written for this project).
 */

package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

    private static final int WEEK_START = 1;
    private static final int CELLS = 42;

    private final WeekBar mWeekBar;
    private final TextView[] mCells = new TextView[CELLS];
    /** The month shown; month 1 to 12. */
    private int mYear;
    private int mMonth;
    private Calendar mSelected;
    private Map<String, Calendar> mSchemes = new HashMap<>();

    private OnCalendarSelectListener mSelectListener;
    private OnMonthChangeListener mMonthListener;
    private OnYearChangeListener mYearListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mWeekBar = createWeekBar(context, attrs);
        addView(mWeekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int cellHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        for (int r = 0; r < CELLS / 7; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final int index = r * 7 + c;
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setOnClickListener(v -> onCellClick(index));
                row.addView(cell, new LayoutParams(0, cellHeight, 1f));
                mCells[index] = cell;
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        java.util.Calendar today = java.util.Calendar.getInstance();
        mYear = today.get(java.util.Calendar.YEAR);
        mMonth = today.get(java.util.Calendar.MONTH) + 1;
        mSelected = day(mYear, mMonth, today.get(java.util.Calendar.DAY_OF_MONTH));
        mWeekBar.onWeekStartChange(WEEK_START);
        mWeekBar.onDateSelected(mSelected, WEEK_START, false);
        showMonth();
    }

    /** The class named by app:week_bar_view, made with its (Context) constructor; else a plain WeekBar. */
    private static WeekBar createWeekBar(Context context, AttributeSet attrs) {
        String className = null;
        int attr = context.getResources().getIdentifier("week_bar_view", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
            className = array.getString(0);
            array.recycle();
        }
        if (TextUtils.isEmpty(className)) {
            WeekBar bar = new WeekBar(context);
            for (String name : new String[]{"日", "一", "二", "三", "四", "五", "六"}) {
                TextView label = new TextView(context);
                label.setText(name);
                label.setGravity(Gravity.CENTER);
                bar.addView(label, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            return bar;
        }
        try {
            return (WeekBar) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create week bar " + className, e);
        }
    }

    private static Calendar day(int year, int month, int day) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    /** Index of the first cell that holds day 1 of the shown month. */
    private int firstCell() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(mYear, mMonth - 1, 1);
        return (first.get(java.util.Calendar.DAY_OF_WEEK) - WEEK_START + 7) % 7;
    }

    private int daysInMonth() {
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(mYear, mMonth - 1, 1);
        return first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
    }

    /** Fills the grid: day numbers, scheme text in its colour, a background on the selected day. */
    private void showMonth() {
        int offset = firstCell();
        int days = daysInMonth();
        for (int i = 0; i < CELLS; i++) {
            TextView cell = mCells[i];
            int d = i - offset + 1;
            if (d < 1 || d > days) {
                cell.setText("");
                cell.setBackgroundColor(Color.TRANSPARENT);
                continue;
            }
            String key = day(mYear, mMonth, d).toString();
            Calendar scheme = mSchemes.get(key);
            if (scheme != null) {
                String mark = TextUtils.isEmpty(scheme.getScheme()) ? "•" : scheme.getScheme();
                String dayText = String.valueOf(d);
                SpannableString text = new SpannableString(dayText + "\n" + mark);
                int start = dayText.length() + 1;
                text.setSpan(new ForegroundColorSpan(scheme.getSchemeColor()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new RelativeSizeSpan(0.7f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                cell.setText(text);
            } else {
                cell.setText(String.valueOf(d));
            }
            cell.setTextColor(0xFF333333);
            boolean selected = key.equals(mSelected.toString());
            cell.setSelected(selected);
            cell.setBackgroundColor(selected ? 0xFFBBDEFB : Color.TRANSPARENT);
        }
    }

    private void onCellClick(int index) {
        int d = index - firstCell() + 1;
        if (d < 1 || d > daysInMonth()) {
            return;
        }
        mSelected = day(mYear, mMonth, d);
        showMonth();
        mWeekBar.onDateSelected(mSelected, WEEK_START, true);
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(mSelected, true);
        }
    }

    public void scrollToPre() {
        moveMonth(-1);
    }

    public void scrollToNext() {
        moveMonth(1);
    }

    /** Shows the month delta away and selects its first day, or today in the current month. */
    private void moveMonth(int delta) {
        int oldYear = mYear;
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.clear();
        month.set(mYear, mMonth - 1 + delta, 1);
        mYear = month.get(java.util.Calendar.YEAR);
        mMonth = month.get(java.util.Calendar.MONTH) + 1;

        java.util.Calendar today = java.util.Calendar.getInstance();
        boolean current = today.get(java.util.Calendar.YEAR) == mYear && today.get(java.util.Calendar.MONTH) + 1 == mMonth;
        mSelected = day(mYear, mMonth, current ? today.get(java.util.Calendar.DAY_OF_MONTH) : 1);
        showMonth();
        mWeekBar.onDateSelected(mSelected, WEEK_START, false);
        if (mSelectListener != null) {
            mSelectListener.onCalendarSelect(mSelected, false);
        }
        if (mMonthListener != null) {
            mMonthListener.onMonthChange(mYear, mMonth);
        }
        if (mYearListener != null && mYear != oldYear) {
            mYearListener.onYearChange(mYear);
        }
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    /** Marks the days whose yyyyMMdd key is in the map with their scheme text and colour. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes = new HashMap<>(schemes);
        showMonth();
    }

    /** Also reports the current selection at once (not a click), so a header can show it. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
        if (listener != null) {
            listener.onCalendarSelect(mSelected, false);
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        mYearListener = listener;
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }
}
