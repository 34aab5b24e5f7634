/*
 * Tests the withdrawal screen: selecting settlement rows sums the amount, confirming with nothing
 * selected or no account shows a toast, and a submission opens WithdrawalOfActivity and finishes
 * the screen. Other tests cover a settlement withdrawn from a second screen meanwhile, choosing an
 * account through PaymentAccountActivity's result, and opening a settlement's tasks from its task
 * count. The tall screen qualifier lets every row be laid out, so findViewHolderForAdapterPosition
 * finds each one.
 */
package com.ralnerex.everyonewitnessed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.MyTaskParams;
import com.ralnerex.everyonewitnessed.common.TaskParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** A tall screen, so that every row is laid out. */
@Config(qualifiers = "h2000dp")
public class WithdrawalTest extends BackendTest {

    /** Opens the withdrawal screen and waits for its settlement rows above the usable-amount footer. */
    private WithdrawalActivity open(String usable) {
        WithdrawalActivity screen = start(WithdrawalActivity.class, null);
        // The usable-amount footer alone is one child, so more than one child means at least one
        // settlement row has been laid out as well.
        waitFor(() -> texts(list(screen)).contains("可提现 " + usable + "元") && list(screen).getChildCount() > 1);
        return screen;
    }

    private static RecyclerView list(Activity screen) {
        return screen.findViewById(R.id.rv_settlement);
    }

    private static View row(Activity screen, int position) {
        RecyclerView.ViewHolder holder = list(screen).findViewHolderForAdapterPosition(position);
        // A holder is null while its row is not laid out, so callers wait on null rather than
        // catching an exception.
        return holder == null ? null : holder.itemView;
    }

    /** Taps a settlement row once the list is laid out. */
    private static void tap(Activity screen, int position) {
        // The row is looked up again after the wait because the lambda does not keep it.
        waitFor(() -> row(screen, position) != null);
        row(screen, position).performClick();
    }

