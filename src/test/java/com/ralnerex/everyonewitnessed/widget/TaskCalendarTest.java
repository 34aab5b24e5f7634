/*
 * Opens the monitor's task calendar dialog and moves it to the month of the seeded take dates. It
 * checks that the days show their task counts, and that tapping a day closes the dialog, filters
 * the list to that day and sends a take_range query for it. day searches the view tree depth-first
 * for a TextView with exactly the given text, and ids lists the adapter's task ids.
 */
package com.ralnerex.everyonewitnessed.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.TaskAdapter;
import com.ralnerex.everyonewitnessed.entity.Task;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.stream.Collectors;

public class TaskCalendarTest extends BackendTest {

    private static TextView day(View view, String text) {
        // Day cells read day number, newline, task count, so "12\n2" is day 12 with two tasks.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = day(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String ids(RecyclerView list) {
        return ((TaskAdapter) list.getAdapter()).getData().stream().map(Task.TaskModel::getId)
                .collect(Collectors.toList()).toString();
    }

    @Test
    public void marksTheDaysWithTasksAndAPickedDayFiltersTheList() throws Exception {
        login("13800138006", "monitor123");
        MainActivity main = start(MainActivity.class, null);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        waitFor(() -> ids(list).equals("[201, 210]"));
        click(main, R.id.tv_task_calendar);
        View calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);

        // To December 2026 (the seeded take dates), arriving by a month change from the one after.
        Calendar now = Calendar.getInstance();
        // The month difference to the target plus one; Calendar.MONTH is zero-based, hence the +1.
        // A target three months ahead gives 4 forward clicks, and the single back click below
        // lands on the target. From a later month, steps is zero or negative and the clicks go
        // backward.
        int steps = 2026 * 12 + 12 - (now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) + 1;
        for (int i = 0; i < Math.abs(steps); i++) {
            ShadowDialog.getLatestDialog().findViewById(steps > 0 ? R.id.tv_next_month : R.id.tv_last_month).performClick();
        }
        // The answer for the month passed through must be in before the way back, or it may land last.
        int[] rounds = {0};
        // Once a calendar GET is logged, ten more polls give the overshoot month's answer time to
        // land; the array lets the lambda keep count. steps of 0 means no month was passed, so
        // there is nothing to wait for.
        waitFor(() -> steps == 0 || server.log().stream().anyMatch(line -> line.startsWith("GET /api/calendar"))
                && ++rounds[0] > 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_last_month).performClick();
        // This cell only appears once the target month's counts are in.
        waitFor(() -> day(calendar, "17\n3") != null);
        assertTrue(day(calendar, "1\n1") != null && day(calendar, "12\n2") != null && day(calendar, "31\n1") != null);

        day(calendar, "12\n2").performClick();
        // Picking a day closes the dialog and reloads the list with a take range whose start and
        // end are both that day.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> ids(list).equals("[210]"));
        assertEquals("2026-12-12", ((TextView) main.findViewById(R.id.tv_task_calendar)).getText().toString());
        assertTrue(server.log().toString(), server.log().stream().anyMatch(line -> line.startsWith(
                "GET /api/task?type=1&status=7&take_range={\"take_start\":\"2026-12-12\",\"take_end\":\"2026-12-12\"}")));
    }
}
