/*
 * Shows a full-width filter popup with two single-choice grids, one of distance ranges and one of
 * reward bands, and reports the choice through a callback. The constructor inflates the layout and
 * fills both grids with fixed items. The first item of each grid is preselected, so each list
 * starts with exactly one selected item. Each grid's adapter keeps that one-selected rule as items
 * are tapped. On confirm, handleData reads the selected item of each list, turns it into
 * request-ready strings, dismisses the popup and passes them to OnSelectResultListener; cancel and
 * the empty area only dismiss.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.TaskScreeningItem;
import com.xingzhi.android.open.widget.CustomGridLayoutManager;

public class TaskHallScreeningView extends PopupWindow implements View.OnClickListener {
    private View mView;
    private Context mContext;

    private RecyclerView mRvDistanceRange, mRvRewardAmount;
    private DistanceRangeAdapter mAdDistanceRange;
    private RewardAmountAdapter mAdRewardAmount;

    private OnSelectResultListener mOnSelectResultListener;

    public TaskHallScreeningView(Context context) {
        this.mContext = context;

        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // A background drawable, even an empty one, is set so that outside touches and the Back
        // key dismiss the popup; on older platform versions setOutsideTouchable alone does not do
        // this.
        this.setBackgroundDrawable(new BitmapDrawable());

        // Inflated with a null parent, so the content's size comes from the width and height set
        // on the popup above.
        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_task_hall_screening, null);
        this.setContentView(mView);

        initView();
        initEvent();
    }

    private void initView() {
        mRvDistanceRange = mView.findViewById(R.id.recycler_view_distance_range);
        // Four columns with scrolling turned off, so the grid lays out every item at once; the
        // nine distance items take three rows of four, four and one.
        CustomGridLayoutManager distanceLayoutManager = new CustomGridLayoutManager(mContext, 4);
        distanceLayoutManager.setScrollEnabled(false);
        mRvDistanceRange.setLayoutManager(distanceLayoutManager);
        mAdDistanceRange = new DistanceRangeAdapter();
        mRvDistanceRange.setAdapter(mAdDistanceRange);
        // Values are kilometre counts held as strings, and handleData multiplies them by 1000, so
        // each must parse as an integer. The first item, with value "0", starts selected.
        mAdDistanceRange.addData(new TaskScreeningItem("全部", "0", true));
        mAdDistanceRange.addData(new TaskScreeningItem("<3", "3"));
        mAdDistanceRange.addData(new TaskScreeningItem("<5", "5"));
        mAdDistanceRange.addData(new TaskScreeningItem("<10", "10"));
        mAdDistanceRange.addData(new TaskScreeningItem("<30", "30"));
        mAdDistanceRange.addData(new TaskScreeningItem("<50", "50"));
        mAdDistanceRange.addData(new TaskScreeningItem("<100", "100"));
        mAdDistanceRange.addData(new TaskScreeningItem("<300", "300"));
        mAdDistanceRange.addData(new TaskScreeningItem("<1000", "1000"));

        mRvRewardAmount = mView.findViewById(R.id.recycler_view_reward_amount);
        CustomGridLayoutManager rewardLayoutManager = new CustomGridLayoutManager(mContext, 4);
        rewardLayoutManager.setScrollEnabled(false);
        mRvRewardAmount.setLayoutManager(rewardLayoutManager);
        mAdRewardAmount = new RewardAmountAdapter();
        mRvRewardAmount.setAdapter(mAdRewardAmount);
        // Reward items carry only a label, and handleData maps the label text to a price range, so
        // any label changed here must also change in that switch.
        mAdRewardAmount.addData(new TaskScreeningItem("全部", true));
        mAdRewardAmount.addData(new TaskScreeningItem(">10"));
        mAdRewardAmount.addData(new TaskScreeningItem(">20"));
        mAdRewardAmount.addData(new TaskScreeningItem(">30"));
        mAdRewardAmount.addData(new TaskScreeningItem(">50"));
        mAdRewardAmount.addData(new TaskScreeningItem(">100"));
        mAdRewardAmount.addData(new TaskScreeningItem(">200"));
        mAdRewardAmount.addData(new TaskScreeningItem(">300"));
    }

    private void initEvent() {
        // Both buttons and the empty area above the panel route to this class's onClick.
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        mView.findViewById(R.id.view_empty).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Confirm only acts when a listener is set; handleData does the dismiss, so
                // without a listener the popup stays open.
                if (mOnSelectResultListener != null)
                    handleData();
                break;
            case R.id.view_empty:
                dismiss();
                break;
        }
    }

    public void setOnSelectResultListener(OnSelectResultListener onSelectResultListener) {
        this.mOnSelectResultListener = onSelectResultListener;
    }

    /**
     * Distance and both prices start empty and keep that value if nothing in a list is selected.
     * Example: with "<5" and ">50" selected, the listener receives "5000", "50" and "100".
     */
    private void handleData() {
        String distance = "", minPrice = "", maxPrice = "";
        for (TaskScreeningItem item : mAdDistanceRange.getData()) {
            if (item.isSelect()) {
                // kilometres to metres
                distance = String.valueOf(Integer.valueOf(item.getValues()) * 1000);
            }
        }
        for (TaskScreeningItem item : mAdRewardAmount.getData()) {
            if (item.isSelect()) {
                // ">10" sends 10 and 20, ">300" sends 300 and 1000, "全部" sends 0 and 0. An
                // unmatched label leaves both empty.
                switch (item.getName()) {
                    case "全部":
                        minPrice = "0";
                        maxPrice = "0";
                        break;
                    case ">10":
                        minPrice = "10";
                        maxPrice = "20";
                        break;
                    case ">20":
                        minPrice = "20";
                        maxPrice = "30";
                        break;
                    case ">30":
                        minPrice = "30";
                        maxPrice = "50";
                        break;
                    case ">50":
                        minPrice = "50";
                        maxPrice = "100";
                        break;
                    case ">100":
                        minPrice = "100";
                        maxPrice = "200";
                        break;
                    case ">200":
                        minPrice = "200";
                        maxPrice = "300";
                        break;
                    case ">300":
                        minPrice = "300";
                        maxPrice = "1000";
                        break;
                }
            }
        }
        // The popup is dismissed before the callback, so the listener runs with the window already
        // closed.
        dismiss();
        mOnSelectResultListener.onSelect(distance, minPrice, maxPrice);
    }

    public interface OnSelectResultListener {
        void onSelect(String distance, String minPrice, String maxPrice);
    }

    /**
     * Single-choice adapter: a tap on an unselected item clears every item's flag, sets its own
     * flag and redraws the whole list, so exactly one item stays selected; tapping the selected
     * item does nothing.
     */
    private class DistanceRangeAdapter extends BaseQuickAdapter<TaskScreeningItem, BaseViewHolder> {
        public DistanceRangeAdapter() {
            super(R.layout.item_task_screening);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskScreeningItem item) {
            ((TextView) helper.itemView).setText(item.getName());
            // The selected state is set from the item on every bind, so a recycled view shows the
            // current choice rather than that of its last item.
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
     * Same single-choice behaviour as DistanceRangeAdapter, applied to the reward list that
     * handleData reads by label.
     */
    private class RewardAmountAdapter extends BaseQuickAdapter<TaskScreeningItem, BaseViewHolder> {
        public RewardAmountAdapter() {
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
}
