/*
 * Logs in through the real login screen with each role's seeded account and checks what
 * MainActivity then shows: whether the task hall tab is there, which role page sits inside the
 * my-task tab, the status tab titles, and the task ids on the current page. Further tests leave a
 * tab and reopen it, reselect the personal tab, deliver a location fix while the screen is
 * stopped, and press back twice. The controller built in logIn is kept so that the screen is
 * paused, stopped and destroyed afterward.
 */
package com.ralnerex.everyonewitnessed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnerex.everyonewitnessed.activity.LoginActivity;
import com.ralnerex.everyonewitnessed.activity.MyTaskDetailsActivity;
import com.ralnerex.everyonewitnessed.adapter.TaskAdapter;
import com.ralnerex.everyonewitnessed.adapter.TaskFragmentPagerAdapter;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.fragment.MyTaskFragment;
import com.ralnerex.everyonewitnessed.fragment.TaskDistributionFragment;
import com.ralnerex.everyonewitnessed.fragment.TaskMonitoringFragment;
import com.ralnerex.everyonewitnessed.fragment.TaskReviewFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends BackendTest {

    private ActivityController<MainActivity> controller;

    @After
    public void destroyMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Logs in through the login screen and starts the main screen it asks for. */
    private MainActivity logIn(String mobile, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_username, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // Waits until the login request has come back and the screen has asked for its next
        // activity; peek leaves the intent queued so that the next line can take it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        return controller.get();
    }

    /** The role's page inside the my-task tab. */
    private static Fragment rolePage(MainActivity main) {
        // Returns the first child fragment of the first MyTaskFragment found, or null when that
        // tab's fragment has not been added.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyTaskFragment) {
                return f.getChildFragmentManager().getFragments().get(0);
            }
        }
        return null;
    }

    /** Ids of the tasks in the list the pager shows. */
    private static List<Integer> shown(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Ids are read from the adapter's data rather than from the rows on screen, so they count
        // before the RecyclerView lays anything out.
        View page = ((TaskFragmentPagerAdapter) pager.getAdapter()).getCurrentFragment().getView();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        List<Integer> ids = new ArrayList<>();
        for (Task.TaskModel task : ((TaskAdapter) list.getAdapter()).getData()) {
            ids.add(task.getId());
        }
        return ids;
    }

    private static void expectTabs(MainActivity main, String... titles) {
        List<String> want = Arrays.asList(titles);
        // Tab titles are compared as visible texts, so count suffixes such as the one in brackets
        // must match exactly and hidden tabs drop out.
        waitFor(() -> want.equals(texts(main.findViewById(R.id.tab_layout))));
    }

    @Test
    public void theReviewerHasNoHallAndAReviewPage() {
        MainActivity main = logIn("13800138004", "review123");
        assertEquals(View.GONE, main.findViewById(R.id.nav_item_task_hall).getVisibility());
        assertTrue(rolePage(main) instanceof TaskReviewFragment);
        expectTabs(main, "待审核", "审核通过", "被驳回(2)");
        waitFor(() -> shown(main).equals(Arrays.asList(204, 214)));
    }

    @Test
    public void theSupervisorGetsTheDistributionPage() {
        MainActivity main = logIn("13800138005", "super123");
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_item_task_hall).getVisibility());
        assertTrue(rolePage(main) instanceof TaskDistributionFragment);
        expectTabs(main, "待执行", "执行中", "已上传", "被驳回(1)", "审核通过", "已完成", "已放弃", "已过期");
        for (int id : new int[]{R.id.btn_task_all, R.id.btn_task_assigned_to_me,
                R.id.btn_task_grab_the_order, R.id.btn_task_take_picture}) {
            assertTrue(main.findViewById(id).isShown());
        }
        // Of the four filter buttons, the first one starts out selected.
        assertTrue(main.findViewById(R.id.btn_task_all).isSelected());
        waitFor(() -> shown(main).equals(Arrays.asList(201, 202)));
    }

    @Test
    public void theMonitorGetsTheMonitoringPage() {
        MainActivity main = logIn("13800138006", "monitor123");
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_item_task_hall).getVisibility());
        assertTrue(rolePage(main) instanceof TaskMonitoringFragment);
        expectTabs(main, "待执行", "执行中", "已上传", "被驳回(1)", "审核通过", "已完成", "已放弃", "已过期");
        waitFor(() -> shown(main).equals(Arrays.asList(201, 210)));
    }

    @Test
    public void aTabLeftAndOpenedAgainKeepsItsListAndFigures() {
        MainActivity main = logIn("13800138005", "super123");
        waitFor(() -> shown(main).equals(Arrays.asList(201, 202)));
        click(main, R.id.nav_item_personal_center);
        // findViewById returns null until the personal page's view is in the hierarchy, so this
        // waits for that fragment to be created.
        waitFor(() -> main.findViewById(R.id.ll_amount_info) != null);
        click(main, R.id.nav_item_my_task);
        expectTabs(main, "待执行", "执行中", "已上传", "被驳回(1)", "审核通过", "已完成", "已放弃", "已过期");
        waitFor(() -> shown(main).equals(Arrays.asList(201, 202)));
        RecyclerView list = ((TaskFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager))
                .getAdapter()).getCurrentFragment().getView().findViewById(R.id.recycler_view);
        // The first row has to be laid out before it can be clicked; clicking it should request
        // the task details screen.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(MyTaskDetailsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.nav_item_personal_center);
        waitFor(() -> texts(main.findViewById(R.id.ll_amount_info)).contains("账户余额(元)：88.00"));
    }

    @Test
    public void reselectingThePersonalTabRefreshesTheAmounts() {
        MainActivity main = logIn("13800138005", "super123");
        click(main, R.id.nav_item_personal_center);
        waitFor(() -> main.findViewById(R.id.ll_amount_info) != null
                && texts(main.findViewById(R.id.ll_amount_info)).containsAll(Arrays.asList(
                "账户余额(元)：88.00", "已提现(元)：0.00", "可提现(元)：88.00", "提现中(元)：0.00")));
        assertTrue(texts(main.findViewById(R.id.rl_personal_information)).contains("监测主管"));
        // The server's request count is taken before the second click, so the wait passes only
        // once reselecting the tab sends at least one new amount request.
        long before = amountRequests();
        click(main, R.id.nav_item_personal_center);
        waitFor(() -> amountRequests() > before);
    }

    private static long amountRequests() {
        // Each log line starts with the method and the path, so this prefix counts every amount
        // request whatever follows it.
        return server.log().stream().filter(l -> l.startsWith("GET /api/user/amount")).count();
    }

    @Test
    public void leftBeforeAFixTheMainScreenTakesNoneUntilItIsBack() {
        // Clears the shared latitude, so a value left by another test cannot satisfy the checks
        // below.
        Location.latitude = 0;
        logIn("13800138006", "monitor123");
        // A condition that is always true makes waitFor idle the main looper for a single 50 ms
        // round, letting pending work run.
        waitFor(() -> true);
        // The screen is stopped before the fix is planted and the service started, so any result
        // that arrives now must leave Location.latitude at 0.
        controller.pause().stop();
        setLocation(23.1449, 113.3262);
        ((EwApplication) app).locationService.start();
        waitFor(() -> true);
        assertEquals(0, Location.latitude, 0);
        // After the screen is started and resumed again, it takes the fix, and the latitude
        // becomes the value planted above.
        controller.start().resume();
        waitFor(() -> Location.latitude == 23.1449);
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = logIn("13800138006", "monitor123");
        // The first press only shows the toast. No looper time passes before the second press, so
        // it falls well inside the two seconds and finishes the screen.
        main.onBackPressed();
        assertEquals("再按一次离开", latestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
