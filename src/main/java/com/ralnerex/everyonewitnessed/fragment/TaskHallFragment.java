/*
 * Shows the public task hall. Two buttons choose between the grab-the-order and take-picture task
 * kinds, three tabs choose the sort order and page size, and a screening popup sets distance and
 * price limits. Every choice is written into one TaskParams instance, which is pushed to
 * TaskHallParams before the visible TaskFragment page is asked to reload. The sort tabs and the
 * initial type selection only update the parameters; the button taps and popup confirmations
 * trigger the reloads.
 */
package com.ralnerex.everyonewitnessed.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.activity.NearTaskActivity;
import com.ralnerex.everyonewitnessed.adapter.TaskFragmentPagerAdapter;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.MyTaskParams;
import com.ralnerex.everyonewitnessed.common.TaskHallParams;
import com.ralnerex.everyonewitnessed.common.TaskParams;
import com.ralnerex.everyonewitnessed.common.TaskType;
import com.ralnerex.everyonewitnessed.widget.TaskHallScreeningView;
import com.xingzhi.android.open.base.BaseFragment;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.StatusBarTool;

public class TaskHallFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mRlTitleBar;
    private Button mBtnTakePictures;
    private Button mBtnTakeCandidPicture;
    private ImageView mIvTaskScreening;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TaskFragmentPagerAdapter mPageAdapter;
    private TaskParams taskParams;
    private TaskHallScreeningView screeningPop;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_hall;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Must run first, because the following selectTaskType call writes into taskParams.
        initTaskParams();
        mRlTitleBar = view.findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlTitleBar.getLayoutParams();
        layoutParams.setMargins(0, StatusBarTool.getStatusBarHeight(mContext), 0, 0);
        mIvTaskScreening = view.findViewById(R.id.iv_task_screening);
        mBtnTakePictures = view.findViewById(R.id.btn_take_pictures);
        mBtnTakeCandidPicture = view.findViewById(R.id.btn_take_candid_picture);
        mTabLayout = view.findViewById(R.id.tab_layout);
        // Called before the pager and adapter are assigned. mPageAdapter is still null here, so
        // only the button states and the type change and no page reloads.
        selectTaskType(0);
        mViewPager = view.findViewById(R.id.view_pager);
        // A limit of 2 with three pages keeps every page attached once it has been created.
        mViewPager.setOffscreenPageLimit(2);
        String[] titles = new String[]{"全部", "离我最近", "金额最高"};
        mPageAdapter = new TaskFragmentPagerAdapter(getChildFragmentManager(), titles, TaskType.TASK_HALL);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * orderBy 1 and page size 10 correspond to tab 0. The status of -1 is passed as it stands for
     * the hall.
     */
    private void initTaskParams() {
        taskParams = TaskParams.create();
        taskParams.setType(TaskType.TaskHall.TASK_HALL_TAKE_PICTURE);
        taskParams.setOrderBy(1);
        taskParams.setStatus(-1);
        taskParams.setTakeStartDate("");
        taskParams.setTakeEndDate("");
        TaskHallParams.update(taskParams);
    }

    @Override
    public void initEvent() {
        mContentView.findViewById(R.id.iv_map_mode).setOnClickListener(this);
        mIvTaskScreening.setOnClickListener(this);
        mBtnTakePictures.setOnClickListener(this);
        mBtnTakeCandidPicture.setOnClickListener(this);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the tab position to a sort code and page size. Position 0 gives orderBy 1,
                // position 1 gives orderBy 3 with 500 rows per page, and position 2 gives orderBy
                // 2; positions 0 and 2 use 10 rows.
                int index = tab.getPosition();
                int orderBy = 0;
                switch (index) {
                    case 0:
                        orderBy = 1;
                        taskParams.setPageSize(10);
                        break;
                    case 1:
                        orderBy = 3;
                        taskParams.setPageSize(500);
                        break;
                    case 2:
                        orderBy = 2;
                        taskParams.setPageSize(10);
                        break;
                }
                taskParams.setOrderBy(orderBy);
                TaskHallParams.update(taskParams);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map_mode:
                Bundle bundle = new Bundle();
                bundle.putInt("from", TaskType.TASK_HALL);
                ActivityTool.skipActivity(mContext, NearTaskActivity.class, bundle);
                break;
            case R.id.iv_task_screening:
                // Built once on the first tap. The dismiss and result listeners are attached only
                // at creation and are reused on later openings.
                if (screeningPop == null) {
                    screeningPop = new TaskHallScreeningView(mContext);
                    screeningPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mIvTaskScreening.setSelected(false);
                        }
                    });
                    screeningPop.setOnSelectResultListener(new TaskHallScreeningView.OnSelectResultListener() {
                        @Override
                        public void onSelect(String distanceKm, String minPrice, String maxPrice) {
                            // Coordinates are read from Location when the filter is confirmed, so
                            // the distance is measured from the device's position at that moment.
                            taskParams.setLatitude(Location.latitude);
                            taskParams.setLongitude(Location.longitude);
                            taskParams.setRadius(distanceKm);
                            taskParams.setMinPrice(minPrice);
                            taskParams.setMaxPrice(maxPrice);

                            refresh();
                        }
                    });
                }
                screeningPop.showAsDropDown(mRlTitleBar);
                if (screeningPop.isShowing()) {
                    mIvTaskScreening.setSelected(true);
                }
                break;
            // The candid-picture button maps to type 0, which sends the grab-the-order type. The
            // pictures button maps to the take-picture type.
            case R.id.btn_take_candid_picture:
                selectTaskType(0);
                break;
            case R.id.btn_take_pictures:
                selectTaskType(1);
                break;
        }
    }

    /**
     * Unlike the personal task list, switching the type here keeps the distance and price filters
     * already set.
     */
    private void selectTaskType(int type) {
        if (type == 0) {
            mBtnTakePictures.setSelected(false);
            mBtnTakeCandidPicture.setSelected(true);
            taskParams.setType(TaskType.TaskHall.TASK_HALL_GRAB_THE_ORDER);
        } else {
            mBtnTakePictures.setSelected(true);
            mBtnTakeCandidPicture.setSelected(false);
            taskParams.setType(TaskType.TaskHall.TASK_HALL_TAKE_PICTURE);
        }

        // Same steps as refresh. It is skipped while the adapter or its current page does not
        // exist yet.
        if (mPageAdapter != null) {
            TaskFragment fragment = (TaskFragment) mPageAdapter.getCurrentFragment();
            if (fragment != null) {
                TaskHallParams.update(taskParams);
                fragment.refresh();
            }
        }
    }

    /**
     * Pushes the parameters to TaskHallParams and reloads the visible page. It does nothing when
     * no page is available.
     */
    private void refresh() {
        if (mPageAdapter != null) {
            TaskFragment fragment = (TaskFragment) mPageAdapter.getCurrentFragment();
            if (fragment != null) {
                TaskHallParams.update(taskParams);
                fragment.refresh();
            }
        }
    }
}
