/*
 * Drives the task distribution dialog against the test backend, then logs in as the receiver to
 * confirm the task reached their list. dialogListing and choose both act on the most recent
 * dialog, so they must run after the button that opens it. dialogListing waits for the list to
 * fill before asserting, and choose taps a row and then the confirm button. The row helpers come
 * from TaskReviewTest and read whichever list MainActivity's pager shows. A third test checks that
 * the type buttons on a monitor's page change both the list and the count on the rejected tab.
 */
package com.ralnerex.everyonewitnessed.fragment;

import static com.ralnerex.everyonewitnessed.fragment.TaskReviewTest.list;
import static com.ralnerex.everyonewitnessed.fragment.TaskReviewTest.rows;
import static com.ralnerex.everyonewitnessed.fragment.TaskReviewTest.selectTab;
import static com.ralnerex.everyonewitnessed.fragment.TaskReviewTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.activity.MessageNoticeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The supervisor hands a task to a monitor or another supervisor through TaskDistributionView. */
@Config(qualifiers = "h2000dp")
public class TaskDistributionTest extends BackendTest {

    /** Waits for the open distribution dialog to list these people and returns it. */
    private static Dialog dialogListing(String... people) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recycler_view_task_distribution);
        // The wait ends only when the first text equals people[0], so the first argument must be
        // the list's first entry. On the second tab this also waits out the rows left over from
        // the first tab. The other strings are only required somewhere in the list's texts, not in
        // a given row, and an empty people array would throw here.
        waitFor(() -> texts(list).size() > 0 && texts(list).get(0).equals(people[0]));
        for (String person : people) {
            assertTrue(person, texts(list).contains(person));
        }
        return dialog;
    }

    private static void choose(Dialog dialog, int row) {
        RecyclerView list = dialog.findViewById(R.id.recycler_view_task_distribution);
        // row is a child index, so it reaches only rows that are laid out; the h2000dp qualifier
        // gives a screen tall enough for these short lists.
        list.getChildAt(row).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void aListRowsTaskGoesToTheChosenMonitor() throws Exception {
        login("13800138005", "super123");
        MainActivity main = start(MainActivity.class, null);
        waitForRows(main, "中信广场", "珠江新城地铁站");
        assertTrue(rows(main).get(0).contains("执行人：张监测"));
        list(main).getChildAt(1).findViewById(R.id.btn_operate2).performClick();
        Dialog dialog = dialogListing("张监测(13800138006)", "中国-广东省-广州市-天河区",
                "陈监测(13900139006)", "中国-广东省-广州市-海珠区");

        // With no row selected, the confirm is refused on the device: a toast appears and the
        // dialog stays open.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择监测主管或监测员", latestToast());
        assertTrue(dialog.isShowing());
        choose(dialog, 1);
        waitForToast("分发成功");
        assertTrue(!dialog.isShowing());
        // The list reloads after the distribution, and the second row must now name the new
        // executor.
        waitFor(() -> rows(main).size() == 2 && rows(main).get(1).contains("执行人：陈监测"));

        // Logged in as the receiving monitor, the distributed task joins their list as its first
        // row.
        login("13900139006", "monitor456");
        MainActivity monitor = start(MainActivity.class, null);
        waitForRows(monitor, "珠江新城地铁站", "东山口");
    }

    @Test
    public void aTaskWaitingForDistributionGoesFromItsDetailsToAnotherSupervisor() throws Exception {
        login("13900139005", "super456");
        Activity messages = start(MessageNoticeActivity.class, null);
        RecyclerView notices = messages.findViewById(R.id.recycler_view);
        // This supervisor has exactly one notice. Tapping it requests the details activity, which
        // next can only pick up once that request exists.
        waitFor(() -> notices.getChildCount() == 1);
        notices.getChildAt(0).performClick();
        waitFor(() -> shadowOf(messages).peekNextStartedActivity() != null);
        Activity details = next(messages);
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_distribute_task).getVisibility());
        click(details, R.id.btn_distribute_task);
        Dialog dialog = dialogListing("张监测(13800138006)");
        ((RecyclerView) dialog.findViewById(R.id.recycler_view_task_distribution)).getChildAt(0).performClick();
        ((TabLayout) dialog.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Before the supervisors arrive, the monitor chosen on the first tab can't be sent as one.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择监测主管或监测员", latestToast());
        dialog = dialogListing("王主管(13800138005)");
        // A single text means the supervisor tab holds exactly one row.
        assertEquals(1, texts(dialog.findViewById(R.id.recycler_view_task_distribution)).size());
        choose(dialog, 0);
        waitForToast("分发成功");

        // The receiving supervisor's list gains the task as its third row.
        login("13800138005", "super123");
        MainActivity main = start(MainActivity.class, null);
        waitForRows(main, "中信广场", "珠江新城地铁站", "北京路步行街");
    }

    @Test
    public void theTypeButtonsFilterTheListAndTheRejectedBadge() throws Exception {
        login("13800138006", "monitor123");
        MainActivity main = start(MainActivity.class, null);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        waitForRows(main, "中信广场", "天河城");
        // With the default type, the rejected tab shows its count in brackets. The grab-order type
        // shows the bare title, and going back to assigned tasks on tab 1 brings the count back.
        waitFor(() -> "被驳回(1)".equals(String.valueOf(tabs.getTabAt(3).getText())));
        click(main, R.id.btn_task_assigned_to_me);
        waitForRows(main, "中信广场");
        click(main, R.id.btn_task_grab_the_order);
        waitForRows(main, "天河城");
        waitFor(() -> "被驳回".equals(String.valueOf(tabs.getTabAt(3).getText())));
        click(main, R.id.btn_task_take_picture);
        selectTab(main, 1);
        waitForRows(main, "北京路步行街");
        click(main, R.id.btn_task_assigned_to_me);
        waitForRows(main, "中华广场");
        waitFor(() -> "被驳回(1)".equals(String.valueOf(tabs.getTabAt(3).getText())));
    }
}
