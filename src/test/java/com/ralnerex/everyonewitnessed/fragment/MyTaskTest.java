/*
 * Tests the monitor's task lists on the main screen's my-task page: each status tab shows its own
 * task ids, and the rejected tab's title shows a count that follows the selected task type. The
 * activity controller is kept in a field so the @After method can tear down the main screen after
 * each test. shown reads ids from the current page fragment's adapter data.
 */
package com.ralnerex.everyonewitnessed.fragment;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.TaskAdapter;
import com.ralnerex.everyonewitnessed.adapter.TaskFragmentPagerAdapter;
import com.ralnerex.everyonewitnessed.entity.Task;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The monitor's task lists (TaskMonitoringFragment), opened on the my-task tab. */
public class MyTaskTest extends BackendTest {

    /**
     * Set by open and used by destroyMain; null if a test fails before opening.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void destroyMain() {
        if (controller != null) {
            // Pause, stop and destroy run in lifecycle order, so the screen is torn down as the
            // system would do it.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity open() throws Exception {
        login("13800138006", "monitor123");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static List<Integer> shown(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Only the current page's fragment is read, so the ids follow the selected tab.
        RecyclerView list = ((TaskFragmentPagerAdapter) pager.getAdapter()).getCurrentFragment()
                .getView().findViewById(R.id.recycler_view);
        List<Integer> ids = new ArrayList<>();
        for (Task.TaskModel task : ((TaskAdapter) list.getAdapter()).getData()) {
            ids.add(task.getId());
        }
        return ids;
    }

    private static void expect(MainActivity main, Integer... ids) {
        List<Integer> want = Arrays.asList(ids);
        try {
            // On timeout waitFor throws an AssertionError; assertEquals then reports the expected
            // and shown ids instead.
            waitFor(() -> want.equals(shown(main)));
        } catch (AssertionError e) {
            assertEquals(want, shown(main));
        }
    }

    private static TabLayout.Tab clickTab(MainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        return tabs.getTabAt(index);
    }

    @Test
    public void aStatusTabShowsTheTasksInThatStatus() throws Exception {
        MainActivity main = open();
        // The first tab shows 201 and 210, the second 203 and 216.
        expect(main, 201, 210);
        clickTab(main, 1);
        expect(main, 203, 216);
    }

    @Test
    public void theRejectedTabShowsTheCountOfTheSelectedType() throws Exception {
        MainActivity main = open();
        // The fourth tab holds the rejected tasks.
        TabLayout.Tab rejected = clickTab(main, 3);
        expect(main, 206);
        waitFor(() -> "被驳回(1)".equals(String.valueOf(rejected.getText())));
        // For the take-picture type nothing is rejected, and the title drops the count entirely
        // rather than showing (0).
        click(main, R.id.btn_task_take_picture);
        expect(main);
        waitFor(() -> "被驳回".equals(String.valueOf(rejected.getText())));
        // Switching back to tasks assigned to me brings back task 206 and the count of one.
        click(main, R.id.btn_task_assigned_to_me);
        expect(main, 206);
        waitFor(() -> "被驳回(1)".equals(String.valueOf(rejected.getText())));
    }
}
