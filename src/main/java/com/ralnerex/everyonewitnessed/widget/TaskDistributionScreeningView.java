/*
 * Popup with two four-column grids of filter options, one for time and one for city, and each grid
 * allows one selected entry at a time. Tapping an unselected item clears the flag on every item in
 * that grid, sets it on the tapped one and redraws the grid. Tapping the item already chosen does
 * nothing, so once a grid has a selection it cannot drop to none. The chosen options live only in
 * the items' select flags, and both buttons just dismiss the popup.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.TaskScreeningItem;
import com.xingzhi.android.open.widget.CustomGridLayoutManager;

public class TaskDistributionScreeningView extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private View mView;

    public TaskDistributionScreeningView(Context context) {
        mContext = context;
        // Being focusable and outside-touchable lets a touch outside the popup or the back key
        // close it.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        // Full width and height, so the popup covers the whole window it is shown in.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // PopupWindow needs a non-null background to react to outside touches on older platform
        // versions; an empty BitmapDrawable supplies one without drawing anything.
        setBackgroundDrawable(new BitmapDrawable());
        mView = LayoutInflater.from(mContext).inflate(R.layout.pop_task_distribution_screening, null);
        setContentView(mView);

        initView();
        initEvent();
    }

    private void initView() {
        RecyclerView recyclerViewTime = mView.findViewById(R.id.recycler_view_time);
        // Four columns, with scrolling turned off for this grid; the city grid below is set up the
        // same way.
        CustomGridLayoutManager timeLayoutManager = new CustomGridLayoutManager(mContext, 4);
        timeLayoutManager.setScrollEnabled(false);
        recyclerViewTime.setLayoutManager(timeLayoutManager);
        recyclerViewTime.setAdapter(new TimeAdapter());

        RecyclerView recyclerViewCity = mView.findViewById(R.id.recycler_view_city);
        CustomGridLayoutManager cityLayoutManager = new CustomGridLayoutManager(mContext, 4);
        cityLayoutManager.setScrollEnabled(false);
        recyclerViewCity.setLayoutManager(cityLayoutManager);
        recyclerViewCity.setAdapter(new CityAdapter());
    }

    private void initEvent() {
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mView.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither button reads a value from the grids.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                dismiss();
                break;
        }
    }

    /**
     * Time option grid; each item view is the root of item_task_screening and is cast to a
     * TextView.
     */
    private class TimeAdapter extends BaseQuickAdapter<TaskScreeningItem, BaseViewHolder> {

        public TimeAdapter() {
            super(R.layout.item_task_screening);
        }

        @Override
        protected void convert(BaseViewHolder helper, TaskScreeningItem item) {
            ((TextView) helper.itemView).setText(item.getName());
            // The view's selected state mirrors the item's flag, so the layout can style the
            // chosen option.
            helper.itemView.setSelected(item.isSelect());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the item that is already chosen is ignored.
                    if (!item.isSelect()) {
                        for (TaskScreeningItem taskScreeningItem : getData()) {
                            taskScreeningItem.setSelect(false);
                        }
                        item.setSelect(true);
                        // The whole grid is refreshed because both the old and the new selection
                        // change.
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * City option grid, with the same single-choice behaviour as TimeAdapter.
     */
    private class CityAdapter extends BaseQuickAdapter<TaskScreeningItem, BaseViewHolder> {

        public CityAdapter() {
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
                        for (TaskScreeningItem taskScreeningItem : getData()) {
                            taskScreeningItem.setSelect(false);
                        }
                        item.setSelect(true);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
