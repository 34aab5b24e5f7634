/** Stand-in for the xingzhi library's TimeTool: date text and the bounds of the current day/week/month/quarter/year (replacement written for this project). */

package com.xingzhi.android.open.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeTool {

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static String date2String(Date date, SimpleDateFormat format) {
        return format.format(date);
    }

    /** Parses "yyyy-MM-dd"; null if the text is not such a date. */
    public static Date string2Date(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /** {first moment, last moment} of the current unit (weeks start on Monday), in the given format. */
    public static String[] getThisData(ConstTool.TimeUnit unit, SimpleDateFormat format) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        switch (unit) {
            case WEEK:
                start.add(Calendar.DAY_OF_MONTH, -((start.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                break;
            case MONTY:
                start.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case QUARTER:
                start.set(Calendar.DAY_OF_MONTH, 1);
                start.set(Calendar.MONTH, start.get(Calendar.MONTH) / 3 * 3);
                break;
            case YEAR:
                start.set(Calendar.DAY_OF_YEAR, 1);
                break;
            default:
                break;
        }
        Calendar end = (Calendar) start.clone();
        switch (unit) {
            case WEEK:
                end.add(Calendar.DAY_OF_MONTH, 7);
                break;
            case MONTY:
                end.add(Calendar.MONTH, 1);
                break;
            case QUARTER:
                end.add(Calendar.MONTH, 3);
                break;
            case YEAR:
                end.add(Calendar.YEAR, 1);
                break;
            default:
                end.add(Calendar.DAY_OF_MONTH, 1);
                break;
        }
        // One second before the next unit starts.
        end.add(Calendar.SECOND, -1);
        return new String[]{format.format(start.getTime()), format.format(end.getTime())};
    }
}
