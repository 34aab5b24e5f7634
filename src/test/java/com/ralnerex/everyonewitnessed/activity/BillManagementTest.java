/*
 * Tests the bill list: rows grouped under month headers with the newest month first, amounts
 * coloured by type, paging, the empty state, and the filter popup that sends a type and a date
 * range. open logs in, starts the screen and waits for the first billing request and for the
 * refresh spinner to stop, so each test begins on a loaded list. Rows are read through their texts
 * and their amount views, and only laid-out children can be read, hence the tall screen.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A tall screen, so that every bill row is laid out. */
@Config(qualifiers = "h2000dp")
public class BillManagementTest extends BackendTest {

    private BillManagementActivity open(String mobile, String password) throws Exception {
        login(mobile, password);
        BillManagementActivity screen = start(BillManagementActivity.class, null);
        // The logged request and the stopped spinner are waited for together so that the list
        // shows the reply before the test reads it.
        waitFor(() -> server.log().stream().anyMatch(line -> line.startsWith("GET /api/user/billing"))
                && !refreshing(screen));
        return screen;
    }

    private static boolean refreshing(Activity screen) {
        return ((android.support.v4.widget.SwipeRefreshLayout) screen.findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    private static List<String> shown(Activity screen) {
        return texts(screen.findViewById(R.id.recycler_view));
    }

    /** The bill rows' amount views, in order. */
    private static List<TextView> amounts(Activity screen) {
        List<TextView> found = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Month header rows have no amount view and are skipped, so seven bills under five
            // headers give seven entries.
            TextView amount = list.getChildAt(i).findViewById(R.id.tv_amount);
            if (amount != null) {
                found.add(amount);
            }
        }
        return found;
    }

    @Test
    public void showsTheBillsByMonthNewestFirst() throws Exception {
        BillManagementActivity screen = open("13800138006", "monitor123");
        waitFor(() -> amounts(screen).size() == 7);
        assertEquals(Arrays.asList("2026年12月", "收入", "2026-12-02 09:00:00", "+12.00",
                "2026年11月", "收入", "2026-11-20 09:00:00", "+36.50",
                "2026年09月", "收入", "2026-09-20 09:00:00", "+45.00",
                "2026年06月", "提现", "2026-06-28 10:00:00", "-12.00", "收入", "2026-06-20 09:00:00", "+12.00",
                "2026年04月", "提现", "2026-04-26 14:00:00", "-80.00", "收入", "2026-04-20 09:00:00", "+80.00"),
                shown(screen));
        // Row 0 is an income and row 3 a withdrawal; income must use the red colour, withdrawal
        // the primary colour, and the two must differ.
        int red = screen.getResources().getColor(R.color.textColorFC4141);
        assertEquals(red, amounts(screen).get(0).getCurrentTextColor());
        assertEquals(screen.getResources().getColor(R.color.colorPrimary), amounts(screen).get(3).getCurrentTextColor());
        assertTrue(red != amounts(screen).get(3).getCurrentTextColor());
    }

    @Test
    public void loadsTheNextPageAndShowsTheEmptyState() throws Exception {
        BillManagementActivity screen = open("13900139005", "super456");
        // Ten rows from page one and one from page two make eleven, and no third page is
        // requested.
        waitFor(() -> amounts(screen).size() == 11);
        assertEquals("+20.00", amounts(screen).get(10).getText().toString());
        assertTrue(server.log().contains("GET /api/user/billing?page=2&pageSize=10 -> 1 ok"));
        assertFalse(server.log().stream().anyMatch(line -> line.contains("page=3")));

        // An account with no bills shows the empty layout's text and no amount rows.
        BillManagementActivity empty = open("13800138004", "review123");
        waitFor(() -> texts(empty.findViewById(R.id.empty_layout)).contains("暂无数据"));
        assertTrue(amounts(empty).isEmpty());
    }

    @Test
    public void theFilterSendsTheChosenTypeAndDates() throws Exception {
        BillManagementActivity screen = open("13800138006", "monitor123");
        click(screen, R.id.tv_tb_right);
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        View content = pop.getContentView();
        // Choosing withdrawal makes the request carry type WITHDRAWAL; the sixth time option is
        // the custom range, which requires both dates before confirming.
        content.findViewById(R.id.tv_withdrawal).performClick();
        RecyclerView times = content.findViewById(R.id.recycler_view_time);
        waitFor(() -> times.getChildCount() == 6);
        times.getChildAt(5).performClick();
        content.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择开始时间", latestToast());
        pickDate(screen, content, R.id.tv_start_date, 2026, 6, 1);
        content.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择结束时间", latestToast());
        // A missing date keeps the popup open; only a complete filter closes it and reloads from
        // page 1.
        assertTrue(pop.isShowing());
        pickDate(screen, content, R.id.tv_end_date, 2026, 11, 30);

        content.findViewById(R.id.btn_confirm).performClick();
        assertFalse(pop.isShowing());
        waitFor(() -> server.log().contains("GET /api/user/billing?page=1&pageSize=10&type=WITHDRAWAL"
                + "&start_date=2026-06-01&end_date=2026-11-30 -> 1 ok") && !refreshing(screen));
        // Only the single withdrawal falls in the range, and it keeps its own month header.
        waitFor(() -> amounts(screen).size() == 1);
        assertEquals(Arrays.asList("2026年06月", "提现", "2026-06-28 10:00:00", "-12.00"), shown(screen));
    }

    /** Taps a date field, picks the day in DateSelectActivity's picker and confirms it. */
    private void pickDate(Activity screen, View content, int field, int year, int month, int day) throws Exception {
        content.findViewById(field).performClick();
        Activity select = next(screen);
        assertTrue(select instanceof DateSelectActivity);
        // The date picker is read from the latest dialog shown after the date screen started.
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        List<TextView> buttons = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels, buttons);
        // Wheel positions count from the first value each wheel offers, years from 1900 and months
        // and days from 1, so month 6 is index 5.
        int[] indexes = {year - 1900, month - 1, day - 1};
        for (int i = 0; i < 3; i++) {
            // The change listeners are called directly, because setting a NumberPicker's value
            // from code does not fire its listener.
            shadowOf(wheels.get(i)).getOnValueChangeListener().onValueChange(wheels.get(i), 0, indexes[i]);
        }
        // Every text view in the dialog is collected, so the confirm button is picked out by its
        // label.
        for (TextView button : buttons) {
            if (button.getText().toString().equals("确定")) {
                button.performClick();
            }
        }
        // The field shows the chosen date with month and day zero-padded, so month 6 appears as
        // 06.
        String date = String.format("%d-%02d-%02d", year, month, day);
        assertEquals(date, ((TextView) content.findViewById(field)).getText().toString());
        assertTrue(select.isFinishing());
    }

    private static void collect(View view, List<NumberPicker> wheels, List<TextView> buttons) {
        // NumberPicker is itself a ViewGroup, so it is matched first and its inner views are not
        // walked, which keeps its own text field out of the buttons.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof TextView) {
            buttons.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, buttons);
            }
        }
    }
}
