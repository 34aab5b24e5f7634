/*
 * Drives the message notice screen against the test server and checks its tabs, paging, pull to
 * refresh, marking a message read and the unread badge. Loads finish asynchronously, so each step
 * polls with waitFor on the adapter's row count and then checks the server's request log for the
 * query the screen sent. Counts is registered on the default EventBus to collect every
 * MessageCountEvent value the screen posts, in arrival order.
 */
package com.ralnerex.everyonewitnessed.activity;

import static com.ralnerex.everyonewitnessed.activity.AccountScreensTest.personalCentre;
import static com.ralnerex.everyonewitnessed.activity.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.MessageNoticeAdapter;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.Message;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.event.MessageCountEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MessageNoticeTest extends BackendTest {

    /** The unread counts the screen posts. */
    public static class Counts {
        /**
         * One entry per event received, in arrival order, so a test can compare the whole sequence
         * as a string such as "[11]".
         */
        final List<Integer> seen = new ArrayList<>();

        /**
         * EventBus finds this handler by the annotation, so it must stay public and take exactly
         * the event type it listens for.
         */
        @Subscribe
        public void onCount(MessageCountEvent event) {
            seen.add(event.count);
        }
    }

    /**
     * Counts the adapter's data list, not the laid-out children, so rows scrolled off screen are
     * counted too; the cast holds only while the list uses a MessageNoticeAdapter.
     */
    private static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        return ((MessageNoticeAdapter) list.getAdapter()).getData().size();
    }

    @Test
    public void theTabsPageAndRefresh() throws Exception {
        login("13900139006", "monitor456");
        Activity notice = start(MessageNoticeActivity.class, null);
        // This account's first tab holds one message, whose row text names GZ-0108.
        waitFor(() -> rows(notice) == 1);
        assertTrue(texts(notice.findViewById(R.id.recycler_view)).get(0).contains("GZ-0108"));

        ((TabLayout) notice.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> rows(notice) == 10);
        RecyclerView list = notice.findViewById(R.id.recycler_view);
        // Scrolling to the last row asks for the next page: the count goes from 10 to 11 and the
        // log shows the page=2 query with status=1 and pageSize=10.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> rows(notice) == 11);
        assertTrue(server.log().toString().contains("status=1&page=2&pageSize=10"));

        list.scrollToPosition(0);
        SwipeRefreshLayout swipe = notice.findViewById(R.id.swipe_refresh_layout);
        // SwipeRefreshLayout keeps its refresh listener in a private field with no getter, so
        // reflection reads it; calling onRefresh directly stands in for a pull gesture without
        // touch events.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        pull.onRefresh();
        // A refresh reloads from the first page, so the list falls back from 11 to 10 rows and the
        // spinner must have stopped.
        waitFor(() -> rows(notice) == 10 && !swipe.isRefreshing());
    }

    @Test
    public void tappingAMessageMarksItReadOpensItsTaskAndUpdatesTheBadge() throws Exception {
        login("13800138006", "monitor123");
        Activity main = personalCentre();
        // The personal centre's badge must show two unread messages before the notice screen is
        // opened, so the drop to one below is measurable.
        waitFor(() -> "2".equals(text(main, R.id.tvMessageCount)));
        click(main, R.id.ll_message_notice);
        Activity notice = next(main);
        waitFor(() -> rows(notice) == 2);

        RecyclerView list = notice.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Waits for both effects of one tap, the started task screen and the row leaving the list
        // (2 to 1), since they need not arrive together.
        waitFor(() -> shadowOf(notice).peekNextStartedActivity() != null && rows(notice) == 1);
        Intent task = shadowOf(notice).getNextStartedActivity();
        assertEquals(MyTaskDetailsActivity.class.getName(), task.getComponent().getClassName());
        // The message belongs to task 206, which the intent carries as a serialized TaskModel
        // under "taskDetails".
        assertEquals(206, ((Task.TaskModel) task.getSerializableExtra("taskDetails")).getId());
        // The log must show that the screen posted a status change for the tapped message.
        assertTrue(server.log().toString().contains("POST /api/user/message/status -> 1"));
        // The main screen's badge updates from 2 to 1 without that screen being reopened.
        waitFor(() -> "1".equals(text(main, R.id.tvMessageCount)));
    }

    @Test
    public void readingOnTheUnreadTabStillPagesThroughEveryUnreadMessageAndCountsThem() throws Exception {
        login("13900139006", "monitor456");
        // Eleven ids are set to status 2 straight through HTTP before the screen opens, so the
        // unread tab starts with eleven messages, one more than a page.
        for (int id : new int[]{7, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24}) {
            HttpURLConnection unread = (HttpURLConnection) new URL(server.url() + "/api/user/message/status").openConnection();
            // The request carries the logged-in account's token, so the change applies to that
            // account's messages.
            unread.setRequestProperty("auth-token", UserCache.token(app));
            // setDoOutput turns the connection into a POST whose body is the form written next.
            unread.setDoOutput(true);
            unread.getOutputStream().write(("id=" + id + "&status=2").getBytes("UTF-8"));
            // Reading the response code sends the request and makes each update finish before the
            // next one starts.
            assertEquals(200, unread.getResponseCode());
        }
        Counts counts = new Counts();
        // Registered before the screen starts so no count posted during its first load is missed.
        EventBus.getDefault().register(counts);
        Activity notice = start(MessageNoticeActivity.class, null);
        // The first page shows ten of the eleven unread messages.
        waitFor(() -> rows(notice) == 10);
        RecyclerView list = notice.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Reading a message on the unread tab removes its row: 10 become 9.
        waitFor(() -> rows(notice) == 9);
        // By this point exactly one count has been posted, and it is 11.
        assertEquals("[11]", counts.seen.toString());

        // With nine rows the first scroll to the end brings the list to ten, and a second scroll
        // to eleven, so paging continues after the removal.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> rows(notice) == 10);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> rows(notice) == 11);
        List<Integer> ids = new ArrayList<>();
        for (Message.MessageModel message : ((MessageNoticeAdapter) list.getAdapter()).getData()) {
            ids.add(message.getId());
        }
        // All eleven ids posted above appear, each once: 7 first and the rest from 24 down to 15,
        // so no message was skipped or repeated.
        assertEquals("[7, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15]", ids.toString());
    }
}
