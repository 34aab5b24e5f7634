/*
 * Checks the map screen opened from the main screen's map button, first with no location fix and
 * then with one on both the my-task page and the task hall page. Markers are read back from the
 * map view's children, whose tags hold Marker objects; a marker without extra info is the current
 * position, the rest carry a TaskModel. Tapping a marker child must start the details screen
 * matching the page the map came from.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.baidu.mapapi.map.Marker;
import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.entity.Task;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NearTaskTest extends BackendTest {

    /** The task ids of the map's markers; 0 for the one of the current position. */
    private static List<Integer> markers(Activity near) {
        // Relies on every child of map_view carrying a Marker as its tag; the list order matches
        // the child order, which tap depends on.
        ViewGroup map = near.findViewById(R.id.map_view);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            Bundle extra = ((Marker) map.getChildAt(i).getTag()).getExtraInfo();
            // A marker with no extra info is recorded as 0, others as the id of the TaskModel
            // stored under "taskDetails".
            ids.add(extra == null ? 0 : ((Task.TaskModel) extra.getSerializable("taskDetails")).getId());
        }
        return ids;
    }

    private static Intent tap(Activity near, int taskId) {
        ViewGroup map = near.findViewById(R.id.map_view);
        // indexOf turns the task id into the child position, since markers lists children in
        // order.
        map.getChildAt(markers(near).indexOf(taskId)).performClick();
        return shadowOf(near).getNextStartedActivity();
    }

    @Test
    public void withoutAFixItSaysSoAndAsksForNothing() throws Exception {
        login("13800138006", "monitor123");
        // Latitude and longitude of zero count as no fix here, so the screen reports failure and
        // must not ask for tasks.
        Location.latitude = 0;
        Location.longitude = 0;
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.iv_map_mode);
        Activity near = next(main);
        assertEquals("获取当前位置失败", latestToast());
        // Idling the main looper runs everything already posted, so the empty marker list and the
        // absent pageSize=500 request are final results, not work still pending.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[]", markers(near).toString());
        assertTrue(server.log().stream().noneMatch(line -> line.contains("pageSize=500")));
    }

    @Test
    public void placesAMarkerPerTaskAndATapOpensItsDetails() throws Exception {
        login("13800138006", "monitor123");
        setLocation(23.1300, 113.3300);
        MainActivity main = start(MainActivity.class, null);
        // Waits until the location set through setLocation has reached the shared Location fields
        // before the map is opened.
        waitFor(() -> Location.latitude == 23.1300);
        click(main, R.id.iv_map_mode);
        Activity mine = next(main);
        waitFor(() -> markers(mine).size() == 3);
        // The position marker comes first, then my tasks 201 and 210.
        assertEquals("[0, 201, 210]", markers(mine).toString());
        Intent details = tap(mine, 201);
        assertEquals(MyTaskDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(201, ((Task.TaskModel) details.getSerializableExtra("taskDetails")).getId());

        click(main, R.id.nav_item_task_hall);
        // Waiting for the hall page's take-pictures button makes sure that page is showing before
        // the map button is pressed again.
        waitFor(() -> main.findViewById(R.id.btn_take_pictures) != null);
        click(main, R.id.iv_map_mode);
        Activity hall = next(main);
        waitFor(() -> markers(hall).size() == 3);
        // From the hall the map shows hall tasks 103 and 105 instead.
        assertEquals("[0, 103, 105]", markers(hall).toString());
        // A hall task opens TaskHallDetailsActivity rather than the my-task details screen.
        assertEquals(TaskHallDetailsActivity.class.getName(), tap(hall, 105).getComponent().getClassName());
    }
}
