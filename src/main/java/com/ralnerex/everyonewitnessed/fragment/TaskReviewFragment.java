/*
 * Shows the review tasks assigned to the user in three tabs (pending, approved, rejected) over a
 * ViewPager, all driven by one shared TaskParams filter. Selecting a tab, applying the screening
 * popup and pressing cancel each change that filter and then call refresh. refresh passes the
 * filter to MyTaskParams, asks the current TaskFragment page to reload, and re-fetches a Locate
 * list that is handed to the popup the next time it opens. EventBus delivers reject counts, which
 * relabel the third tab, and chosen dates, which go to the popup. The fragment registers with
 * EventBus in initView and unregisters in onDestroy, and initTaskParams must run before any code
 * reads taskParams.
 */
package com.ralnerex.everyonewitnessed.fragment;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.ralnerex.everyonewitnessed.R;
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
import com.xingzhi.android.open.tool.StatusBarTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务中心审核任务的页面
 */
public class TaskReviewFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 顶部统一布局
     */
    private RelativeLayout mRlTitleBar;

    /**
     * 筛选按钮
     */
    private ImageView mIvTaskScreening;
    /**
     * 筛选按钮弹窗
     */
    private TaskReviewScreeningView screeningPop;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Built from the three tab titles in initView; refresh casts its current fragment to
     * TaskFragment.
     */
    private TaskFragmentPagerAdapter mPageAdapter;

    private LinearLayout llFilter;
    private TextView tvFilter;
    /**
     * The single filter object that the tab listener, the popup callback and the cancel button all
     * change; it is created in initTaskParams, so it exists before any of them can run.
     */
    private TaskParams taskParams;

    /**
     * Holds the last location list returned by refresh's request; it is null until a request
     * succeeds with code 1, and it is given to the popup each time the popup opens.
     */
    private Locate locate;

    public static TaskReviewFragment newInstance() {
        return new TaskReviewFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_review;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {

        //初始化筛选条件，默认待审核
        initTaskParams();
        // The title bar gets a top margin equal to the status bar height; the cast requires the
        // bar's parent to be a LinearLayout.
        mRlTitleBar = view.findViewById(R.id.rl_title_bar);
        ((LinearLayout.LayoutParams) mRlTitleBar.getLayoutParams()).setMargins(0, StatusBarTool.getStatusBarHeight(mContext), 0, 0);
        llFilter = view.findViewById(R.id.ll_filter);
        tvFilter = view.findViewById(R.id.tv_filter);
        mIvTaskScreening = view.findViewById(R.id.iv_task_screening);

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        mTabLayout = view.findViewById(R.id.tab_layout);
        mViewPager = view.findViewById(R.id.view_pager);
        // With three tabs, a limit of 2 keeps every page alive once it has been created.
        mViewPager.setOffscreenPageLimit(2);
        // The order must match the switch in onTabSelected: position 0 is pending, 1 is approved
        // and 2 is rejected.
        String[] tabTitle = new String[]{"待审核", "审核通过", "被驳回"};
        mPageAdapter = new TaskFragmentPagerAdapter(getChildFragmentManager(), tabTitle, TaskType.MY_TASK);
        mViewPager.setAdapter(mPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Registered before the first refresh; onMessageEvent checks mTabLayout for null in case
        // an event arrives before the tabs exist.
        EventBus.getDefault().register(this);

        // The first load uses the default WAITING_APPROVAL status set by initTaskParams.
        refresh();
    }

    @Override
    public void initEvent() {
        mIvTaskScreening.setOnClickListener(this);


        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("test", "onTabSelected");
                // A position outside 0 to 2 leaves status at 0.
                int status = 0;
                switch (tab.getPosition()) {
                    case 0:
                        status = TaskStatus.WAITING_APPROVAL;
                        break;
                    case 1:
                        status = TaskStatus.APPROVED;
                        break;
                    case 2:
                        status = TaskStatus.DISMISSAL_OF_RETASK;

                        // Opening the rejected tab requests a fresh reject count, and the result
                        // comes back through onMessageEvent.
                        UpdateRejectCount.getInstance().update(mContext);
                        break;
                }
                //设置筛选条件，然后刷新
                taskParams.setStatus(status);
                // Only the status changes here; the search, location, radius and date fields from
                // the popup stay in the filter.
                refresh();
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_task_screening: {
                // The popup is created once and then reused, so these listeners are attached only
                // on its first creation.
                if (screeningPop == null) {
                    screeningPop = new TaskReviewScreeningView(mContext);
                    screeningPop.setOnDismissListener(() -> mIvTaskScreening.setSelected(false));
                    screeningPop.setOnSelectResultListener((radius, distance, startDate, endDate, timeOption, task_search, locate_1, locate_2, locate_3) -> {

                        // The popup's placeholder "默认空" is turned into an empty string, so the
                        // request and the summary both treat it as no value.
                        if ("默认空".equals(locate_1)) {
                            locate_1 = "";
                        }

                        if ("默认空".equals(locate_2)) {
                            locate_2 = "";
                        }

                        if ("默认空".equals(locate_3)) {
                            locate_3 = "";
                        }
                        // Latitude and longitude are read from the static Location fields at the
                        // moment the popup result is applied.
                        taskParams.setLatitude(Location.latitude);
                        taskParams.setLongitude(Location.longitude);
                        taskParams.setRadius(radius);
                        taskParams.setStartDate(startDate);
                        taskParams.setEndDate(endDate);
                        //重制任务上传时间
                        taskParams.setTakeStartDate("");
                        taskParams.setTakeEndDate("");
                        taskParams.setTask_search(task_search);
                        taskParams.setLocate_1(locate_1);
                        taskParams.setLocate_2(locate_2);
                        taskParams.setLocate_3(locate_3);

                        // The reload happens before the summary is built; the summary only affects
                        // the filter bar text.
                        refresh();

                        StringBuffer stringBuffer = new StringBuffer();
                        if (!TextUtils.isEmpty(task_search)) {
                            stringBuffer.append("点位:");
                            stringBuffer.append(task_search);
                        }
                        if (!TextUtils.isEmpty(locate_1)) {
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(" / ");
                            }
                            stringBuffer.append("标志物:");
                            stringBuffer.append(locate_1);
                        }
                        if (!TextUtils.isEmpty(locate_2)) {
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(" / ");
                            }
                            stringBuffer.append("地址:");
                            stringBuffer.append(locate_2);

                        }
                        if (!TextUtils.isEmpty(locate_3)) {
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(" / ");
                            }

                            stringBuffer.append("点位位置:");
                            stringBuffer.append(locate_3);

                        }
                        // The radius decides whether this part appears, but the distance value is
                        // what is printed; an empty radius or "0" means no distance filter.
                        if (!TextUtils.isEmpty(radius) && !TextUtils.equals("0", radius)) {
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(" / ");
                            }
                            stringBuffer.append("距离:");
                            stringBuffer.append(distance);
                            stringBuffer.append("公里");
                        }
                        if (!TextUtils.isEmpty(timeOption)) {
                            if (stringBuffer.length() > 0) {
                                stringBuffer.append(" / ");
                            }
                            // The custom option shows the exact range startDate~endDate; any other
                            // option shows its own label.
                            if ("自定义".equals(timeOption)) {
                                stringBuffer.append("时间:");
                                stringBuffer.append(startDate);
                                stringBuffer.append("~");
                                stringBuffer.append(endDate);
                            } else {
                                stringBuffer.append("时间:");
                                stringBuffer.append(timeOption);
                            }

                        }

                        // An empty summary hides the whole filter bar.
                        if (stringBuffer.length() > 0) {
                            llFilter.setVisibility(View.VISIBLE);
                            stringBuffer.insert(0, "当前搜索:");
                            tvFilter.setText(stringBuffer.toString());
                        } else {
                            llFilter.setVisibility(View.GONE);
                        }
                    });
                }
                // The latest locate is pushed on every open and may be null if no location request
                // has succeeded yet.
                screeningPop.updateLocationSearch(locate);
                screeningPop.showAsDropDown(mRlTitleBar);
                // The icon is marked selected only if the popup actually showed; the dismiss
                // listener clears it again.
                if (screeningPop.isShowing()) {
                    mIvTaskScreening.setSelected(true);
                }

            }
            break;
            case R.id.btn_cancel: {
                // Cancel clears every field the popup sets except latitude and longitude, and
                // keeps type and status, so the current tab stays filtered. The popup itself is
                // left untouched.
                llFilter.setVisibility(View.GONE);
                taskParams.setRadius("");
                taskParams.setStartDate("");
                taskParams.setEndDate("");
                //重制任务上传时间
                taskParams.setTakeStartDate("");
                taskParams.setTakeEndDate("");
                taskParams.setTask_search("");
                taskParams.setLocate_1("");
                taskParams.setLocate_2("");
                taskParams.setLocate_3("");
                refresh();
            }
            break;

        }
    }

    private void refresh() {
        // mPageAdapter is null before initView, and the current fragment can be null before the
        // pager has attached a page; in those cases only the location request runs.
        if (mPageAdapter != null) {
            TaskFragment taskFragment = (TaskFragment) mPageAdapter.getCurrentFragment();
            if (taskFragment != null) {
                // The filter is pushed to MyTaskParams first, and only then is the page asked to
                // reload.
                MyTaskParams.update(taskParams);
                taskFragment.refresh();
            }
        }

        // The location list is fetched on every refresh, whichever tab is showing, with the user's
        // token and id from UserCache and the filter's type. If the response code is not 1, locate
        // keeps its previous value.
        OkGo.<AMBaseDto<Locate>>get(Constants.locationListUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("userid", UserCache.user(mContext).getUser_id())
                .params("type", taskParams.getType())
                .params("locate_type", "locate")
                .execute(new NewsCallback<AMBaseDto<Locate>>() {
                    @Override
                    public void onSuccess(Response<AMBaseDto<Locate>> response) {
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

    /**
     * The type is fixed to tasks assigned to me, and the default status matches tab 0.
     */
    private void initTaskParams() {
        taskParams = TaskParams.create();
        taskParams.setType(TaskType.MyTask.TASK_ASSIGNED_TO_ME);
        taskParams.setStatus(TaskStatus.WAITING_APPROVAL);
        MyTaskParams.update(taskParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The reject count is requested again on every resume, so the third tab's label stays
        // current.
        UpdateRejectCount.getInstance().update(mContext);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RejectCountEvent event) {
        // Tab 2 exists only once initView has built the tabs.
        if (mTabLayout != null && mTabLayout.getTabAt(2) != null) {
            int total = event.count.getTotal();

            // A zero total shows the plain title; otherwise the count is appended, so a total of 3
            // gives "被驳回(3)".
            if (total == 0) {
                mTabLayout.getTabAt(2).setText(String.format("被驳回", total));

            } else {
                mTabLayout.getTabAt(2).setText(String.format("被驳回(%d)", total));

            }
        }

    }

    /**
     * Passes a date chosen in DateSelectActivity to the popup. It is ignored until the popup has
     * been created once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateEvent(DateEvent event) {
        if (screeningPop == null) {
            return;
        }
        screeningPop.setCustomDate(event.date);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
