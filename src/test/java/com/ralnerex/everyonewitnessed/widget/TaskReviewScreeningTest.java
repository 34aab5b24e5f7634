/*
 * Tests the filter popup on the reviewer's and supervisor's pages: custom date checks, the place
 * pickers, distance presets, text search and preset time ranges. Each is judged by the list rows
 * and the summary bar. openFilter taps the filter icon and keeps the latest PopupWindow in popup,
 * pick opens a field's drop-down and clicks the matching entry, and tapItem taps a grid cell.
 * pickDate turns the date wheels, and it and tapItem are public for reuse. After each confirm the
 * tests wait for the reloaded rows. The supervisor test first waits out the reload the location
 * update causes, so that reload cannot overlap a filtered one.
 */
package com.ralnerex.everyonewitnessed.widget;

import static com.ralnerex.everyonewitnessed.fragment.TaskReviewTest.page;
import static com.ralnerex.everyonewitnessed.fragment.TaskReviewTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.Location;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** The filter popup of the role pages: pickers, search, distance, time and the summary bar. */
@Config(qualifiers = "h2000dp")
public class TaskReviewScreeningTest extends BackendTest {

    private MainActivity main;
    /**
     * The open filter popup, set by openFilter; openFilterWithPlaces dismisses it between tries.
     */
    private PopupWindow popup;

