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
import com.ralnerex.everyonewitnessed.entity.Task;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class MessageNoticeTest extends BackendTest {

    private static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        return ((MessageNoticeAdapter) list.getAdapter()).getData().size();
    }

    @Test
    public void theTabsPageAndRefresh() throws Exception {
        login("13900139006", "monitor456");
        Activity notice = start(MessageNoticeActivity.class, null);
        waitFor(() -> rows(notice) == 1);
        assertTrue(texts(notice.findViewById(R.id.recycler_view)).get(0).contains("GZ-0108"));

        ((TabLayout) notice.findViewById(R.id.tab_layout)).getTabAt(1).select();
        waitFor(() -> rows(notice) == 10);
        RecyclerView list = notice.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> rows(notice) == 11);
        assertTrue(server.log().toString().contains("status=1&page=2&pageSize=10"));

        list.scrollToPosition(0);
        SwipeRefreshLayout swipe = notice.findViewById(R.id.swipe_refresh_layout);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        pull.onRefresh();
        waitFor(() -> rows(notice) == 10 && !swipe.isRefreshing());
    }

    @Test
    public void tappingAMessageMarksItReadOpensItsTaskAndUpdatesTheBadge() throws Exception {
        login("13800138006", "monitor123");
        Activity main = personalCentre();
        waitFor(() -> "2".equals(text(main, R.id.tvMessageCount)));
        click(main, R.id.ll_message_notice);
        Activity notice = next(main);
        waitFor(() -> rows(notice) == 2);

        RecyclerView list = notice.findViewById(R.id.recycler_view);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> shadowOf(notice).peekNextStartedActivity() != null && rows(notice) == 1);
        Intent task = shadowOf(notice).getNextStartedActivity();
        assertEquals(MyTaskDetailsActivity.class.getName(), task.getComponent().getClassName());
        assertEquals(206, ((Task.TaskModel) task.getSerializableExtra("taskDetails")).getId());
        assertTrue(server.log().toString().contains("POST /api/user/message/status -> 1"));
        waitFor(() -> "1".equals(text(main, R.id.tvMessageCount)));
    }
}
