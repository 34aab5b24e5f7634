/*
 * Shows a full-width filter popup for reviewing tasks, with single-choice distance and time grids,
 * a keyword box, three text fields filled by secondary pickers, and a custom start and end date
 * pair. initEvent builds the three picker popups from location lists, which updateLocationSearch
 * later refills and rebuilds from a Locate. Tapping a date field records which one was tapped and
 * opens DateSelectActivity; setCustomDate then writes a date into that field, so it must come
 * after the tap. On confirm, handleData turns the selections into strings, checks a custom range,
 * dismisses and calls OnSelectResultListener with nine values.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.activity.DateSelectActivity;
import com.ralnerex.everyonewitnessed.entity.Locate;
import com.ralnerex.everyonewitnessed.entity.TaskScreeningItem;
import com.ralnerex.everyonewitnessed.popupwindow.AddressPopupWindow;
import com.ralnerex.everyonewitnessed.popupwindow.BuilderPopupWindow;
import com.ralnerex.everyonewitnessed.popupwindow.LocationPopupWindow;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.ConstTool;
import com.xingzhi.android.open.tool.TimeTool;
import com.xingzhi.android.open.tool.ToastTool;
import com.xingzhi.android.open.widget.CustomGridLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TaskReviewScreeningView extends PopupWindow {

    private View mView;
    private Context mContext;

    private RecyclerView mRvDistanceRange;
    private EditText etSearch;
    private TextView tvAddress, tvBuild, tvLocation;
    private DistanceRangeAdapter mAdDistanceRange;
    private TimeAdapter mAdTime;

    /**
     * Values for dateSelectType; they only mark which date field setCustomDate fills.
     */
    public static final int START_DATE = 0x11;
    public static final int END_DATE = 0x12;

    private TextView mTvStartDate, mTvEndDate;
    private LinearLayout mLlCustomDate;

    /**
     * Holds START_DATE or END_DATE from the last date-field tap. It starts at 0, so a
     * setCustomDate call before any tap changes nothing.
     */
    private int dateSelectType;

    /**
     * Date pattern handed to TimeTool for the preset periods, so those periods come back as
     * year-month-day strings.
     */
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private OnSelectResultListener mOnSelectResultListener;
    private BuilderPopupWindow builderPopupWindow;
    private AddressPopupWindow addressPopupWindow;
    private LocationPopupWindow locationPopupWindow;
    /**
     * Backing lists for the three picker popups; each keeps "默认空" as its first entry, ahead of any
     * loaded values.
     */
    private List<String> locate1, locate2, locate3;

    public TaskReviewScreeningView(Context context) {
        this.mContext = context;

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // A background drawable, even an empty one, is needed so outside touches and Back dismiss
        // the popup.
        this.setBackgroundDrawable(new BitmapDrawable());

        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_task_review_screening, null);
        this.setContentView(mView);

        initView();
        initEvent();
    }

    private void initView() {
        mRvDistanceRange = mView.findViewById(R.id.recycler_view_distance_range);
        etSearch = mView.findViewById(R.id.et_search);
        tvAddress = mView.findViewById(R.id.tv_address);
        tvBuild = mView.findViewById(R.id.tv_build);
        tvLocation = mView.findViewById(R.id.tv_location);
        // Four columns with scrolling off: the seven distance items and the six time items each
        // lay out in two rows.
        CustomGridLayoutManager distanceLayoutManager = new CustomGridLayoutManager(mContext, 4);
        distanceLayoutManager.setScrollEnabled(false);
        mRvDistanceRange.setLayoutManager(distanceLayoutManager);
        mAdDistanceRange = new DistanceRangeAdapter();
        mRvDistanceRange.setAdapter(mAdDistanceRange);
        // Distances are kilometre counts that handleData multiplies by 1000, so "全部" with value
        // "0" sends "0" and "<2" sends "2000".
        mAdDistanceRange.addData(new TaskScreeningItem("全部", "0", true));
        mAdDistanceRange.addData(new TaskScreeningItem("<1", "1"));
        mAdDistanceRange.addData(new TaskScreeningItem("<2", "2"));
        mAdDistanceRange.addData(new TaskScreeningItem("<5", "5"));
        mAdDistanceRange.addData(new TaskScreeningItem("<10", "10"));
        mAdDistanceRange.addData(new TaskScreeningItem("<20", "20"));
        mAdDistanceRange.addData(new TaskScreeningItem("<50", "50"));

        RecyclerView recyclerViewTime = mView.findViewById(R.id.recycler_view_time);
        CustomGridLayoutManager timeLayoutManager = new CustomGridLayoutManager(mContext, 4);
        timeLayoutManager.setScrollEnabled(false);
        recyclerViewTime.setLayoutManager(timeLayoutManager);
        mAdTime = new TimeAdapter();
        recyclerViewTime.setAdapter(mAdTime);
        // Time labels are matched by their exact text in handleData's switch and in TimeAdapter,
        // so renaming one here breaks both; "今天" starts selected.
        mAdTime.addData(new TaskScreeningItem("今天", true));
        mAdTime.addData(new TaskScreeningItem("本周"));
        mAdTime.addData(new TaskScreeningItem("本月"));
        mAdTime.addData(new TaskScreeningItem("本季"));
        mAdTime.addData(new TaskScreeningItem("本年"));
        mAdTime.addData(new TaskScreeningItem("自定义"));

        // Custom-date row, which TimeAdapter shows when "自定义" is tapped and hides on a tap of any
        // other time item.
        mLlCustomDate = mView.findViewById(R.id.ll_custom_date);
        mTvStartDate = mView.findViewById(R.id.tv_start_date);
        mTvEndDate = mView.findViewById(R.id.tv_end_date);
    }

    private void initEvent() {
        locate1 = new ArrayList<>();
        locate2 = new ArrayList<>();
        locate3 = new ArrayList<>();
        locate1.add("默认空");
        locate2.add("默认空");
        locate3.add("默认空");
        // Each picker popup is given its target TextView and its list; until updateLocationSearch
        // runs, the lists hold only the placeholder.
        builderPopupWindow = new BuilderPopupWindow(mContext, tvBuild, locate1);
        addressPopupWindow = new AddressPopupWindow(mContext, tvAddress, locate2);
        locationPopupWindow = new LocationPopupWindow(mContext, tvLocation, locate3);
        tvBuild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword box gives up focus before a picker opens; the two listeners below do
                // the same.
                etSearch.clearFocus();
                builderPopupWindow.showPopupWindow();
            }
        });
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.clearFocus();
                addressPopupWindow.showPopupWindow();
            }
        });
        tvLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.clearFocus();
                locationPopupWindow.showPopupWindow();
            }
        });
        // The empty area outside the panel dismisses without reporting any selection.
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
                // mContext must be an Activity here, or the cast throws ClassCastException.
                ActivityTool.skipActivity(((Activity) mContext), DateSelectActivity.class);
            }
        });
        mTvEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateSelectType = END_DATE;
                ActivityTool.skipActivity(((Activity) mContext), DateSelectActivity.class);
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
                // Without a listener, confirm does nothing and the popup stays open.
                if (mOnSelectResultListener != null)
                    handleData();
            }
        });
    }

    /**
     * Clears the keyword box and the three picker fields only; the distance choice, time choice
     * and custom dates keep their state.
     */
    public void clearTextAll() {
        if (tvBuild != null)
            tvBuild.setText("");
        if (tvAddress != null)
            tvAddress.setText("");
        if (tvLocation != null)
            tvLocation.setText("");
        if (etSearch != null)
            etSearch.setText("");
    }

    /**
     * A null locate leaves the lists and pickers as they were. Otherwise each list is emptied,
     * gets its placeholder back at index 0 and then the new entries. The three pickers are then
     * recreated around the refilled lists. The tap listeners read these fields at click time, so
     * they open the new pickers.
     */
    public void updateLocationSearch(Locate locate) {
        if (locate != null) {
            locate1.clear();
            locate2.clear();
            locate3.clear();
            locate1.add("默认空");
            locate2.add("默认空");
            locate3.add("默认空");
            locate1.addAll(locate.getLocate_1());
            locate2.addAll(locate.getLocate_2());
            locate3.addAll(locate.getLocate_3());
            builderPopupWindow = new BuilderPopupWindow(mContext, tvBuild, locate1);
            addressPopupWindow = new AddressPopupWindow(mContext, tvAddress, locate2);
            locationPopupWindow = new LocationPopupWindow(mContext, tvLocation, locate3);
        }
    }

    public void setOnSelectResultListener(OnSelectResultListener onSelectResultListener) {
        this.mOnSelectResultListener = onSelectResultListener;
    }

    /**
     * Gathers the trimmed text fields, then the selected distance and time. Preset periods take
     * their start and end from TimeTool. The custom case returns early with a toast when a date is
     * missing or the start is after the end, leaving the popup open and the listener uncalled.
     */
    private void handleData() {
        String keyword = etSearch.getText().toString().trim();
        String buildName = tvBuild.getText().toString().trim();
        String addressName = tvAddress.getText().toString().trim();
        String locationName = tvLocation.getText().toString().trim();
        String distance = "", distanceName = "", startDate = "", endDate = "", timeName = "";
        for (TaskScreeningItem item : mAdDistanceRange.getData()) {
            if (item.isSelect()) {
                // kilometres to metres
                distance = String.valueOf(Integer.valueOf(item.getValues()) * 1000);
                // The label is sent along with the metre value, so the caller gets both.
                distanceName = item.getName();
            }
        }
        for (TaskScreeningItem item : mAdTime.getData()) {
            if (item.isSelect()) {
                // Recorded before the switch; a failed custom check returns before it is used.
                timeName = item.getName();
                switch (item.getName()) {
                    case "今天":
                        // For a single day only element 0 is read, and it serves as both start and
                        // end.
                        String today = TimeTool.getThisData(ConstTool.TimeUnit.DAY, simpleDateFormat)[0];
                        startDate = today;
                        endDate = today;

                        break;
                    case "本周":
                        String[] week = TimeTool.getThisData(ConstTool.TimeUnit.WEEK, simpleDateFormat);
                        startDate = week[0];
                        endDate = week[1];
                        break;
                    case "本月":
                        String[] month = TimeTool.getThisData(ConstTool.TimeUnit.MONTY, simpleDateFormat);
                        startDate = month[0];
                        endDate = month[1];
                        break;
                    case "本季":
                        String[] quarter = TimeTool.getThisData(ConstTool.TimeUnit.QUARTER, simpleDateFormat);
                        startDate = quarter[0];
                        endDate = quarter[1];
                        break;
                    case "本年":
                        String[] year = TimeTool.getThisData(ConstTool.TimeUnit.YEAR, simpleDateFormat);
                        startDate = year[0];
                        endDate = year[1];
                        break;
                    case "自定义":
                        if (TextUtils.isEmpty(mTvStartDate.getText().toString())) {
                            ToastTool.showShort("请选择开始时间");
                            return;
                        }
                        if (TextUtils.isEmpty(mTvEndDate.getText().toString())) {
                            ToastTool.showShort("请选择结束时间");
                            return;
                        }
                        startDate = mTvStartDate.getText().toString();
                        endDate = mTvEndDate.getText().toString();
                        // Both strings are parsed back to times and compared; a start equal to the
                        // end passes.
                        if (TimeTool.string2Date(startDate).getTime() > TimeTool.string2Date(endDate).getTime()) {
                            ToastTool.showShort("开始时间不能大于结束时间");
                            return;
                        }
                        break;
                }
            }
        }
        // Reached only when no check above returned; the popup closes before the listener runs.
        dismiss();
        mOnSelectResultListener.onSelect(distance, distanceName, startDate, endDate, timeName, keyword, buildName, addressName, locationName);
    }

    /**
     * Writes the chosen date into the field named by the last tap; with no tap yet, dateSelectType
     * is 0 and neither branch matches.
     */
    public void setCustomDate(String date) {
        if (dateSelectType == START_DATE)
            mTvStartDate.setText(date);
        if (dateSelectType == END_DATE)
            mTvEndDate.setText(date);
    }

    public interface OnSelectResultListener {
        void onSelect(String distance, String distanceName, String startDate, String endDate, String timeName, String keyword, String buildName, String addressName, String locationName);
    }

    /**
     * Single-choice adapter: a tap on an unselected item clears all flags, sets its own and
     * redraws, so exactly one distance stays selected; tapping the selected item does nothing.
     */
    private class DistanceRangeAdapter extends BaseQuickAdapter<TaskScreeningItem, BaseViewHolder> {
        public DistanceRangeAdapter() {
            super(R.layout.item_task_screening);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskScreeningItem item) {
            ((TextView) helper.itemView).setText(item.getName());
            helper.itemView.setSelected(item.isSelect());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isSelect()) {
                        for (TaskScreeningItem data : getData()) {
                            data.setSelect(false);
                        }
                        item.setSelect(true);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }


    /**
     * Single-choice like DistanceRangeAdapter, and each tap also sets whether the custom-date row
     * is shown.
     */
    private class TimeAdapter extends BaseQuickAdapter<TaskScreeningItem, BaseViewHolder> {
        public TimeAdapter() {
            super(R.layout.item_task_screening);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskScreeningItem item) {
            ((TextView) helper.itemView).setText(item.getName());
            helper.itemView.setSelected(item.isSelect());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isSelect()) {
                        for (TaskScreeningItem data : getData()) {
                            data.setSelect(false);
                        }
                        item.setSelect(true);
                        notifyDataSetChanged();
                    }

                    // This check runs on every tap, even of the item already selected; INVISIBLE
                    // hides the row but keeps its space in the layout.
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
