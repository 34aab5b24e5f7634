/*
 * Shows the signed-in user's own tasks, split by status across eight pager tabs, with four buttons
 * that pick the task category and a dropdown popup for extra filters. The tab listener, the
 * category buttons and the popup all write into one shared TaskParams object. refresh() publishes
 * that object through MyTaskParams.update, asks the visible TaskFragment to reload, and fetches a
 * Locate list that later seeds the popup's location search. EventBus delivers reject counts, which
 * label the fourth tab according to the selected category, and custom dates, which go to the
 * popup; registration happens in initView and unregistration in onDestroy.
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

public class TaskMonitoringFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mRlTitleBar;
    private Button mBtnTaskAll;
    private LinearLayout llFilter;
    private TextView tvFilter;
    private Button mBtnTaskAssignedToMe;
    private Button mBtnTaskGrabTheOrder;
    private Button mBtnTaskTakePicture;
    private ImageView mIvTaskScreening;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TaskFragmentPagerAdapter mPageAdapter;

    /**
     * Single request-parameter object shared by the tab listener, the category buttons and the
     * filter popup; it is changed in place and pushed to MyTaskParams before pages reload.
     */
    private TaskParams taskParams;

    /**
     * Created on the first tap of the filter icon and reused afterwards, so it stays null until
     * then, which is why selectTaskType and onDateEvent check it first.
     */
    private TaskReviewScreeningView screeningPop;

    public static TaskMonitoringFragment newInstance() {
        return new TaskMonitoringFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_monitoring;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Must run before selectTaskType(0) below, which writes to taskParams and would throw if
        // it were still null.
        initTaskParams();

        mRlTitleBar = view.findViewById(R.id.rl_title_bar);
        ((LinearLayout.LayoutParams) mRlTitleBar.getLayoutParams()).setMargins(0, StatusBarTool.getStatusBarHeight(mContext), 0, 0);
        mBtnTaskAll = view.findViewById(R.id.btn_task_all);
        llFilter = view.findViewById(R.id.ll_filter);
        tvFilter = view.findViewById(R.id.tv_filter);
        mBtnTaskAssignedToMe = view.findViewById(R.id.btn_task_assigned_to_me);
        mBtnTaskGrabTheOrder = view.findViewById(R.id.btn_task_grab_the_order);
        mBtnTaskTakePicture = view.findViewById(R.id.btn_task_take_picture);
        mIvTaskScreening = view.findViewById(R.id.iv_task_screening);
        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);

        // With eight tabs, a limit of seven keeps every page alive, so switching tabs does not
        // recreate the TaskFragments.
        mViewPager.setOffscreenPageLimit(7);
        String[] titles = new String[]{"待执行", "执行中", "已上传", "被驳回", "审核通过", "已完成", "已放弃", "已过期"};
        // The same TaskType.MY_TASK is passed as "from" when opening NearTaskActivity from this
        // screen.
        mPageAdapter = new TaskFragmentPagerAdapter(getChildFragmentManager(), titles, TaskType.MY_TASK);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Marks the "all" button, clears every filter and triggers the first refresh and
        // reject-count update.
        selectTaskType(0);
        // From here on onMessageEvent and onDateEvent receive posts on the main thread until
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    private void initTaskParams() {
        taskParams = TaskParams.create();
        // These defaults match tab 0 and the "all" button, so the first published params agree
        // with what the screen shows.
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
                int tabPosition = tab.getPosition();
                // Maps the selected tab to the task status used by the request
                int status = 0;
                // Positions follow the order of the titles array in initView; a position outside 0
                // to 7 would leave status at 0.
                switch (tabPosition) {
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
                        // Opening the rejected tab also requests fresh reject counts, which come
                        // back as a RejectCountEvent that relabels this tab.
                        UpdateRejectCount.getInstance().update(mContext);
                        break;
                    case 4:
                        status = TaskStatus.APPROVED;
                        break;
                    case 5:
                        status = TaskStatus.TASK_COMPLETED;
                        break;
                    case 6:
                        status = TaskStatus.GIVE_UP_TASK;
                        break;
                    case 7:
                        status = TaskStatus.UNFINISHED;
                        break;
                }
                taskParams.setStatus(status);
                // Publishes the new status without calling refresh(), so no location request is
                // sent from a tab change.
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
                // The popup and both of its listeners are set up only once, on first use.
                if (screeningPop == null) {
                    screeningPop = new TaskReviewScreeningView(mContext);
                    screeningPop.setOnDismissListener(() -> mIvTaskScreening.setSelected(false));
                    screeningPop.setOnSelectResultListener((radius, distanceName, startTime, endTime, timeStr, taskSearch, taskLabel, taskLocation, taskLocationSearch) -> {
                        // "默认空" counts as no choice and becomes an empty string, so both the
                        // request and the summary below skip it.
                        if ("默认空".equals(taskLabel))
                            taskLabel = "";
                        if ("默认空".equals(taskLocation))
                            taskLocation = "";
                        if ("默认空".equals(taskLocationSearch))
                            taskLocationSearch = "";
                        // Coordinates are read at the moment of selection; the take dates are
                        // cleared because the popup supplies only a start and end date.
                        taskParams.setLatitude(Location.latitude);
                        taskParams.setLongitude(Location.longitude);
                        taskParams.setRadius(radius);
                        taskParams.setStartDate(startTime);
                        taskParams.setEndDate(endTime);
                        taskParams.setTakeStartDate("");
                        taskParams.setTakeEndDate("");
                        taskParams.setTask_search(taskSearch);
                        taskParams.setLocate_1(taskLabel);
                        taskParams.setLocate_2(taskLocation);
                        taskParams.setLocate_3(taskLocationSearch);
                        // The reload is started before the summary is built; the summary only
                        // changes the label under the title bar.
                        refresh();


                        // Parts are joined with " / " and the prefix is added only if something
                        // was chosen. For example, search "A" and radius "5" with distanceName "5"
                        // gives "当前搜索:点位:A / 距离:5公里".
                        StringBuffer filter = new StringBuffer();
                        if (!TextUtils.isEmpty(taskSearch))
                            filter.append("点位:").append(taskSearch);

                        if (!TextUtils.isEmpty(taskLabel)) {
                            if (filter.length() > 0)
                                filter.append(" / ");
                            filter.append("标志物:").append(taskLabel);
                        }
                        if (!TextUtils.isEmpty(taskLocation)) {
                            if (filter.length() > 0)
                                filter.append(" / ");
                            filter.append("地址:").append(taskLocation);
                        }
                        if (!TextUtils.isEmpty(taskLocationSearch)) {
                            if (filter.length() > 0)
                                filter.append(" / ");
                            filter.append("点位位置:").append(taskLocationSearch);
                        }
                        // An empty or "0" radius hides the distance part; the shown number is
                        // distanceName, not radius.
                        if (!(TextUtils.isEmpty(radius)) && !(TextUtils.equals("0", radius))) {
                            if (filter.length() > 0)
                                filter.append(" / ");
                            filter.append("距离:").append(distanceName).append("公里");
                        }
                        if (!TextUtils.isEmpty(timeStr)) {
                            if (filter.length() > 0)
                                filter.append(" / ");
                            if (("自定义").equals(timeStr))
                                filter.append("时间:").append(startTime).append("~").append(endTime);
                            else
                                filter.append("时间:").append(timeStr);
                        }
                        if (filter.length() > 0) {
                            llFilter.setVisibility(View.VISIBLE);
                            filter.insert(0, "当前搜索:");
                            tvFilter.setText(filter.toString());
                        } else {
                            llFilter.setVisibility(View.GONE);
                        }
                    });
                }
                // Hands over the Locate list from the last successful request; it is still null if
                // no request has succeeded yet.
                screeningPop.updateLocationSearch(locate);
                screeningPop.showAsDropDown(mRlTitleBar);
                // The icon is marked selected only if the popup really opened; the dismiss
                // listener set above clears it again.
                if (screeningPop.isShowing())
                    mIvTaskScreening.setSelected(true);
                break;
            case R.id.btn_cancel:
                // Clears the same filter fields as selectTaskType but keeps the type, status and
                // coordinates; the popup's own selections are left as they were.
                llFilter.setVisibility(View.GONE);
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
            case R.id.iv_map_mode:
                Bundle nearTaskBundle = new Bundle();
                nearTaskBundle.putInt("from", TaskType.MY_TASK);
                ActivityTool.skipActivity(mContext, NearTaskActivity.class, nearTaskBundle);
                break;
        }
    }

    /**
     * Types 0 to 3 map to the four buttons in order; any other value leaves every button
     * unselected and the type unchanged, yet still clears the filters and refreshes.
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
        // Clears the popup's selections so its next opening matches the cleared params below.
        if (null != screeningPop)
            screeningPop.clearTextAll();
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
        // The reject badge depends on which button is selected, so counts are requested again
        // after every category change.
        UpdateRejectCount.getInstance().update(mContext);
    }

    /**
     * The page reload runs only when the adapter and its current fragment exist, while the
     * location request below is sent every time.
     */
    private void refresh() {
        if (null != mPageAdapter) {
            // The cast requires every page the adapter returns to be a TaskFragment.
            TaskFragment taskFragment = (TaskFragment) mPageAdapter.getCurrentFragment();
            if (null != taskFragment) {
                // Published again just before the reload so the page reads the latest filters and
                // type.
                MyTaskParams.update(taskParams);
                taskFragment.refresh();
            }
        }

        // Fetches the location list for the current task type; tagging with mContext lets OkGo
        // cancel the request by that tag.
        OkGo.<AMBaseDto<Locate>>get(Constants.locationListUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("userid", UserCache.user(mContext).getUser_id())
                .params("type", taskParams.getType())
                .params("locate_type", "locate")
                .execute(new NewsCallback<AMBaseDto<Locate>>() {
                    @Override
                    public void onSuccess(Response<AMBaseDto<Locate>> response) {
                        // Only code 1 replaces locate; any other code or an error keeps the
                        // previous list.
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
        // Each return to the foreground requests reject counts again so the tab badge stays
        // current.
        UpdateRejectCount.getInstance().update(mContext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RejectCountEvent event) {
        // Index 3 is the rejected tab; the checks skip events that arrive before the tabs exist.
        if (null != mTabLayout && null != mTabLayout.getTabAt(3)) {
            int rejectCount = 0;
            // Chooses the count field matching the selected button; when the take-picture button,
            // or no button, is selected it falls through to getRandom().
            if (mBtnTaskAll.isSelected()) {
                rejectCount = event.count.getTotal();
            } else if (mBtnTaskAssignedToMe.isSelected()) {
                rejectCount = event.count.getAssign();
            } else if (mBtnTaskGrabTheOrder.isSelected()) {
                rejectCount = event.count.getRush();
            } else {
                rejectCount = event.count.getRandom();
            }
            // A zero count shows the plain label; otherwise the count goes in parentheses, so 3
            // gives "被驳回(3)".
            if (rejectCount == 0)
                mTabLayout.getTabAt(3).setText(String.format("被驳回", rejectCount));
            else
                mTabLayout.getTabAt(3).setText(String.format("被驳回(%d)", rejectCount));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateEvent(DateEvent event) {
        // A date that arrives before the popup has been created is dropped.
        if (null != screeningPop)
            screeningPop.setCustomDate(event.date);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in initView, so events stop reaching this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Last Locate list from refresh(); written in the network callback and read each time the
     * filter popup opens.
     */
    private Locate locate;
}
