/*
 * Shows a business report as three tables built at runtime from one GET request. initData takes
 * the YEAR range given by TimeTool and starts the first load. Selecting a range in the title-bar
 * screening popup rewrites startDate and endDate and reloads, and pull-to-refresh reloads the same
 * range. getData sends the range with the cached auth token, and a reply whose code is 1 goes to
 * handleData, which redraws each table from its part of the report. A DateEvent posted on
 * EventBus, as DateSelectActivity does, is handed to the popup if it exists; registration happens
 * in initView and is undone in onDestroy.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.BusinessReport;
import com.ralnerex.everyonewitnessed.event.DateEvent;
import com.ralnerex.everyonewitnessed.widget.BusinessReportScreeningView;
import com.ralnerex.everyonewitnessed.widget.TitleBar;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.BigDecimalTool;
import com.xingzhi.android.open.tool.ConstTool;
import com.xingzhi.android.open.tool.ScreenTool;
import com.xingzhi.android.open.tool.TimeTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @action 商务报表
 */
public class BusinessReportActivity extends BaseActivity {

    /**
     * Static, so every instance shares it; it is only used in initData, to ask TimeTool for the
     * initial range in yyyy-MM-dd form.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView mTvScreenTime;
    private TableLayout mTlTaskStatusAnalysis;
    private TableLayout mTlTaskStatusRatio;
    private TableLayout mTlTaskTimeLength;
    /**
     * Created on the first title-bar click and reused after that, so onDateEvent has nothing to
     * forward to before that click.
     */
    private BusinessReportScreeningView screeningPop;
    /**
     * Current filter range, sent as start_date and end_date. initData and the popup listener set
     * it, and every getData call reads it, pull-to-refresh included.
     */
    private String startDate = "";
    private String endDate = "";

    @Override
    public void initView(Bundle savedInstanceState, View parentView) {
        mSwipeRefreshLayout = parentView.findViewById(R.id.swipe_refresh_layout);
        mTvScreenTime = parentView.findViewById(R.id.tv_screen_time);
        mTlTaskStatusAnalysis = parentView.findViewById(R.id.tl_task_status_analysis);
        mTlTaskStatusRatio = parentView.findViewById(R.id.tl_task_status_ratio);
        mTlTaskTimeLength = parentView.findViewById(R.id.tl_task_time_length);
        // Without this registration onDateEvent never receives DateEvents; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        // Index 0 is used as the start of the range and index 1 as its end.
        String[] thisData = TimeTool.getThisData(ConstTool.TimeUnit.YEAR, simpleDateFormat);
        startDate = thisData[0];
        endDate = thisData[1];
        mTvScreenTime.setText(String.format("筛选时间段：%s 至 %s", startDate, endDate));
        // Posting defers the call until the layout is attached, because setRefreshing(true) on a
        // layout that has not been laid out may not show the spinner.
        mSwipeRefreshLayout.post(() -> {
            mSwipeRefreshLayout.setRefreshing(true);
            getData();
        });
    }

