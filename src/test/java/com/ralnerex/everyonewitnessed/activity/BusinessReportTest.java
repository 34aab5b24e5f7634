/*
 * Tests the business report screen: on opening it asks the finance endpoint for the current
 * calendar year and fills three tables, a period popup switches to a custom range or a preset, and
 * pulling down repeats the request for the chosen period. open stores the started screen in
 * report, which row, period and openPeriods read, so open must run first. financeRequests counts
 * finance calls in the backend log, which is how a test tells a new request from an old one.
 */
package com.ralnerex.everyonewitnessed.activity;

import static com.ralnerex.everyonewitnessed.widget.TaskReviewScreeningTest.pickDate;
import static com.ralnerex.everyonewitnessed.widget.TaskReviewScreeningTest.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.BackendTest;
import com.ralnerex.everyonewitnessed.MainActivity;
import com.ralnerex.everyonewitnessed.R;

import org.junit.Test;

import java.lang.reflect.Method;
import java.time.LocalDate;

/** The business report: its three tables, the period popup and pull to refresh. */
public class BusinessReportTest extends BackendTest {

    private Activity report;

    private Activity open() throws Exception {
        login("13800138006", "monitor123");
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.nav_item_personal_center);
        waitFor(() -> main.findViewById(R.id.ll_business_report) != null);
        click(main, R.id.ll_business_report);
        report = next(main);
        return report;
    }

    private String row(int table, int i) {
        // A table row's texts are joined with spaces, so a whole row compares as one string.
        return String.join(" ", texts(((TableLayout) report.findViewById(table)).getChildAt(i)));
    }

    private String period() {
        return ((TextView) report.findViewById(R.id.tv_screen_time)).getText().toString();
    }

    private long financeRequests() {
        return server.log().stream().filter(line -> line.startsWith("GET /api/user/finance?")).count();
    }

    private View openPeriods() {
        click(report, R.id.tv_tb_right);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    @Test
    public void theTablesShowTheYearThenTheChosenPeriodAndReloadOnPull() throws Exception {
        open();
        // The default period follows the device clock, so the expected text and query are built
        // for the current year, from the first of January to the last of December.
        int year = LocalDate.now().getYear();
        String thisYear = "start_date=" + year + "-01-01&end_date=" + year + "-12-31";
        assertEquals("筛选时间段：" + year + "-01-01 至 " + year + "-12-31", period());
        // The filled time-length table marks the reply as applied; each status table then has six
        // rows, a header at index 0 and the totals at index 5.
        waitFor(() -> ((TableLayout) report.findViewById(R.id.tl_task_time_length)).getChildCount() == 3);
        assertTrue(server.log().contains("GET /api/user/finance?" + thisYear + " -> 1 ok"));
        assertEquals(6, ((TableLayout) report.findViewById(R.id.tl_task_status_analysis)).getChildCount());
        assertEquals(6, ((TableLayout) report.findViewById(R.id.tl_task_status_ratio)).getChildCount());

        View pop = openPeriods();
        tapItem(pop, R.id.recycler_view_time, 5);
        pickDate(report, pop.findViewById(R.id.tv_start_date), 2026, 12, 1);
        pickDate(report, pop.findViewById(R.id.tv_end_date), 2026, 12, 31);
        pop.findViewById(R.id.btn_confirm).performClick();
        assertEquals("筛选时间段：2026-12-01 至 2026-12-31", period());
        // The counts 3, 1 and 1 sum to 5, and the ratio table divides each by it: 3 of 5 is 60.00%
        // and 1 of 5 is 20.00%.
        waitFor(() -> row(R.id.tl_task_status_analysis, 5).equals("合计 3 1 1 5"));
        assertEquals("任务状态 指派 抢拍 随手拍 合计", row(R.id.tl_task_status_analysis, 0));
        assertEquals("流程中 3 1 1 5", row(R.id.tl_task_status_analysis, 2));
        assertEquals("流程中 60.00% 20.00% 20.00% 100.00%", row(R.id.tl_task_status_ratio, 2));
        assertTrue(row(R.id.tl_task_time_length, 1).startsWith("任务执行时长\n（小时）"));

        // Counting before the pull lets the wait detect exactly one new request, and the last
        // logged line must carry the custom period rather than the default year.
        long before = financeRequests();
        SwipeRefreshLayout swipe = report.findViewById(R.id.swipe_refresh_layout);
        pull(swipe);
        assertTrue(swipe.isRefreshing());
        waitFor(() -> financeRequests() == before + 1 && !swipe.isRefreshing());
        assertTrue(server.log().get(server.log().size() - 1)
                .startsWith("GET /api/user/finance?start_date=2026-12-01&end_date=2026-12-31"));
    }

    @Test
    public void thePeriodPopupChecksTheCustomDatesAndOffersPresets() throws Exception {
        open();
        // Once the first request is counted, the later check against 1 shows that the invalid
        // dates sent nothing.
        waitFor(() -> financeRequests() == 1);
        View pop = openPeriods();
        tapItem(pop, R.id.recycler_view_time, 5);
        pop.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择开始时间", latestToast());
        pickDate(report, pop.findViewById(R.id.tv_start_date), 2026, 6, 2);
        pop.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择结束时间", latestToast());
        // A start date after the end date is accepted by the pickers and only rejected on confirm.
        pickDate(report, pop.findViewById(R.id.tv_end_date), 2026, 6, 1);
        pop.findViewById(R.id.btn_confirm).performClick();
        assertEquals("开始时间不能大于结束时间", latestToast());
        assertEquals(1, financeRequests());

        // The preset at index 2 is expected to cover the current month: from its first day to the
        // day before the next month's first, so a 30-day month ends on the 30th.
        tapItem(pop, R.id.recycler_view_time, 2);
        pop.findViewById(R.id.btn_confirm).performClick();
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        LocalDate last = first.plusMonths(1).minusDays(1);
        assertEquals("筛选时间段：" + first + " 至 " + last, period());
        waitFor(() -> server.log().contains("GET /api/user/finance?start_date=" + first + "&end_date=" + last + " -> 1 ok"));
    }

    /**
     * Drags the page down well past the refresh distance, as a finger would, then ends the
     * spinner's move into place, which Robolectric does not draw; its end starts the refresh.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        // The press starts 10 pixels from the top and moves in 30-pixel steps up to 600, which
        // makes twenty moves before the release.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        // onAnimationEnd is protected on View, so reflection opens it; it is called on every child
        // that is not the ScrollView content, which reaches the spinner.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof ScrollView)) {
                end.invoke(swipe.getChildAt(i));
            }
        }
    }
}
