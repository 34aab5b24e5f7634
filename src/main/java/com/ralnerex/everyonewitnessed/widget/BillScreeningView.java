/*
 * Shows a filter popup for transaction records in which the user picks one type (all, income or
 * withdrawal) and one time range from a four-column grid of six preset entries. Tapping the start
 * or end date field records in dateSelectType which field is waiting and opens DateSelectActivity.
 * The host later passes the chosen date back through setCustomDate, which fills whichever field
 * was waiting. On confirm, handleData turns the selected type into a string and the selected range
 * into a start and end string, checks a custom range, passes the three values to the listener and
 * closes the popup; cancel and a tap on the empty area only close it.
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

//交易流水筛选弹出窗口
public class BillScreeningView extends PopupWindow implements View.OnClickListener {

    /**
     * Values stored in dateSelectType to tell which date field opened the picker. setCustomDate
     * only compares against them, so their being distinct is all that matters.
     */
    public static final int START_DATE = 17;
    public static final int END_DATE = 18;
    /**
     * Static, so every instance of this popup shares it. It is passed to TimeTool for the five
     * preset ranges.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Context mContext;
    /**
     * Holds which date field was tapped last. It stays 0 until either field is tapped, and while
     * it is 0 setCustomDate drops any date it is given.
     */
    private int dateSelectType;

    private View mView;
    private TextView mTvAll, mTvIncome, mTvWithdrawal;
    private LinearLayout mLlCustomDate;
    private TextView mTvStartDate, mTvEndDate;
    /**
     * Kept so that handleData can read which time item is selected when confirm is pressed.
     */
    private TimeAdapter mAdTime;

    /**
     * May be null; handleData checks it and still dismisses without reporting.
     */
    private OnSelectResultListener mOnSelectResultListener;

    public BillScreeningView(Context context) {
        mContext = context;
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is given a background together with outside touch, so that a tap outside the
        // popup can dismiss it.
        setBackgroundDrawable(new BitmapDrawable());
        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_bill_screening, null);
        setContentView(mView);
        // initEvent and initData use the views that initView looks up, so initView must run first.
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mTvAll = mView.findViewById(R.id.tv_all);
        mTvIncome = mView.findViewById(R.id.tv_income);
        mTvWithdrawal = mView.findViewById(R.id.tv_withdrawal);
        RecyclerView recyclerView = mView.findViewById(R.id.recycler_view_time);
        // Four columns for six items gives a full first row and two items on the second. Scrolling
        // is turned off, so every item must fit inside the popup.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(mContext, 4);
        gridLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(gridLayoutManager);
        TimeAdapter timeAdapter = new TimeAdapter();
        recyclerView.setAdapter(timeAdapter);
        mAdTime = timeAdapter;
        // Today starts selected. The adapter's click handler never clears the selection without
        // selecting the tapped item, so exactly one time item stays selected.
        timeAdapter.addData(new TaskScreeningItem("今天", true));
        timeAdapter.addData(new TaskScreeningItem("本周"));
        timeAdapter.addData(new TaskScreeningItem("本月"));
        timeAdapter.addData(new TaskScreeningItem("本季"));
        timeAdapter.addData(new TaskScreeningItem("本年"));
        // Items are matched by name in handleData and in the adapter, so the labels here must
        // match those string cases exactly.
        timeAdapter.addData(new TaskScreeningItem("自定义"));
        mLlCustomDate = mView.findViewById(R.id.ll_custom_date);
        mTvStartDate = mView.findViewById(R.id.tv_start_date);
        mTvEndDate = mView.findViewById(R.id.tv_end_date);
    }

    private void initEvent() {
        mTvAll.setOnClickListener(this);
        mTvIncome.setOnClickListener(this);
        mTvWithdrawal.setOnClickListener(this);
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        mView.findViewById(R.id.view_empty).setOnClickListener(this);
        mTvStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelectType = START_DATE;
                // The cast requires the popup to be built with an Activity context; any other
                // Context throws ClassCastException when a date field is tapped.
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
    }

    private void initData() {
        // Starts with the "all" type selected, which handleData reports as an empty type string.
        switchItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_all:
                switchItem(0);
                break;
            case R.id.tv_income:
                switchItem(1);
                break;
            case R.id.tv_withdrawal:
                switchItem(2);
                break;
            case R.id.btn_confirm:
                handleData();
                break;
            case R.id.btn_cancel:
            // Cancel and the empty area fall through to the same case: they close the popup
            // without calling the listener.
            case R.id.view_empty:
                dismiss();
                break;
        }
    }

    /**
     * Clears all three type views before selecting one. A position outside 0 to 2 leaves none
     * selected, and handleData then reports "" just as for "all".
     */
    private void switchItem(int position) {
        mTvAll.setSelected(false);
        mTvIncome.setSelected(false);
        mTvWithdrawal.setSelected(false);
        switch (position) {
            case 0:
                mTvAll.setSelected(true);
                break;
            case 1:
                mTvIncome.setSelected(true);
                break;
            case 2:
                mTvWithdrawal.setSelected(true);
                break;
        }
    }

    /**
     * Replaces any earlier listener; passing null stops results from being reported.
     */
    public void setOnSelectResultListener(OnSelectResultListener onSelectResultListener) {
        mOnSelectResultListener = onSelectResultListener;
    }

    //处理数值，并交给回调接口
    private void handleData() {
        // "" stands for all types.
        String type = mTvIncome.isSelected() ? "INCOME" : mTvWithdrawal.isSelected() ? "WITHDRAWAL" : "";
        // These stay empty unless the selected time item matches one of the six names in the
        // switch.
        String startTime = "";
        String endTime = "";
        for (TaskScreeningItem taskScreeningItem : mAdTime.getData()) {
            if (taskScreeningItem.isSelect()) {
                switch (taskScreeningItem.getName()) {
                    case "今天":
                        // For today only the first element of the returned pair is used, and end
                        // is set equal to start so the range covers a single day.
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
                        // A failed check keeps the popup open and sends nothing.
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
                        // Both strings are parsed by TimeTool.string2Date and compared as
                        // millisecond values. Equal dates pass, so a custom range may start and
                        // end on the same day.
                        if (TimeTool.string2Date(startTime).getTime() > TimeTool.string2Date(endTime).getTime()) {
                            ToastTool.showShort("开始时间不能大于结束时间");
                            return;
                        }
                        break;
                }
            }
        }
        // The choice goes to the listener before dismiss, so the refresh on dismiss sends it.
        if (mOnSelectResultListener != null) {
            mOnSelectResultListener.onSelect(type, startTime, endTime);
        }
        // Runs only when every check passed, because each failed check returns earlier.
        dismiss();
    }

    //筛选结果回调
    public interface OnSelectResultListener {
        /**
         * type is "INCOME", "WITHDRAWAL" or "". start and end are the range strings built in
         * handleData.
         */
        void onSelect(String type, String start, String end);
    }

    /**
     * Writes the date into the field whose tap last opened the picker. The text is not checked
     * here; emptiness and order are checked only on confirm.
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
     * An inner class, so its click handler can show or hide the outer popup's custom date row.
     */
    private class TimeAdapter extends BaseQuickAdapter<TaskScreeningItem, BaseViewHolder> {
        public TimeAdapter() {
            super(R.layout.item_task_screening);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final TaskScreeningItem item) {
            ((TextView) helper.itemView).setText(item.getName());
            // Selected state comes from the item, so rebinding after notifyDataSetChanged updates
            // every row.
            helper.itemView.setSelected(item.isSelect());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a change of selection clears all items and refreshes the whole list, so
                    // the previously selected row is redrawn unselected. Tapping the selected item
                    // changes nothing.
                    if (!item.isSelect()) {
                        for (TaskScreeningItem data : getData()) {
                            data.setSelect(false);
                        }
                        item.setSelect(true);
                        notifyDataSetChanged();
                    }
                    // INVISIBLE keeps the row's space in the layout, so the popup's height stays
                    // the same when switching between presets and the custom range.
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