    @Override
    public void initEvent() {
        ((TitleBar) findViewById(R.id.title_bar)).setOnTitleBarClickListener(() -> {
            // Lazy creation means the popup and its listener are built once, so a chosen range
            // persists across later openings.
            if (null == screeningPop) {
                screeningPop = new BusinessReportScreeningView(mContext);
                screeningPop.setOnSelectResultListener((status, startDate, endDate) -> {
                    // The lambda's parameters shadow the fields, so the outer instance is named;
                    // assigning to the bare names would only change the parameters.
                    BusinessReportActivity.this.startDate = startDate;
                    BusinessReportActivity.this.endDate = endDate;
                    mTvScreenTime.setText(String.format("筛选时间段：%s 至 %s", startDate, endDate));
                    // A programmatic reload has to turn the spinner on itself, unlike the swipe
                    // gesture; onFinish turns it off.
                    mSwipeRefreshLayout.setRefreshing(true);
                    getData();
                });
            }
            screeningPop.showAsDropDown(findViewById(R.id.title_bar));
        });
        // The gesture already shows the spinner, so only the request is started, with the last
        // selected range.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getData();
        });
    }

    /**
     * Tagged with the activity's context; the auth-token header comes from UserCache and the range
     * goes as query parameters.
     */
    private void getData() {
        OkGo.<AMBaseDto<BusinessReport>>get(Constants.financeUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("start_date", startDate)
                .params("end_date", endDate)
                .execute(new NewsCallback<AMBaseDto<BusinessReport>>() {

                    @Override
                    public void onStart(Request<AMBaseDto<BusinessReport>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<BusinessReport>> response) {
                        // Only a body code of 1 counts as success. Any other code leaves the
                        // tables as they were and shows the server's msg.
                        if (1 == response.body().code) {
                            handleData(response.body().data);
                        } else {
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<BusinessReport>> response) {
                        super.onError(response);
                        // Shows the exception's message; the tables are left untouched.
                        showToast(response.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both the success and the error path, so the spinner
                        // stops in either case.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Each part is drawn on its own, so a null part only empties its own table.
     */
    private void handleData(BusinessReport businessReport) {
        drawTaskStatusAnalysisTable(businessReport.task);
        drawTaskStatusRatioTable(businessReport.taskTypeRatio);
        drawTaskTimeLengthTable(businessReport.takeTime);
    }

    private void drawTaskStatusAnalysisTable(BusinessReport.Task task) {
        // Old rows are cleared before the null check, so a reply lacking any of the four groups
        // leaves this table empty instead of showing the previous range's figures.
        mTlTaskStatusAnalysis.removeAllViews();
        if (null == task || (null == task.random || null == task.rush)
                || null == task.assign
                || null == task.subtotal) {
            return;
        }
        // Six rows: a header, four status rows and a total. Each row is a label followed by the
        // assign, rush, random and subtotal values, the same order as the header's columns.
        List<String[]> data = new ArrayList<>(6);
        String[] rowFixed = new String[]{"任务状态", "指派", "抢拍", "随手拍", "合计"};
        data.add(rowFixed);
        // Each cell reads one field across the four groups; this row reads complete from assign,
        // rush, random and subtotal in turn.
        String[] rowCompleted = new String[]{"已完成",
                BigDecimalTool.toDecimal(task.assign.complete, 0),
                BigDecimalTool.toDecimal(task.rush.complete, 0),
                BigDecimalTool.toDecimal(task.random.complete, 0),
                BigDecimalTool.toDecimal(task.subtotal.complete, 0)};
        data.add(rowCompleted);
        String[] rowInProgress = new String[]{"流程中",
                BigDecimalTool.toDecimal(task.assign.inprogress, 0),
                BigDecimalTool.toDecimal(task.rush.inprogress, 0),
                BigDecimalTool.toDecimal(task.random.inprogress, 0),
                BigDecimalTool.toDecimal(task.subtotal.inprogress, 0)};
        data.add(rowInProgress);
        String[] rowIncomplete = new String[]{"未按要求完成",
                BigDecimalTool.toDecimal(task.assign.incomplete, 0),
                BigDecimalTool.toDecimal(task.rush.incomplete, 0),
                BigDecimalTool.toDecimal(task.random.incomplete, 0),
                BigDecimalTool.toDecimal(task.subtotal.incomplete, 0)};
        data.add(rowIncomplete);
        String[] rowDiscard = new String[]{"主动放弃",
                BigDecimalTool.toDecimal(task.assign.discard, 0),
                BigDecimalTool.toDecimal(task.rush.discard, 0),
                BigDecimalTool.toDecimal(task.random.discard, 0),
                BigDecimalTool.toDecimal(task.subtotal.discard, 0)};
        data.add(rowDiscard);
        String[] rowTotal = new String[]{"合计",
                BigDecimalTool.toDecimal(task.assign.total, 0),
                BigDecimalTool.toDecimal(task.rush.total, 0),
                BigDecimalTool.toDecimal(task.random.total, 0),
                BigDecimalTool.toDecimal(task.subtotal.total, 0)};
        data.add(rowTotal);

        // Each string array becomes one TableRow, with one centered TextView per cell, 40dp high
        // and cut to one line with an ellipsis.
        for (int i = 0; i < data.size(); i++) {
            String[] row = data.get(i);
            TableRow tableRow = new TableRow(mContext);
            tableRow.setOrientation(LinearLayout.VERTICAL);
            for (String cell : row) {
                TextView textView = new TextView(mContext);
                textView.setText(cell);
                textView.setGravity(Gravity.CENTER);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                tableRow.addView(textView, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, ScreenTool.dip2px(mContext, 40.0F)));
            }
            mTlTaskStatusAnalysis.addView(tableRow);
        }
    }

    /**
     * Same layout as the status table, but it is fed from taskTypeRatio, passes 2 instead of 0 to
     * toDecimal, and appends a percent sign to every value.
     */
    private void drawTaskStatusRatioTable(BusinessReport.Task task) {
        mTlTaskStatusRatio.removeAllViews();
        if (null == task || (null == task.random || null == task.rush)
                || null == task.assign
                || null == task.subtotal) {
            return;
        }
        List<String[]> data = new ArrayList<>(6);
        String[] rowFixed = new String[]{"任务状态", "指派", "抢拍", "随手拍", "合计"};
        data.add(rowFixed);
        // The sign is appended to whatever string toDecimal returns; a returned "12.50" is shown
        // as "12.50%".
        String[] rowCompleted = new String[]{"已完成",
                BigDecimalTool.toDecimal(task.assign.complete, 2) + "%",
                BigDecimalTool.toDecimal(task.rush.complete, 2) + "%",
                BigDecimalTool.toDecimal(task.random.complete, 2) + "%",
                BigDecimalTool.toDecimal(task.subtotal.complete, 2) + "%"};
        data.add(rowCompleted);
        String[] rowInProgress = new String[]{"流程中",
                BigDecimalTool.toDecimal(task.assign.inprogress, 2) + "%",
                BigDecimalTool.toDecimal(task.rush.inprogress, 2) + "%",
                BigDecimalTool.toDecimal(task.random.inprogress, 2) + "%",
                BigDecimalTool.toDecimal(task.subtotal.inprogress, 2) + "%"};
        data.add(rowInProgress);
        String[] rowIncomplete = new String[]{"未按要求完成",
                BigDecimalTool.toDecimal(task.assign.incomplete, 2) + "%",
                BigDecimalTool.toDecimal(task.rush.incomplete, 2) + "%",
                BigDecimalTool.toDecimal(task.random.incomplete, 2) + "%",
                BigDecimalTool.toDecimal(task.subtotal.incomplete, 2) + "%"};
        data.add(rowIncomplete);
        String[] rowDiscard = new String[]{"主动放弃",
                BigDecimalTool.toDecimal(task.assign.discard, 2) + "%",
                BigDecimalTool.toDecimal(task.rush.discard, 2) + "%",
                BigDecimalTool.toDecimal(task.random.discard, 2) + "%",
                BigDecimalTool.toDecimal(task.subtotal.discard, 2) + "%"};
        data.add(rowDiscard);
        String[] rowTotal = new String[]{"合计",
                BigDecimalTool.toDecimal(task.assign.total, 2) + "%",
                BigDecimalTool.toDecimal(task.rush.total, 2) + "%",
                BigDecimalTool.toDecimal(task.random.total, 2) + "%",
                BigDecimalTool.toDecimal(task.subtotal.total, 2) + "%"};
        data.add(rowTotal);

        for (int i = 0; i < data.size(); i++) {
            String[] row = data.get(i);
            TableRow tableRow = new TableRow(mContext);
            tableRow.setOrientation(LinearLayout.VERTICAL);
            for (String cell : row) {
                TextView textView = new TextView(mContext);
                textView.setText(cell);
                textView.setGravity(Gravity.CENTER);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                tableRow.addView(textView, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, ScreenTool.dip2px(mContext, 40.0F)));
            }
            mTlTaskStatusRatio.addView(tableRow);
        }
    }

    /**
     * Three rows here: a header, then total time and average time per task, each across assign,
     * rush, random and subtotal.
     */
    private void drawTaskTimeLengthTable(BusinessReport.TakeTime takeTime) {
        mTlTaskTimeLength.removeAllViews();
        if (null == takeTime || (null == takeTime.random || null == takeTime.rush)
                || null == takeTime.assign
                || null == takeTime.subtotal) {
            return;
        }
        List<String[]> data = new ArrayList<>(3);
        String[] row0 = new String[]{"执行用时", "指派", "抢拍", "随手拍", "合计"};
        data.add(row0);
        // The label contains a line break, which is why these cells allow two lines at 48dp
        // instead of one line at 40dp as in the other tables.
        String[] rowTimeLength = new String[]{"任务执行时长\n（小时）",
                BigDecimalTool.toDecimal(takeTime.assign.taskTimeLength, 2),
                BigDecimalTool.toDecimal(takeTime.rush.taskTimeLength, 2),
                BigDecimalTool.toDecimal(takeTime.random.taskTimeLength, 2),
                BigDecimalTool.toDecimal(takeTime.subtotal.taskTimeLength, 2)};
        data.add(rowTimeLength);
        String[] rowAverageTimeLength = new String[]{"每任务平均时长\n（小时）",
                BigDecimalTool.toDecimal(takeTime.assign.avgTaskTimeLength, 2),
                BigDecimalTool.toDecimal(takeTime.rush.avgTaskTimeLength, 2),
                BigDecimalTool.toDecimal(takeTime.random.avgTaskTimeLength, 2),
                BigDecimalTool.toDecimal(takeTime.subtotal.avgTaskTimeLength, 2)};
        data.add(rowAverageTimeLength);

        for (int i = 0; i < data.size(); i++) {
            String[] row = data.get(i);
            TableRow tableRow = new TableRow(mContext);
            tableRow.setOrientation(LinearLayout.VERTICAL);
            for (String cell : row) {
                TextView textView = new TextView(mContext);
                textView.setText(cell);
                textView.setGravity(Gravity.CENTER);
                textView.setMaxLines(2);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                tableRow.addView(textView, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, ScreenTool.dip2px(mContext, 48.0F)));
            }
            mTlTaskTimeLength.addView(tableRow);
        }
    }

    /**
     * Delivered on the main thread. A date that arrives before the popup exists is dropped, since
     * there is nothing to pass it to.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateEvent(DateEvent event) {
        if (null != screeningPop) {
            screeningPop.setCustomDate(event.date);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_business_report;
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass teardown, matching the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
