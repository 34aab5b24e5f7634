/*
 * Shows a filter popup for the business report in which the user picks one time range from a
 * four-column grid of six preset entries, with no type choice. Tapping the start or end date field
 * records which field is waiting and opens DateSelectActivity, and setCustomDate later fills that
 * field. Confirm does nothing until a listener is set. Once one is set, handleData builds the
 * start and end strings, checks a custom range, closes the popup and reports the range with an
 * empty status.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.activity.DateSelectActivity;
import com.ralnerex.everyonewitnessed.entity.TaskScreeningItem;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.ConstTool;
import com.xingzhi.android.open.tool.TimeTool;
import com.xingzhi.android.open.tool.ToastTool;
import com.xingzhi.android.open.widget.CustomGridLayoutManager;

import java.text.SimpleDateFormat;

//经营报表筛选弹出窗口
public class BusinessReportScreeningView extends PopupWindow {

    /**
     * Only compared inside setCustomDate to tell the two date fields apart.
     */
    public static final int START_DATE = 17;
    public static final int END_DATE = 18;
    /**
     * Static and shared by all instances; it is passed to TimeTool for the preset ranges.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Context mContext;
    /**
     * Stays 0 until a date field is tapped; until then setCustomDate ignores every date.
     */
    private int dateSelectType;

    private View mView;
    private TimeAdapter mAdTime;
    private LinearLayout mLlCustomDate;
    private TextView mTvStartDate, mTvEndDate;

    private OnSelectResultListener mOnSelectResultListener;

    /**
     * No initData step here, because the only default, today as the time range, is set while the
     * items are added in initView.
     */
    public BusinessReportScreeningView(Context context) {
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new BitmapDrawable());
        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_business_report_screening, null);
        setContentView(mView);
        initView();
        initEvent();
    }

    private void initView() {
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view_time);
        // Six items in four columns fill one row and half of a second; scrolling is off, so all of
        // them must fit.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(mContext, 4);
        gridLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        mAdTime = new TimeAdapter();
        recyclerView.setAdapter(mAdTime);
        // Today starts selected, and the adapter's click handler keeps exactly one item selected.
        mAdTime.addData(new TaskScreeningItem("今天", true));
        mAdTime.addData(new TaskScreeningItem("本周"));
        mAdTime.addData(new TaskScreeningItem("本月"));
        mAdTime.addData(new TaskScreeningItem("本季"));
        mAdTime.addData(new TaskScreeningItem("本年"));
        // The labels are matched by string in handleData and in the adapter, so the three places
        // must agree.
        mAdTime.addData(new TaskScreeningItem("自定义"));
        mLlCustomDate = mView.findViewById(R.id.ll_custom_date);
        mTvStartDate = mView.findViewById(R.id.tv_start_date);
        mTvEndDate = mView.findViewById(R.id.tv_end_date);
    }

    private void initEvent() {
        mView.findViewById(R.id.view_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mTvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelectType = START_DATE;
                // Needs an Activity context; any other Context makes this cast throw.
                ActivityTool.skipActivity((Activity) mContext, DateSelectActivity.class);
            }
        });
        mTvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelectType = END_DATE;
                ActivityTool.skipActivity((Activity) mContext, DateSelectActivity.class);
            }
        });
        mView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, confirm leaves the popup open and does nothing.
                if (mOnSelectResultListener != null) {
                    handleData();
                }
            }
        });
    }

    public void setOnSelectResultListener(OnSelectResultListener onSelectResultListener) {
        mOnSelectResultListener = onSelectResultListener;
    }

    //处理数值，并交给回调接口
    private void handleData() {
        // These stay empty only if the selected item's name matches none of the cases below.
        String startTime = "";
        String endTime = "";
        for (TaskScreeningItem taskScreeningItem : mAdTime.getData()) {
            if (taskScreeningItem.isSelect()) {
                switch (taskScreeningItem.getName()) {
                    case "今天":
                        // Only the first element is used, and end is copied from start so that
                        // today is a one-day range.
                        startTime = TimeTool.getThisData(ConstTool.TimeUnit.DAY, simpleDateFormat)[0];
                        endTime = startTime;
                        break;
                    case "本周":
                        String[] thisWeek = TimeTool.getThisData(ConstTool.TimeUnit.WEEK, simpleDateFormat);
                        startTime = thisWeek[0];
                        endTime = thisWeek[1];
                        break;
                    case "本月":
                        String[] thisMonth = TimeTool.getThisData(ConstTool.TimeUnit.MONTY, simpleDateFormat);
                        startTime = thisMonth[0];
                        endTime = thisMonth[1];
                        break;
                    case "本季":
                        String[] thisQuarter = TimeTool.getThisData(ConstTool.TimeUnit.QUARTER, simpleDateFormat);
                        startTime = thisQuarter[0];
                        endTime = thisQuarter[1];
                        break;
                    case "本年":
                        String[] thisYear = TimeTool.getThisData(ConstTool.TimeUnit.YEAR, simpleDateFormat);
                        startTime = thisYear[0];
                        endTime = thisYear[1];
                        break;
                    case "自定义":
                        // Each failed check shows a toast and returns before dismiss, so the popup
                        // stays open with the user's choices.
                        if (TextUtils.isEmpty(mTvStartDate.getText().toString())) {
                            ToastTool.showShort("请选择开始时间");
                            return;
                        }
                        if (TextUtils.isEmpty(mTvEndDate.getText().toString())) {
                            ToastTool.showShort("请选择结束时间");
                            return;
                        }
                        startTime = mTvStartDate.getText().toString();
                        endTime = mTvEndDate.getText().toString();
                        // Compared as millisecond values after parsing; equal dates pass.
                        if (TimeTool.string2Date(startTime).getTime() > TimeTool.string2Date(endTime).getTime()) {
                            ToastTool.showShort("开始时间不能大于结束时间");
                            return;
                        }
                        break;
                }
            }
        }
        // Here the popup closes before the listener is called, so anything the listener does runs
        // after dismissal.
        dismiss();
        // The status argument is always empty from this popup. The listener is known to be
        // non-null because confirm only calls handleData when one is set.
        mOnSelectResultListener.onSelect("", startTime, endTime);
    }

    //筛选结果回调
    public interface OnSelectResultListener {
        /**
         * start and end are the strings built in handleData.
         */
        void onSelect(String status, String start, String end);
    }

    /**
     * Fills the field that last opened the picker. Checks for an empty value or a start after the
     * end happen only on confirm.
     */
    public void setCustomDate(String date) {
        if (dateSelectType == START_DATE) {
            mTvStartDate.setText(date);
        }
        if (dateSelectType == END_DATE) {
            mTvEndDate.setText(date);
        }
    }

    /**
     * Inner class, so it can toggle the outer popup's custom date row.
     */
    private class TimeAdapter extends BaseQuickAdapter<TaskScreeningItem, BaseViewHolder> {
        public TimeAdapter() {
            super(R.layout.item_task_screening);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final TaskScreeningItem item) {
            ((TextView) helper.itemView).setText(item.getName());
            helper.itemView.setSelected(item.isSelect());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a change of selection clears every item, selects the tapped one and
                    // refreshes the whole list so the old row is redrawn unselected.
                    if (!item.isSelect()) {
                        for (TaskScreeningItem data : getData()) {
                            data.setSelect(false);
                        }
                        item.setSelect(true);
                        notifyDataSetChanged();
                    }
                    // The custom row is visible only while "自定义" is selected. INVISIBLE keeps its
                    // space, so the popup's height does not change.
                    if (item.getName().equals("自定义")) {
                        mLlCustomDate.setVisibility(View.VISIBLE);
                    } else {
                        mLlCustomDate.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

}
