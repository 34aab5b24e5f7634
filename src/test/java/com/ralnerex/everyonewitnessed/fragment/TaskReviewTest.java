/*
 * Checks the reviewer's role page and supplies static helpers that other role tests import: page,
 * list, rows, waitForRows and selectTab read whichever list MainActivity's pager currently shows.
 * Each test opens the first waiting task and checks that its review panel is visible. It then
 * approves or rejects the task and, once the details activity finishes, follows it into the tab it
 * moved to. page finds the current fragment by the tag the pager adapter gives it, searching
 * nested fragment managers as well.
 */
package com.ralnerex.everyonewitnessed.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The reviewer's page: the three lists and the review panel of a waiting task's details. */
@Config(qualifiers = "h2000dp")
public class TaskReviewTest extends BackendTest {

    /** The page the role page's pager shows. */
    public static View page(Activity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The support FragmentPagerAdapter tags each page with "android:switcher:" followed by the
        // pager id and the position, so position 1 gives "android:switcher:<id>:1".
        Fragment page = find(((FragmentActivity) main).getSupportFragmentManager(),
                "android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
        // Null until the page fragment exists; rows turns that into an empty list so waits keep
        // polling.
        return page == null ? null : page.getView();
    }

    public static RecyclerView list(Activity main) {
        return page(main).findViewById(R.id.recycler_view);
    }

    /** The row texts of the list the pager shows, each row joined by spaces. */
    public static List<String> rows(Activity main) {
        List<String> rows = new ArrayList<>();
        if (page(main) == null) {
            return rows;
        }
        RecyclerView list = list(main);
        // Only laid-out children are read, which is why these tests ask for the tall h2000dp
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    private static Fragment find(FragmentManager manager, String tag) {
        for (Fragment fragment : manager.getFragments()) {
            // Searches depth-first through each fragment's child manager, so a page held by a
            // nested manager is still found; the first tag match wins.
            Fragment found = tag.equals(fragment.getTag()) ? fragment : find(fragment.getChildFragmentManager(), tag);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the shown list has exactly rows containing these texts, in order. */
    public static void waitForRows(Activity main, String... expected) {
        waitFor(() -> {
            List<String> rows = rows(main);
            // A row count other than expected fails the check, so extra or missing rows keep the
            // wait going. Each row need only contain its own string somewhere in its joined texts.
            if (rows.size() != expected.length) {
                return false;
            }
            for (int i = 0; i < expected.length; i++) {
                if (!rows.get(i).contains(expected[i])) {
                    return false;
                }
            }
            return true;
        });
    }

    public static void selectTab(Activity main, int position) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
    }

    /**
     * Kept so the tests can check the lists after the details activity finishes.
     */
    private MainActivity main;

    private Activity openWaitingTask() throws Exception {
        login("13800138004", "review123");
        main = start(MainActivity.class, null);
        waitForRows(main, "东山口", "广州塔");
        // The first row is the task waiting for review, and the review panel is asserted visible
        // for it.
        list(main).getChildAt(0).performClick();
        Activity details = next(main);
        assertEquals(View.VISIBLE, details.findViewById(R.id.rl_task_review_operation).getVisibility());
        return details;
    }

    @Test
    public void theReviewerApprovesAWaitingTaskAfterSeeingItsContent() throws Exception {
        Activity details = openWaitingTask();
        click(details, R.id.btn_task_review_check_content);
        // The content panel fills in after its request answers, and the date text marks that the
        // answer has arrived.
        waitFor(() -> texts(details.findViewById(R.id.fl_content_check_container)).contains("2026-11-21"));
        RecyclerView content = details.findViewById(R.id.fl_content_check_container).findViewById(R.id.recycler_view);
        assertEquals(3, content.getAdapter().getItemCount());
        assertEquals("关闭", texts(details.findViewById(R.id.btn_task_review_back)).get(0));

        ((CheckBox) details.findViewById(R.id.cb_task_review_approved)).setChecked(true);
        click(details, R.id.btn_task_review_confirm);
        // Confirming closes the details. The approved task then leaves the waiting list and heads
        // the list on tab 1.
        waitFor(details::isFinishing);
        waitForRows(main, "广州塔");
        selectTab(main, 1);
        waitForRows(main, "东山口", "海珠广场", "珠江新城地铁站");
    }

    @Test
    public void aRejectionNeedsATickAndAReasonAndMovesTheTaskToTheRejected() throws Exception {
        Activity details = openWaitingTask();
        click(details, R.id.btn_task_review_confirm);
        // Confirming with nothing ticked, and then with a reason of spaces only, are both refused
        // on the device; the log check below proves no PUT reached the backend.
        assertEquals("请选勾选审核结果", latestToast());
        ((CheckBox) details.findViewById(R.id.cb_task_review_audit_not_through)).setChecked(true);
        type(details, R.id.et_task_review_dismiss_reason, "  ");
        click(details, R.id.btn_task_review_confirm);
        assertEquals("请输入驳回原因", latestToast());
        assertTrue(server.log().stream().noneMatch(line -> line.startsWith("PUT")));

        type(details, R.id.et_task_review_dismiss_reason, "画面模糊");
        click(details, R.id.btn_task_review_confirm);
        waitFor(details::isFinishing);
        selectTab(main, 2);
        waitForRows(main, "东山口", "体育西路站", "正佳广场");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // The rejected tab's count rises to 3 with this task, and its details show the reason
        // typed above.
        waitFor(() -> "被驳回(3)".equals(String.valueOf(tabs.getTabAt(2).getText())));
        list(main).getChildAt(0).performClick();
        Activity rejected = next(main);
        assertTrue(texts(rejected.findViewById(R.id.recycler_view)).contains("被驳回：画面模糊"));
    }
}