    /** Touches the middle of the view as a finger does, through the window. */
    private static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The middle of the view in window coordinates, since the events are dispatched from the
        // root view and travel down through every parent as a finger's would.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp and no meta state; together they make a tap, unlike
            // performClick, which skips the parents' touch handling.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
        // Runs the click handling the touch has posted to the main looper before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void confirm(Activity screen) {
        click(screen, R.id.btn_confirm_withdrawal);
    }

    @Test
    public void withdrawsTheChosenSettlementsAndOpensTheSubmittedScreen() throws Exception {
        login("13800138006", "monitor123");
        // The usable amount 81.50 is the sum of the two rows checked next, 45.00 and 36.50.
        WithdrawalActivity screen = open("81.50");
        assertEquals("中国工商银行：6222021234567890123", text(screen, R.id.tv_bank_name));
        assertTrue(texts(list(screen)).containsAll(Arrays.asList("2026-09-25", "45.00", "2026-11-25", "36.50")));
        confirm(screen);
        // With nothing selected the screen refuses to submit and only shows a toast.
        assertEquals("请选择可提现金额", latestToast());

        // Taps toggle selection: both rows give 45.00 + 36.50 = 81.50, and tapping the second
        // again leaves 45.00.
        tap(screen, 0);
        tap(screen, 1);
        assertEquals("81.50", text(screen, R.id.tv_withdrawal_amount));
        tap(screen, 1);
        assertEquals("45.00", text(screen, R.id.tv_withdrawal_amount));
        confirm(screen);
        waitForToast("提现申请已提交");
        Activity submitted = next(screen);
        assertTrue(submitted instanceof WithdrawalOfActivity);
        assertTrue(text(submitted, R.id.tv_commit_time).endsWith("提交"));
        // The withdrawal screen finishes once the submitted screen is started.
        assertTrue(screen.isFinishing());

        // After the 45.00 row is withdrawn, only 36.50 remains usable and that row is gone from
        // the list.
        WithdrawalActivity again = open("36.50");
        assertFalse(texts(list(again)).contains("45.00"));
    }

    @Test
    public void aSettlementWithdrawnMeanwhileIsRefused() throws Exception {
        login("13800138006", "monitor123");
        WithdrawalActivity first = open("81.50");
        // Both screens load the same settlements before either one submits.
        WithdrawalActivity second = open("81.50");
        tap(first, 0);
        confirm(first);
        waitForToast("提现申请已提交");
        assertEquals(WithdrawalOfActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        tap(second, 0);
        confirm(second);
        // The server refuses the settlement already withdrawn by the first screen and names its
        // id, 3; the second screen stays open and starts nothing.
        waitForToast("结算单不存在或已提现：3");
        assertFalse(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void anotherAccountIsPickedFromThePaymentAccounts() throws Exception {
        login("13900139006", "monitor456");
        WithdrawalActivity screen = open("66.00");
        // For this account the row is selected by touching its checkbox, which gives the whole
        // usable 66.00.
        touch(row(screen, 0).findViewById(R.id.cb_select));
        assertEquals("66.00", text(screen, R.id.tv_withdrawal_amount));
        confirm(screen);
        // This account starts without a withdrawal account chosen, so confirm only shows a toast.
        assertEquals("请选择提现账户", latestToast());

        click(screen, R.id.ll_add_bank_card);
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        // The account chooser is built from the very intent the screen sent, so it sees the same
        // extras a real start would give it.
        Activity accounts = Robolectric.buildActivity(PaymentAccountActivity.class, asked.intent).setup().get();
        click(accounts, R.id.ll_add_bank_card);
        Intent addCard = shadowOf(accounts).getNextStartedActivity();
        assertEquals(BankCardBindingActivity.class.getName(), addCard.getComponent().getClassName());
        // The "from" extra tells the card binding screen it was opened for a withdrawal.
        assertEquals("withdrawalAddBankCard", addCard.getStringExtra("from"));

        RecyclerView choices = accounts.findViewById(R.id.rv_payment_account);
        waitFor(() -> choices.getChildCount() > 0);
        assertEquals(Arrays.asList("第三方账户", "微信账号：chen_jc"), texts(choices));
        // Choosing the second entry sets the result and finishes the chooser.
        choices.getChildAt(1).performClick();
        assertTrue(accounts.isFinishing());
        // The chooser's result is handed back to the withdrawal screen by hand, since these
        // activities were built separately and no result is delivered between them automatically.
        shadowOf(screen).receiveResult(asked.intent, shadowOf(accounts).getResultCode(),
                shadowOf(accounts).getResultIntent());
        // The chosen account is labelled 微信： here, not 微信账号： as in the list.
        assertEquals("微信：chen_jc", text(screen, R.id.tv_bank_name));

        confirm(screen);
        waitForToast("提现申请已提交");
        assertTrue(next(screen) instanceof WithdrawalOfActivity);
    }

    @Test
    public void theTaskCountOpensTheSettlementsTasks() throws Exception {
        // The main screen's task page has set these by the time its personal tab opens withdrawal.
        MyTaskParams.update(TaskParams.create());
        login("13800138006", "monitor123");
        WithdrawalActivity screen = open("81.50");
        // Tapping the task count of row 0 opens the tasks of that settlement.
        row(screen, 0).findViewById(R.id.tv_task_count).performClick();
        Activity tasks = next(screen);
        assertTrue(tasks instanceof TaskSettlementActivity);
        View root = tasks.findViewById(R.id.main_container);
        // Only the shooting dates of settlement 3 appear; the other settlement's dates must not.
        waitFor(() -> texts(root).contains("拍摄日期：2026-09-02~2026-09-04"));
        assertFalse(texts(root).contains("拍摄日期：2026-11-10~2026-11-11"));
        // The log holds the exact line for the settlement 3 request.
        assertTrue(server.log().contains("GET /api/settlement/3 -> 1 ok"));
    }
}
