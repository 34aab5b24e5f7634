/*
 * Tests the personal tab of the main screen for a monitor and a reviewer: name, role, the
 * monitor's amounts and the unread badge. openPersonalCenter logs in, builds the main screen,
 * switches to the personal tab and waits until the message request appears in the server log. The
 * controller is kept so the @After method can tear the screen down.
 */
package com.ralnerex.everyonewitnessed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class PersonalCenterTest extends BackendTest {

    private ActivityController<MainActivity> controller;

    @After
    public void destroyMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Logs in and opens the personal tab; waits until the unread count has arrived. */
    private MainActivity openPersonalCenter(String mobile, String password) throws Exception {
        login(mobile, password);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main, R.id.nav_item_personal_center);
        // Waits on the server log rather than the views, so the message request has been sent
        // before any check runs.
        waitFor(() -> server.log().stream().anyMatch(l -> l.startsWith("GET /api/user/message")));
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theMonitorSeesNameRoleAmountsAndUnreadCount() throws Exception {
        MainActivity main = openPersonalCenter("13800138006", "monitor123");
        assertEquals("张监测", text(main, R.id.tv_user_name));
        assertEquals("监测员", text(main, R.id.tv_role));
        // The amounts arrive by their own request, so they are polled for; these four labels show
        // a balance of 93.50, 80.00 withdrawn, 81.50 usable and 12.00 pending.
        waitFor(() -> texts(main.findViewById(R.id.ll_amount_info)).containsAll(Arrays.asList(
                "账户余额(元)：93.50", "已提现(元)：80.00", "可提现(元)：81.50", "提现中(元)：12.00")));
        View badge = main.findViewById(R.id.tvMessageCount);
        // The badge becomes visible only once the count has arrived, and then shows 2.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", text(main, R.id.tvMessageCount));
    }

    @Test
    public void theReviewerHasNoAmounts() throws Exception {
        MainActivity main = openPersonalCenter("13800138004", "review123");
        assertEquals("审核员", text(main, R.id.tv_role));
        // A reviewer's amount block is hidden and, as the log check below shows, the amount
        // request is never sent.
        assertEquals(View.GONE, main.findViewById(R.id.ll_amount_info).getVisibility());
        waitFor(() -> main.findViewById(R.id.tvMessageCount).getVisibility() == View.VISIBLE);
        assertTrue(server.log().stream().noneMatch(l -> l.startsWith("GET /api/user/amount")));
    }
}