    /** Taps a date field, turns DateSelectActivity's wheels to the date and presses 确定. */
    public static void pickDate(Activity host, View field, int year, int month, int day) throws Exception {
        field.performClick();
        Activity picker = next(host);
        // The wheels are looked up in the latest dialog's window and used in year, month, day
        // order.
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> wheels = find(window, NumberPicker.class, null);
        // The wheels hold offsets: the year counts from 1900 and the month and day from zero. So a
        // month of 12 becomes 11 and a day of 1 becomes 0.
        int[] values = {year - 1900, month - 1, day - 1};
        for (int i = 0; i < 3; i++) {
            NumberPicker wheel = (NumberPicker) wheels.get(i);
            int old = wheel.getValue();
            // setValue does not notify the listener, so the listener is called by hand with the
            // old and new values, as a scroll would do.
            wheel.setValue(values[i]);
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, values[i]);
        }
        // The confirm button is found by its text, and the picker activity must be finishing after
        // the tap.
        find(window, TextView.class, "确定").get(0).performClick();
        assertTrue(picker.isFinishing());
    }

    private static List<View> find(View view, Class<?> type, String text) {
        List<View> found = new ArrayList<>();
        // Text is only passed together with a TextView type, as the cast requires.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type, text));
            }
        }
        return found;
    }

    /** Taps item i of one of the popup's grids. */
    public static void tapItem(View pop, int grid, int i) {
        RecyclerView items = pop.findViewById(grid);
        // Waits until cell i is laid out.
        waitFor(() -> items.getChildCount() > i);
        items.getChildAt(i).performClick();
    }

    private View openFilter() {
        click(main, R.id.iv_task_screening);
        popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Opens the popup once its pickers hold the places that /api/task/location answered. */
    private View openFilterWithPlaces() {
        waitFor(() -> {
            // Tapping the building field opens its drop-down, and a count above one means the
            // places have loaded. Otherwise both popups are closed and the try repeats. On
            // success, the filter popup is left open.
            openFilter().findViewById(R.id.tv_build).performClick();
            PopupWindow places = shadowOf(app).getLatestPopupWindow();
            places.dismiss();
            if (((ListView) places.getContentView()).getCount() > 1) {
                return true;
            }
            popup.dismiss();
            return false;
        });
        return popup.getContentView();
    }

    private boolean refreshing() {
        // True while a list reload is running.
        return ((SwipeRefreshLayout) page(main).findViewById(R.id.swipe_refresh_layout)).isRefreshing();
    }

    private void confirm(View pop) {
        pop.findViewById(R.id.btn_confirm).performClick();
    }

    private String summary() {
        // Returns an empty string when the summary bar is hidden, so a cleared filter compares
        // equal to "".
        return main.findViewById(R.id.ll_filter).getVisibility() == View.VISIBLE
                ? ((TextView) main.findViewById(R.id.tv_filter)).getText().toString() : "";
    }

    /** Chooses the value in the picker that the popup's text field opens. */
    private void pick(View pop, int field, String value) {
        pop.findViewById(field).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        ListView items = (ListView) picker.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Every matching entry is clicked. The field must then show the value, so a value with
            // no entry fails the test.
            if (value.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
            }
        }
        assertEquals(value, ((TextView) pop.findViewById(field)).getText().toString());
    }

    @Test
    public void theReviewersCustomDatesAreCheckedAndFilterTheList() throws Exception {
        login("13800138004", "review123");
        main = start(MainActivity.class, null);
        waitForRows(main, "东山口", "广州塔");
        View pop = openFilter();
        // Time cell 5 is the custom range, which reveals the date fields. Confirm then checks the
        // start, the end and their order in turn, each failure giving a toast and leaving the
        // popup open.
        tapItem(pop, R.id.recycler_view_time, 5);
        assertEquals(View.VISIBLE, pop.findViewById(R.id.ll_custom_date).getVisibility());
        confirm(pop);
        assertEquals("请选择开始时间", latestToast());
        pickDate(main, pop.findViewById(R.id.tv_start_date), 2026, 12, 1);
        assertEquals("2026-12-01", ((TextView) pop.findViewById(R.id.tv_start_date)).getText().toString());
        confirm(pop);
        assertEquals("请选择结束时间", latestToast());
        pickDate(main, pop.findViewById(R.id.tv_end_date), 2026, 11, 30);
        confirm(pop);
        assertEquals("开始时间不能大于结束时间", latestToast());
        assertTrue(popup.isShowing());

        pickDate(main, pop.findViewById(R.id.tv_end_date), 2026, 12, 31);
        confirm(pop);
        // A valid range closes the popup and filters the list down to one row.
        assertTrue(!popup.isShowing());
        waitForRows(main, "广州塔");
        assertEquals("当前搜索:时间:2026-12-01~2026-12-31", summary());
        // Cancel hides the summary bar and restores the full list.
        click(main, R.id.btn_cancel);
        assertEquals("", summary());
        waitForRows(main, "东山口", "广州塔");
    }

    @Test
    public void thePickersSearchDistanceAndPresetsFilterTheSupervisorsList() throws Exception {
        setLocation(23.1192, 113.3218);
        login("13800138005", "super123");
        main = start(MainActivity.class, null);
        // The fix reloads the list once (MainActivity posts TaskUpdateEvent 2 s after it); let
        // that reload end so that it does not overlap the filtered ones.
        String plain = "GET /api/task?type=1&status=7&page=1&pageSize=10 -> 1 ok";
        // Two plain page-1 requests (the first load and the reload the location update causes)
        // plus a stopped spinner mean the reloads are over.
        waitFor(() -> server.log().stream().filter(plain::equals).count() == 2 && !refreshing());
        // A nonzero latitude shows the location reached the app before any distance filtering.
        assertTrue(Location.latitude != 0);
        waitForRows(main, "中信广场", "珠江新城地铁站");
        View pop = openFilterWithPlaces();
        tapItem(pop, R.id.recycler_view_time, 5);
        pickDate(main, pop.findViewById(R.id.tv_start_date), 2026, 1, 1);
        pickDate(main, pop.findViewById(R.id.tv_end_date), 2026, 12, 31);
        // The custom range stays set across the following filters, so each summary ends with it
        // after a slash.
        String year = "时间:2026-01-01~2026-12-31";

        pick(pop, R.id.tv_build, "中信广场");
        confirm(pop);
        waitForRows(main, "中信广场");
        assertEquals("当前搜索:标志物:中信广场 / " + year, summary());
        pop = openFilter();
        // Choosing the empty entry clears the previous picker, so each confirm filters by one
        // place field alone.
        pick(pop, R.id.tv_build, "默认空");
        pick(pop, R.id.tv_address, "珠江西路与花城大道交汇处");
        confirm(pop);
        waitForRows(main, "珠江新城地铁站");
        assertEquals("当前搜索:地址:珠江西路与花城大道交汇处 / " + year, summary());
        pop = openFilter();
        pick(pop, R.id.tv_address, "默认空");
        pick(pop, R.id.tv_location, "大堂电梯框架");
        confirm(pop);
        waitForRows(main, "中信广场");
        pop = openFilter();
        pick(pop, R.id.tv_location, "默认空");
        // Distance cell 1 is the under-1 km preset. Cell 0, tapped later, clears it, as the next
        // summary shows no distance.
        tapItem(pop, R.id.recycler_view_distance_range, 1);
        confirm(pop);
        waitForRows(main, "珠江新城地铁站");
        assertEquals("当前搜索:距离:<1公里 / " + year, summary());
        pop = openFilter();
        tapItem(pop, R.id.recycler_view_distance_range, 0);
        type(pop, R.id.et_search, "GZ-0201");
        confirm(pop);
        waitForRows(main, "中信广场");
        assertEquals("当前搜索:点位:GZ-0201 / " + year, summary());

        pop = openFilter();
        type(pop, R.id.et_search, "");
        // A preset time replaces the custom range, so the summary drops it.
        tapItem(pop, R.id.recycler_view_time, 2);
        confirm(pop);
        assertEquals("当前搜索:时间:本月", summary());
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // The request must carry this month's first and last day. Adding one month and then
        // subtracting one day gives the last day, e.g. the 30th in a 30-day month.
        String range = "range={\"start_date\":\"" + first + "\",\"end_date\":\"" + first.plusMonths(1).minusDays(1) + "\"}";
        waitFor(() -> server.log().stream().anyMatch(line -> line.startsWith("GET /api/task?") && line.contains(range))
                && !refreshing());
        // Cancelling only after that reload ends keeps it from overtaking the unfiltered one.
        click(main, R.id.btn_cancel);
        waitForRows(main, "中信广场", "珠江新城地铁站");
    }

    /**
     * Sets the text directly, with no key events, on a view inside the popup.
     */
    private static void type(View pop, int id, String text) {
        ((TextView) pop.findViewById(id)).setText(text);
    }
}
