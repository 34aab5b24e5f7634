/*
 * Shows the user's own tasks. Four type buttons choose which kind of task is listed, eight tabs
 * choose the status, and a drop-down screening popup adds search, landmark, address, distance and
 * date filters. Every choice is written into one TaskParams instance. That instance is pushed to
 * MyTaskParams before the visible TaskFragment page is asked to reload. Each refresh also
 * re-requests the location list that feeds the popup's search. EventBus delivers reject counts,
 * shown on the fourth tab, and dates for the popup's custom range; the fragment registers in
 * initView and unregisters in onDestroy.
 */
package com.ralnerex.everyonewitnessed.fragment;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.activity.NearTaskActivity;
import com.ralnerex.everyonewitnessed.adapter.TaskFragmentPagerAdapter;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.MyTaskParams;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.TaskParams;
import com.ralnerex.everyonewitnessed.common.TaskStatus;
import com.ralnerex.everyonewitnessed.common.TaskType;
import com.ralnerex.everyonewitnessed.common.UpdateRejectCount;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Locate;
import com.ralnerex.everyonewitnessed.event.DateEvent;
import com.ralnerex.everyonewitnessed.event.RejectCountEvent;
import com.ralnerex.everyonewitnessed.widget.TaskReviewScreeningView;
import com.xingzhi.android.open.base.BaseFragment;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.StatusBarTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TaskDistributionFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mRlTitleBar;
    private Button mBtnTaskAll;
    private Button mBtnTaskAssignedToMe;
    private Button mBtnTaskGrabTheOrder;
    private Button mBtnTaskTakePicture;
    private ImageView mIvTaskScreening;
    private LinearLayout llFilter;
    private TextView tvFilter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TaskFragmentPagerAdapter mPageAdapter;
    /**
     * Created on the first tap of the screening icon. It stays null until then, so date events and
     * filter clearing skip it.
     */
    private TaskReviewScreeningView screeningPop;
    /**
     * The single query object that every button, tab and filter mutates. It is pushed to
     * MyTaskParams before any page reload.
     */
    private TaskParams taskParams;
    /**
     * Holds the last location list returned with code 1. It stays null until the first successful
     * request, and it is handed to the popup each time the popup opens.
     */
    private Locate locate;

    public static TaskDistributionFragment newInstance() {
        return new TaskDistributionFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_distribution;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Must run before the selectTaskType call at the end of this method, because that call
        // writes into taskParams.
        initTaskParams();
        mRlTitleBar = view.findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlTitleBar.getLayoutParams();
        // Pushes the title bar down by the status bar height. The cast requires the bar's parent
        // to be a LinearLayout.
        layoutParams.setMargins(0, StatusBarTool.getStatusBarHeight(mContext), 0, 0);
        mBtnTaskAll = view.findViewById(R.id.btn_task_all);
        llFilter = view.findViewById(R.id.ll_filter);
        tvFilter = view.findViewById(R.id.tv_filter);
        mBtnTaskAssignedToMe = view.findViewById(R.id.btn_task_assigned_to_me);
        mBtnTaskGrabTheOrder = view.findViewById(R.id.btn_task_grab_the_order);
        mBtnTaskTakePicture = view.findViewById(R.id.btn_task_take_picture);
        mIvTaskScreening = view.findViewById(R.id.iv_task_screening);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        // A limit of 9 is above the eight page titles, so every page stays attached once it has
        // been created.
        mViewPager.setOffscreenPageLimit(9);
        String[] titles = new String[]{"待执行", "执行中", "已上传", "被驳回", "审核通过", "已完成", "已放弃", "已过期"};
        mPageAdapter = new TaskFragmentPagerAdapter(getChildFragmentManager(), titles, TaskType.MY_TASK);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Runs after the adapter is set so that refresh can look up the current page. It also
        // marks the first button, clears all filters and starts the first location request.
        selectTaskType(0);
        // Registered only after every view field is assigned, so the event handlers never see
        // these fields unset.
        EventBus.getDefault().register(this);
    }

    /**
     * The starting type and status match button 0 and tab 0. This keeps the shared parameters
     * consistent with what the screen first shows.
     */
    private void initTaskParams() {
        taskParams = TaskParams.create();
        taskParams.setType(TaskType.MyTask.MY_ALL_TASK);
        taskParams.setStatus(TaskStatus.WAIT_EXECUTION);
        MyTaskParams.update(taskParams);
    }

    @Override
    public void initEvent() {
        mContentView.findViewById(R.id.iv_map_mode).setOnClickListener(this);
        mContentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mBtnTaskAll.setOnClickListener(this);
        mBtnTaskAssignedToMe.setOnClickListener(this);
        mBtnTaskGrabTheOrder.setOnClickListener(this);
        mBtnTaskTakePicture.setOnClickListener(this);
        mIvTaskScreening.setOnClickListener(this);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the tab position to the task status sent to the server
                int index = tab.getPosition();
                int status = 0;
                switch (index) {
                    case 0:
                        status = TaskStatus.WAIT_EXECUTION;
                        break;
                    case 1:
                        status = TaskStatus.TASK_EXECUTION;
                        break;
                    case 2:
                        status = TaskStatus.WAITING_APPROVAL;
                        break;
                    case 3:
                        status = TaskStatus.DISMISSAL_OF_RETASK;
                        // Opening the rejected tab also asks for fresh reject counts. The result
                        // comes back later as a RejectCountEvent.
                        UpdateRejectCount.getInstance().update(mContext);
                        break;
                    case 4:
                        status = TaskStatus.APPROVED;
                        break;
                    case 5:
                        break;
                    case 6:
                        status = TaskStatus.GIVE_UP_TASK;
                        break;
                    case 7:
                        status = TaskStatus.UNFINISHED;
                        break;
                }
                // Only the shared parameters are updated here; this listener itself does not call
                // refresh.
                taskParams.setStatus(status);
                MyTaskParams.update(taskParams);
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
                bundle.putInt("from", TaskType.MY_TASK);
                ActivityTool.skipActivity(mContext, NearTaskActivity.class, bundle);
                break;
            case R.id.btn_cancel:
                llFilter.setVisibility(View.GONE);
                // Cancel clears the filter fields and hides the banner but keeps the type, status
                // and coordinates. Unlike selectTaskType, it leaves the popup's own entries
                // untouched.
                taskParams.setRadius("");
                taskParams.setStartDate("");
                taskParams.setEndDate("");
                taskParams.setTakeStartDate("");
                taskParams.setTakeEndDate("");
                taskParams.setTask_search("");
                taskParams.setLocate_1("");
                taskParams.setLocate_2("");
                taskParams.setLocate_3("");
                refresh();
                break;
            case R.id.btn_task_all:
                selectTaskType(0);
                break;
            case R.id.btn_task_assigned_to_me:
                selectTaskType(1);
                break;
            case R.id.btn_task_grab_the_order:
                selectTaskType(2);
                break;
            case R.id.btn_task_take_picture:
                selectTaskType(3);
                break;
            case R.id.iv_task_screening:
                // The popup is built lazily and only once. Both listeners are attached at
                // creation, so later openings reuse the same callbacks.
                if (screeningPop == null) {
                    screeningPop = new TaskReviewScreeningView(mContext);
                    screeningPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mIvTaskScreening.setSelected(false);
                        }
                    });
                    screeningPop.setOnSelectResultListener((radius, distanceName, startDate, endDate, timeRange, taskSearch, locate1, locate2, locate3) -> {
                        // The popup's placeholder value for an unchosen level is turned into an
                        // empty string. That way it is neither sent as a filter nor shown in the
                        // summary.
                        if ("默认空".equals(locate1)) {
                            locate1 = "";
                        }
                        if ("默认空".equals(locate2)) {
                            locate2 = "";
                        }
                        if ("默认空".equals(locate3)) {
                            locate3 = "";
                        }
                        // Coordinates are read from Location when the selection is confirmed. A
                        // radius filter is therefore measured from where the device was at that
                        // moment.
                        taskParams.setLatitude(Location.latitude);
                        taskParams.setLongitude(Location.longitude);
                        taskParams.setRadius(radius);
                        taskParams.setStartDate(startDate);
                        taskParams.setEndDate(endDate);
                        // The take dates are always cleared because this popup does not supply
                        // them.
                        taskParams.setTakeStartDate("");
                        taskParams.setTakeEndDate("");
                        taskParams.setTask_search(taskSearch);
                        taskParams.setLocate_1(locate1);
                        taskParams.setLocate_2(locate2);
                        taskParams.setLocate_3(locate3);

                        // The reload uses the parameters just set. The summary built below only
                        // drives the banner text.
                        refresh();

                        // Builds the banner from the non-empty filters in a fixed order, joined by
                        // " / ". For example, search "A" with radius "5" and no other filters
                        // gives the point segment for A, then the distance segment for 5. The
                        // "current search" prefix is inserted at the front at the end.
                        StringBuffer buffer = new StringBuffer();
                        if (!TextUtils.isEmpty(taskSearch)) {
                            buffer.append("点位:");
                            buffer.append(taskSearch);
                        }

                        if (!TextUtils.isEmpty(locate1)) {
                            if (buffer.length() > 0) {
                                buffer.append(" / ");
                            }
                            buffer.append("标志物:");
                            buffer.append(locate1);
                        }

                        if (!TextUtils.isEmpty(locate2)) {
                            if (buffer.length() > 0) {
                                buffer.append(" / ");
                            }
                            buffer.append("地址:");
                            buffer.append(locate2);
                        }

                        if (!TextUtils.isEmpty(locate3)) {
                            if (buffer.length() > 0) {
                                buffer.append(" / ");
                            }
                            buffer.append("点位位置:");
                            buffer.append(locate3);
                        }

                        // A radius of "0" counts as no distance filter. The label shows
                        // distanceName rather than the raw radius.
                        if (!TextUtils.isEmpty(radius) && !TextUtils.equals("0", radius)) {
                            if (buffer.length() > 0) {
                                buffer.append(" / ");
                            }
                            buffer.append("距离:");
                            buffer.append(distanceName);
                            buffer.append("公里");
                        }

                        if (!TextUtils.isEmpty(timeRange)) {
                            if (buffer.length() > 0) {
                                buffer.append(" / ");
                            }
                            // A custom range prints the chosen start and end dates joined by "~".
                            // Any other range prints its preset label.
                            if ("自定义".equals(timeRange)) {
                                buffer.append("时间:");
                                buffer.append(startDate);
                                buffer.append("~");
                                buffer.append(endDate);
                            } else {
                                buffer.append("时间:");
                                buffer.append(timeRange);
                            }
                        }

                        // When no filter produced text, the banner is hidden instead of showing an
                        // empty prefix.
                        if (buffer.length() > 0) {
                            llFilter.setVisibility(View.VISIBLE);
                            buffer.insert(0, "当前搜索:");
                            tvFilter.setText(buffer.toString());
                        } else {
                            llFilter.setVisibility(View.GONE);
                        }
                    });
                }
                // Passes the latest location list, which may still be null if no request has yet
                // succeeded.
                screeningPop.updateLocationSearch(locate);
                screeningPop.showAsDropDown(mRlTitleBar);
                // The icon is highlighted only if the popup actually appeared. The dismiss
                // listener removes the highlight again.
                if (screeningPop.isShowing()) {
                    mIvTaskScreening.setSelected(true);
                }
                break;
        }
    }

    /**
     * Values 0 to 3 select the all, assigned-to-me, grab-the-order and take-picture buttons. Every
     * call, even for the already selected type, wipes all search filters and the banner, then
     * reloads.
     */
    private void selectTaskType(int type) {
        mBtnTaskAll.setSelected(false);
        mBtnTaskAssignedToMe.setSelected(false);
        mBtnTaskGrabTheOrder.setSelected(false);
        mBtnTaskTakePicture.setSelected(false);
        if (type == 0) {
            mBtnTaskAll.setSelected(true);
            taskParams.setType(TaskType.MyTask.MY_ALL_TASK);
        } else if (type == 1) {
            mBtnTaskAssignedToMe.setSelected(true);
            taskParams.setType(TaskType.MyTask.TASK_ASSIGNED_TO_ME);
        } else if (type == 2) {
            mBtnTaskGrabTheOrder.setSelected(true);
            taskParams.setType(TaskType.MyTask.GRAB_THE_ORDER);
        } else if (type == 3) {
            mBtnTaskTakePicture.setSelected(true);
            taskParams.setType(TaskType.MyTask.TASK_TAKE_PICTURE);
        }
        // Clears the popup's entries so that reopening it does not show filters that were just
        // dropped from taskParams.
        if (screeningPop != null) {
            screeningPop.clearTextAll();
        }
        taskParams.setRadius("");
        taskParams.setStartDate("");
        taskParams.setEndDate("");
        taskParams.setTakeStartDate("");
        taskParams.setTakeEndDate("");
        taskParams.setTask_search("");
        taskParams.setLocate_1("");
        taskParams.setLocate_2("");
        taskParams.setLocate_3("");
        tvFilter.setText("");
        llFilter.setVisibility(View.GONE);
        refresh();

        // Reject counts are split by task type, so they are re-requested after each type change.
        UpdateRejectCount.getInstance().update(mContext);
    }

    /**
     * Reloads the visible page with the current parameters. It then re-requests the location list
     * for the current type, even when no page is available yet.
     */
    private void refresh() {
        if (mPageAdapter != null) {
            // The cast requires every adapter page to be a TaskFragment. A null current page means
            // nothing is reloaded, though the location request still runs.
            TaskFragment fragment = (TaskFragment) mPageAdapter.getCurrentFragment();
            if (fragment != null) {
                MyTaskParams.update(taskParams);
                fragment.refresh();
            }
        }

        // Loads the locations offered to the screening popup's search
        OkGo.<AMBaseDto<Locate>>get(Constants.locationListUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("userid", UserCache.user(mContext).getUser_id())
                .params("type", taskParams.getType())
                .params("locate_type", "locate")
                .execute(new NewsCallback<AMBaseDto<Locate>>() {
                    @Override
                    public void onSuccess(Response<AMBaseDto<Locate>> response) {
                        // Only response code 1 replaces locate; any other code keeps the previous
                        // list.
                        if (response.body().code == 1) {
                            locate = response.body().data;
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Locate>> response) {
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        UpdateRejectCount.getInstance().update(mContext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RejectCountEvent event) {
        // Guards against events that arrive before the tab layout exists or before the fourth tab
        // has been created.
        if (mTabLayout != null) {
            if (mTabLayout.getTabAt(3) == null) {
                return;
            }
        } else {
            return;
        }

        int rejectCount = 0;
        // Picks the count for the selected type button. The final branch covers the take-picture
        // button, and also the case where no button is selected.
        if (mBtnTaskAll.isSelected()) {
            rejectCount = event.count.getTotal();
        } else if (mBtnTaskAssignedToMe.isSelected()) {
            rejectCount = event.count.getAssign();
        } else if (mBtnTaskGrabTheOrder.isSelected()) {
            rejectCount = event.count.getRush();
        } else {
            rejectCount = event.count.getRandom();
        }

        // A zero count shows the plain label. A count of 3 shows the label followed by "(3)".
        if (rejectCount == 0) {
            mTabLayout.getTabAt(3).setText(String.format("被驳回", rejectCount));
        } else {
            mTabLayout.getTabAt(3).setText(String.format("被驳回(%d)", rejectCount));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateEvent(DateEvent event) {
        // Dates that arrive before the popup has been created are dropped.
        if (screeningPop == null) {
            return;
        }
        screeningPop.setCustomDate(event.date);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
