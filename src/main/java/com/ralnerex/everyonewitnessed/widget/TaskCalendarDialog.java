/*
 * Shows a month calendar in a dialog, marks the days that have tasks, and reports a clicked day to
 * a listener. Each month change updates the heading and requests that month's task data for the
 * current task type. The reply is parsed into dated marks and handed to the calendar view.
 * Clicking a day formats it as year-month-day, passes it to the listener and closes the dialog.
 * taskType stays null until setTaskType is called, and it is sent with every request.
 */
package com.ralnerex.everyonewitnessed.widget;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.TaskType;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.xingzhi.android.open.tool.ConvertTool;
import com.xingzhi.android.open.widget.BaseDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TaskCalendarDialog extends BaseDialog implements
        CalendarView.OnCalendarSelectListener,
        CalendarView.OnMonthChangeListener,
        CalendarView.OnYearChangeListener {

    private CalendarView mCalendarView;
    private TextView mTvYearMonth;
    /**
     * Keyed by each mark's Calendar.toString() and rebuilt on every reply, so marks from an
     * earlier month do not linger.
     */
    private Map<String, Calendar> calendarMap = new HashMap<>();
    /**
     * Null until setTaskType runs; the empty string stands for all tasks.
     */
    private String taskType;

    /**
     * Inflated when the instance is built, before the constructor body sets it as the content
     * view.
     */
    private View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_task_calendar, null);

    public TaskCalendarDialog(Context context) {
        super(context, 0.6f, Gravity.CENTER);
        setContentView(mView);
        // initView must run first because initEvent registers listeners on the views it finds.
        initView();
        initEvent();
    }

    private void initView() {
        mCalendarView = findViewById(R.id.calendarView);
        mTvYearMonth = findViewById(R.id.tv_year_month);
    }

    private void initEvent() {
        //监听
        mCalendarView.setOnYearChangeListener(this);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnMonthChangeListener(this);

        mView.findViewById(R.id.tv_last_month).setOnClickListener(v -> {
            mCalendarView.scrollToPre();
        });

        mView.findViewById(R.id.tv_next_month).setOnClickListener(v -> {
            mCalendarView.scrollToNext();
        });
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // The heading follows the selected day, whether it was chosen by a click or by scrolling.
        mTvYearMonth.setText(String.format(Locale.CHINA, "%d年%d月", calendar.getYear(), calendar.getMonth()));
        if (isClick) {
            // The parts are not zero-padded, so 5 March 2019 gives "2019-3-5".
            String date = String.format("%s-%s-%s", calendar.getYear(), calendar.getMonth(), calendar.getDay());
            // With no listener set, a click only updates the heading and the dialog stays open.
            if (mOnDateSelectListener != null) {
                mOnDateSelectListener.onDateSelect(date);
                dismiss();
            }
        }
    }

    @Override
    public void onYearChange(int year) {

    }

    @Override
    public void onMonthChange(int year, int month) {
        Calendar selectedCalendar = mCalendarView.getSelectedCalendar();
        // The heading is built from the selected calendar, not from the year and month arguments.
        mTvYearMonth.setText(String.format(Locale.CHINA, "%d年%d月", selectedCalendar.getYear(), selectedCalendar.getMonth()));
        getTaskData(year, month);
    }

    private void getTaskData(int year, int month) {
        OkGo.<AMBaseDto<JsonObject>>get(Constants.taskCalendarUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("year",year)
                .params("month",month)
                .params("task_type",taskType)
                .execute(new NewsCallback<AMBaseDto<JsonObject>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<JsonObject>, ? extends Request> request) {

                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<JsonObject>> response) {
                        // Marks change only on code 1; other codes and errors leave the current
                        // marks in place.
                        if (response.body().code == 1) {
                            handleTaskData(response.body().data.toString());
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<JsonObject>> response) {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    private void handleTaskData(String json) {
        // The reply data is read as a flat map from a date string to its mark text, for example
        // {"2019-3-5":"2"}.
        Map<String,String> data= ConvertTool.fromJson(json,new TypeToken<Map<String,String>>(){}.getType());
        calendarMap.clear();

        for (Map.Entry<String, String> entry : data.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key)) {
                // Keys that do not split into exactly three parts are skipped, and Integer.valueOf
                // throws on a part that is not a number.
                String[] dateParts = key.split("-");
                if (dateParts.length == 3) {
                    Calendar calendar = getSchemeCalendar(
                            Integer.valueOf(dateParts[0]),
                            Integer.valueOf(dateParts[1]),
                            Integer.valueOf(dateParts[2]),
                            0xFFFF0000,value);
                    calendarMap.put(calendar.toString(), calendar);
                }
            }
        }
        // The whole map is passed in and replaces the marks the view showed before.
        mCalendarView.setSchemeDate(calendarMap);
    }

    private Calendar getSchemeCalendar(int year, int month, int day, int color, String scheme) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(scheme);
        return calendar;
    }

    private OnDateSelectListener mOnDateSelectListener;

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        mOnDateSelectListener = onDateSelectListener;
    }

    /**
     * A type code not listed here leaves taskType unchanged.
     */
    public void setTaskType(int type) {
        if (type == TaskType.MyTask.MY_ALL_TASK) {
            taskType="";
        } else if (type == TaskType.MyTask.TASK_ASSIGNED_TO_ME) {
            taskType="Assign";
        } else if (type == TaskType.MyTask.GRAB_THE_ORDER) {
            taskType="Rush";
        } else if (type == TaskType.MyTask.TASK_TAKE_PICTURE) {
            taskType="Random";
        }
    }

    /**
     * Receives the unpadded date string built in onCalendarSelect.
     */
    public interface OnDateSelectListener {
        void onDateSelect(String date);
    }
}
