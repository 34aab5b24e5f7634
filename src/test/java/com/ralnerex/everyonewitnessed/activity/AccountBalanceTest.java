/*
 * Logs in over HTTP with a seeded account, opens AccountBalanceActivity, and checks the balance
 * text and where its two buttons lead. One account's balance leads on to the bills screen and the
 * withdrawal screen; the other account's zero balance gets a toast and starts nothing.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;

import org.junit.Test;

import java.util.concurrent.ThreadPoolExecutor;

public class AccountBalanceTest extends BackendTest {

    private static String amount(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_amount)).getText().toString();
    }

    private static String nextScreen(Activity screen) {
        // Takes the next started intent off the queue, so each check sees only what its own click
        // started; it throws when nothing was started, because the intent is null.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void showsTheBalanceAndOpensTheBillsAndTheWithdrawal() throws Exception {
        login("13800138006", "monitor123");
        AccountBalanceActivity screen = start(AccountBalanceActivity.class, null);
        waitFor(() -> "93.50".equals(amount(screen)));
        click(screen, R.id.tv_tb_right);
        assertEquals(BillManagementActivity.class.getName(), nextScreen(screen));
        click(screen, R.id.ll_balance_withdrawal);
        assertEquals(WithdrawalActivity.class.getName(), nextScreen(screen));
    }

    @Test
    public void aZeroBalanceIsNotWithdrawn() throws Exception {
        login("13900139005", "super456");
        AccountBalanceActivity screen = start(AccountBalanceActivity.class, null);
        // Until the balance has come in, the screen cannot tell it from 0.
        waitFor(() -> server.log().stream().anyMatch(line -> line.startsWith("GET /api/user/amount -> 1"))
                && ((ThreadPoolExecutor) OkGo.getInstance().getExecutor()).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.00", amount(screen));
        click(screen, R.id.ll_balance_withdrawal);
        // A refused withdrawal shows up as this toast and as no started activity at all.
        assertEquals("余额不足", latestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
