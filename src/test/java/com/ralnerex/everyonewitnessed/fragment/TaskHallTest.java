/*
 * Checks the monitor's task hall: the type buttons and sort tabs, the distance and reward filter,
 * pull-to-refresh and paging. Task ids are read straight from the current page's TaskAdapter.
 * Tests seed extra tasks with server.copyTask before calling openHall, which logs in, builds
 * MainActivity through controller so destroyMain can tear it down, and waits out the reload that
 * follows the location update. clearFilters blanks the TaskParams filter fields before and after
 * each test, so one test's choices do not carry over. expect polls until the shown ids equal the
 * given ones in order.
 */
package com.ralnerex.everyonewitnessed.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.TaskAdapter;
import com.ralnerex.everyonewitnessed.adapter.TaskFragmentPagerAdapter;
import com.ralnerex.everyonewitnessed.common.TaskParams;
import com.ralnerex.everyonewitnessed.entity.Task;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The monitor's hall: open grab-order tasks 103 and 105, take-picture tasks 102 and 104. */
public class TaskHallTest extends BackendTest {

    /**
     * Kept so destroyMain can pause, stop and destroy the activity; it stays null in a test that
     * never calls openHall.
     */
    private ActivityController<MainActivity> controller;

    /** The list filters are static; each test starts as a fresh process does. */
    @Before
    @After
    public void clearFilters() {
        // Blanking each field the filter popup can set returns the hall to an unfiltered list.
        // Running after the test as well keeps a failing test's filters from reaching the next
        // test.
        TaskParams params = TaskParams.create();
        params.setRadius("");
        params.setMinPrice("");
        params.setMaxPrice("");
        params.setStartDate("");
        params.setEndDate("");
    }

    @After
    public void destroyMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the hall tab as the monitor once the fix's list refresh (2 s after it) is past. */
    private MainActivity openHall() throws Exception {
        login("13800138006", "monitor123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The 100 ms beyond the 2 s delay is a margin. Polling the clock lets the delayed reload
        // fire before the hall tab is tapped, so it cannot overwrite a list a test is waiting on.
        long due = SystemClock.uptimeMillis() + 2100;
        waitFor(() -> SystemClock.uptimeMillis() > due);
        click(main, R.id.nav_item_task_hall);
        return main;
    }

    private static View page(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((TaskFragmentPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
    }

    private static List<Integer> shown(MainActivity main) {
        List<Integer> ids = new ArrayList<>();
        RecyclerView list = page(main).findViewById(R.id.recycler_view);
        // Ids come from the adapter's data, not from child views, so rows off screen still count
        // and the order is the adapter's.
        for (Task.TaskModel task : ((TaskAdapter) list.getAdapter()).getData()) {
            ids.add(task.getId());
        }
        return ids;
    }

    private static void expect(MainActivity main, Integer... ids) {
        List<Integer> want = Arrays.asList(ids);
        try {
            waitFor(() -> want.equals(shown(main)));
        } catch (AssertionError e) {
            assertEquals(want, shown(main));
        }
    }

    private static void clickTab(MainActivity main, int index) {
        // The tab layout's first child holds the tab views, and clicking one follows the same path
        // as a tap.
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
    }

    /** Taps the grid cell with this label. */
    private static void choose(View popup, int grid, String label) {
        RecyclerView list = popup.findViewById(grid);
        // Cells appear only once the grid is filled. A label with no matching cell fails with an
        // AssertionError rather than passing silently.
        waitFor(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (label.equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no cell " + label);
    }

    @Test
    public void typesAndTabsListTheRightTasksInTheirOrder() throws Exception {
        // 301 is a copy of 105 with its own id, price and position. The take-picture type lists
        // only 102 and 104, and the candid type brings the first list back.
        server.copyTask(105, "{\"id\":301,\"price\":30,\"latitude\":23.11,\"longitude\":113.32}");
        setLocation(23.1066, 113.3245);
        MainActivity main = openHall();
        expect(main, 103, 105, 301);
        click(main, R.id.btn_take_pictures);
        expect(main, 102, 104);
        click(main, R.id.btn_take_candid_picture);
        expect(main, 103, 105, 301);
        clickTab(main, 1);
        expect(main, 103, 301, 105);
        clickTab(main, 2);
        expect(main, 105, 103, 301);
    }

    @Test
    public void theFilterKeepsTasksWithinTheDistanceAndReward() throws Exception {
        // 301 fails only the reward filter, with a price of 30. 302 fails only the distance
        // filter: 0.0976 degrees of latitude north of the location is about 10.8 km, well past <3.
        server.copyTask(105, "{\"id\":301,\"price\":30}");
        server.copyTask(105, "{\"id\":302,\"latitude\":23.2}");
        setLocation(23.1024, 113.2727);
        MainActivity main = openHall();
        expect(main, 103, 105, 301, 302);
        click(main, R.id.iv_task_screening);
        // The popup is taken as the app's latest PopupWindow, so this lookup must follow the tap
        // that opens it.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        choose(popup, R.id.recycler_view_distance_range, "<3");
        choose(popup, R.id.recycler_view_reward_amount, ">200");
        popup.findViewById(R.id.btn_confirm).performClick();
        expect(main, 105);
    }

    @Test
    public void pullingDownReloadsTheList() throws Exception {
        MainActivity main = openHall();
        expect(main, 103, 105);
        // 301 is added after the first load, so only a reload can bring it into the list.
        server.copyTask(105, "{\"id\":301}");
        pullDown(page(main).findViewById(R.id.swipe_refresh_layout));
        expect(main, 103, 105, 301);
    }

    /**
     * Drags down across the list. Robolectric draws no frames, so the spinner's animation is
     * ended here as the frame after its last would end it.
     */
    private static void pullDown(ViewGroup swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. Moving from y 10 to 800 in 20 px steps (40 moves) drags
        // far enough for the up event to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 20; y <= 800; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 800, 0));
        // View.onAnimationEnd is protected, hence reflection. Ending the spinner's animation is
        // what lets the layout call its refresh listener.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i).getAnimation() != null) {
                end.invoke(swipe.getChildAt(i));
            }
        }
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Nine copies make 11 open tasks. The first page holds 10, so 309 can only arrive with the
        // next page.
        for (int id = 301; id <= 309; id++) {
            server.copyTask(105, "{\"id\":" + id + "}");
        }
        MainActivity main = openHall();
        expect(main, 103, 105, 301, 302, 303, 304, 305, 306, 307, 308);
        RecyclerView list = page(main).findViewById(R.id.recycler_view);
        // Reaching the last adapter position is what triggers the next page load.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        expect(main, 103, 105, 301, 302, 303, 304, 305, 306, 307, 308, 309);
    }
}
