/*
 * Shows one task passed in through the intent as a detail screen, with an image banner, text
 * fields, a static map image and a status history list, plus the actions the current user may take
 * on it. initView binds the views and reads the task, initEvent wires the listeners, and initData
 * loads the cached user before calling handleData, which fills the fields and picks the visible
 * buttons from the task status and the user's role. Give-up and review decisions go through
 * UpdateTaskHelper and, on success, close the screen and post a TaskUpdateEvent. The map image is
 * fetched asynchronously, and its subscription is disposed in onDestroy.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.BitmapConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.RealTimeInformationAdapter;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.TaskHelper;
import com.ralnerex.everyonewitnessed.common.TaskStatus;
import com.ralnerex.everyonewitnessed.common.UpdateTaskHelper;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.entity.User;
import com.ralnerex.everyonewitnessed.event.TaskUpdateEvent;
import com.ralnerex.everyonewitnessed.fragment.ContentCheckFragment;
import com.ralnerex.everyonewitnessed.tool.BannerImageLoader;
import com.ralnerex.everyonewitnessed.widget.OptionsDialog;
import com.ralnerex.everyonewitnessed.widget.TaskDistributionView;
import com.ralnerex.everyonewitnessed.widget.TaskReviewView;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.BigDecimalTool;
import com.xingzhi.android.open.tool.MapTool;
import com.xingzhi.android.open.widget.CustomLinearLayoutManager;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles every action button itself through onClick, which switches on the clicked view's id; the
 * status-history list and the two review checkboxes get their own listeners in initEvent.
 */
public class MyTaskDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for ExecutionTaskActivity; onActivityResult matches it to close this screen
     * when execution returns RESULT_OK.
     */
    private static final int TASK_EXECUTION = 17;

    /**
     * Role of the cached user, set in initData before handleData reads it to choose buttons and
     * panels.
     */
    private int role;
    /**
     * Banner image URLs, rebuilt by handleData; the banner click listener indexes into it with the
     * tapped position.
     */
    private List<String> mBannerUrl;
    private User user;
    /**
     * Task read from the "taskDetails" intent extra in initView; every field, button rule and
     * request below reads from it.
     */
    private Task.TaskModel taskDetails;


    private Banner mBanner;
    private TextView mTvTaskId;
    private TextView mTvLocateTitle;
    private TextView mTvPrice;
    private TextView mTvCampaignName;
    private TextView mTvAdvertiserName;
    private TextView mTvBrandName;
    private TextView mTvMediaType;
    private TextView mTvPointNumber;
    private LinearLayout mLlPointLocate;
    private TextView mTvPointLocate;
    private TextView mTvStartEndDate;
    private TextView mTvTakeDate;
    private TextView mTvLocate;
    private TextView mTvDistance;
    private ImageView mIvLocation;
    private TextView mTvProcessInformationTitle;
    private RealTimeInformationAdapter mAdRealTimeInformation;
    private Button mBtnCheckContent;
    private Button mBtnTaskGiveUp;
    private Button mBtnTaskExecution;
    private Button mBtnTheExecutionOf;
    private Button mBtnBackHall;
    private Button mBtnDistributeTask;
    private Button mBtnAgainDistributeTask;
    private Button mBtnTaskAudit;
    private Button mBtnTaskApprove;
    private Button mBtnTaskDismissal;

    private LinearLayout mLlBaseOperation;
    private RelativeLayout mRlTaskReviewOperation;
    private Button mBtnTaskReviewCheckContent;
    private Button mBtnTaskReviewBack;
    /**
     * Subscription of the map image request, kept so onDestroy can dispose it and no image is set
     * after the screen is gone.
     */
    private Disposable mMapDisposable;
    private EditText mEtTaskReviewDismissReason;
    private CheckBox mCbTaskReviewApproved;
    private CheckBox mCbTaskReviewAuditNotThrough;
    private Button mBtnTaskReviewConfirm;

    /**
     * Holds the ContentCheckFragment in the reviewer panel; its visibility doubles as the flag for
     * whether that fragment is currently attached.
     */
    private FrameLayout mFlContentCheckContainer;



    /**
     * Layout inflated for this screen; every id looked up in initView must exist in it.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_my_task_details;
    }

    /**
     * Binds all views and reads the task extra; the banner is configured here, but its images are
     * only set later by handleData.
     */
    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        taskDetails = (Task.TaskModel) getIntent().getSerializableExtra("taskDetails");
        mBanner = findViewById(R.id.banner);
        initBanner();

        mTvTaskId = contentView.findViewById(R.id.tv_task_id);
        mTvLocateTitle = contentView.findViewById(R.id.tv_locate_title);
        mTvPrice = contentView.findViewById(R.id.tv_price);
        mTvCampaignName = contentView.findViewById(R.id.tv_campaign_name);
        mTvAdvertiserName = contentView.findViewById(R.id.tv_advertiser_name);
        mTvBrandName = contentView.findViewById(R.id.tv_brand_name);
        mTvMediaType = contentView.findViewById(R.id.tv_media_type);
        mTvPointNumber = contentView.findViewById(R.id.tv_point_number);
        mLlPointLocate = contentView.findViewById(R.id.ll_point_locate);
        mTvPointLocate = contentView.findViewById(R.id.tv_point_locate);
        mTvStartEndDate = contentView.findViewById(R.id.tv_start_end_date);
        mTvTakeDate = contentView.findViewById(R.id.tv_take_date);
        mTvLocate = contentView.findViewById(R.id.tv_locate);
        mTvDistance = contentView.findViewById(R.id.tv_distance);
        mIvLocation = contentView.findViewById(R.id.iv_location);
        mTvProcessInformationTitle = contentView.findViewById(R.id.tv_process_information_title);
        // Scrolling is turned off on the layout manager so the status history list does not scroll
        // on its own.
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        CustomLinearLayoutManager customLinearLayoutManager = new CustomLinearLayoutManager(mContext);
        customLinearLayoutManager.setScrollEnabled(false);
        recyclerView.setLayoutManager(customLinearLayoutManager);
        mAdRealTimeInformation = new RealTimeInformationAdapter();
        recyclerView.setAdapter(mAdRealTimeInformation);

        mBtnCheckContent = contentView.findViewById(R.id.btn_check_content);
        mBtnTaskGiveUp = contentView.findViewById(R.id.btn_task_give_up);
        mBtnTaskExecution = contentView.findViewById(R.id.btn_task_execution);
        mBtnTheExecutionOf = contentView.findViewById(R.id.btn_the_execution_of);
        mBtnBackHall = contentView.findViewById(R.id.btn_back_hall);
        mBtnDistributeTask = contentView.findViewById(R.id.btn_distribute_task);
        mBtnAgainDistributeTask = contentView.findViewById(R.id.btn_again_distribute_task);
        mBtnTaskAudit = contentView.findViewById(R.id.btn_task_audit);
        mBtnTaskApprove = contentView.findViewById(R.id.btn_task_approve);
        mBtnTaskDismissal = contentView.findViewById(R.id.btn_task_dismissal);

        mLlBaseOperation = contentView.findViewById(R.id.ll_base_operation);
        mRlTaskReviewOperation = contentView.findViewById(R.id.rl_task_review_operation);
        mBtnTaskReviewCheckContent = contentView.findViewById(R.id.btn_task_review_check_content);
        mBtnTaskReviewBack = contentView.findViewById(R.id.btn_task_review_back);
        mEtTaskReviewDismissReason = contentView.findViewById(R.id.et_task_review_dismiss_reason);
        mCbTaskReviewApproved = contentView.findViewById(R.id.cb_task_review_approved);
        mCbTaskReviewAuditNotThrough = contentView.findViewById(R.id.cb_task_review_audit_not_through);
        mBtnTaskReviewConfirm = contentView.findViewById(R.id.btn_task_review_confirm);

        mFlContentCheckContainer = contentView.findViewById(R.id.fl_content_check_container);

        // Tasks of type "Assign" hide the price title bar; other types keep it.
        if (taskDetails.getTaskType().equals("Assign")) {
            findViewById(R.id.ll_price_title_bar).setVisibility(View.GONE);
        }
    }

    private void initBanner() {
        // 设置banner样式
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        // 设置图片加载器
        mBanner.setImageLoader(new BannerImageLoader());
        // 设置banner动画效果
        mBanner.setBannerAnimation(Transformer.Default);
        // 设置自动轮播
        mBanner.isAutoPlay(true);
        // 设置轮播时间
        mBanner.setDelayTime(3000);
        // 设置指示器位置
        mBanner.setIndicatorGravity(BannerConfig.RIGHT);
        mBanner.setOnBannerListener(position -> {
            // Previews only the tapped image as a one-item list, so the preview index is always 0.
            // The position indexes mBannerUrl, which handleData fills.
            if (mBannerUrl.size() > 0) {
                List<LocalMedia> localMediaList = new ArrayList<>();
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(mBannerUrl.get(position));
                localMediaList.add(localMedia);
                PictureSelector.create(MyTaskDetailsActivity.this).externalPicturePreview(0, localMediaList);
            }
        });
    }

    /**
     * Registers this activity as click listener for the location image and all action buttons, so
     * each of them is routed to onClick.
     */
    @Override
    public void initEvent() {
        mIvLocation.setOnClickListener(this);
        mBtnCheckContent.setOnClickListener(this);
        mBtnTaskGiveUp.setOnClickListener(this);
        mBtnTaskExecution.setOnClickListener(this);
        mBtnTheExecutionOf.setOnClickListener(this);
        mBtnBackHall.setOnClickListener(this);
        mBtnDistributeTask.setOnClickListener(this);
        mBtnAgainDistributeTask.setOnClickListener(this);
        mBtnTaskAudit.setOnClickListener(this);
        mBtnTaskApprove.setOnClickListener(this);
        mBtnTaskDismissal.setOnClickListener(this);

        mBtnTaskReviewCheckContent.setOnClickListener(this);
        mBtnTaskReviewBack.setOnClickListener(this);
        mBtnTaskReviewConfirm.setOnClickListener(this);

        // The two review checkboxes act as a pair: checking one unchecks the other, but unchecking
        // leaves both clear, which taskReviewConfirm then rejects with a toast.
        mCbTaskReviewApproved.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                mCbTaskReviewAuditNotThrough.setChecked(false);
            }
        });

        mCbTaskReviewAuditNotThrough.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                mCbTaskReviewApproved.setChecked(false);
            }
        });

        // Only history entries whose status text contains "已上传" or "被驳回" open
        // ContentCheckActivity, passing the task's pdtSplImages the same way the check-content
        // button does; other entries ignore taps.
        mAdRealTimeInformation.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
            Task.TaskModel.StatusChangeHistory statusChangeHistory = mAdRealTimeInformation.getItem(position);
            if (statusChangeHistory.getStatusText().contains("已上传") || statusChangeHistory.getStatusText().contains("被驳回")) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("pdtSplImages", (Serializable) taskDetails.getPdtSplImages());
                ActivityTool.skipActivity(mContext, ContentCheckActivity.class, bundle);
            }
        });
    }

    /**
     * Loads the user and role before handleData, because handleData's button rules read role and
     * user; the map request is started last.
     */
    @Override
    public void initData() {
        if (taskDetails == null) {
            finish();
        }

        user = UserCache.user(mContext);
        role = user.getRole();

        // Needs the views bound in initView and the role set just above.
        handleData();

        getLocationData();
    }

    /**
     * Routes clicks from the views registered in initEvent by id; ids with no case fall through to
     * the empty default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_location:
                navigation();
                break;
            case R.id.btn_check_content:
                // Hands the task's pdtSplImages list to ContentCheckActivity as a Serializable
                // extra, so the list object must be serializable for the cast to succeed.
                Bundle bundle = new Bundle();
                bundle.putSerializable("pdtSplImages", (Serializable) taskDetails.getPdtSplImages());
                ActivityTool.skipActivity(mContext, ContentCheckActivity.class, bundle);
                break;
            case R.id.btn_task_give_up:
                // Give-up asks for confirmation first; only the positive button sends
                // FALLBACK_TASK with an empty reason, and the success callback closes the screen
                // and posts TaskUpdateEvent for EventBus subscribers.
                new AlertDialog.Builder(mContext).setMessage("确认放弃吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("放弃", (dialog, which) -> UpdateTaskHelper.getInstance().update(mContext, taskDetails.getId(), UpdateTaskHelper.FALLBACK_TASK, "", task -> {
                            ActivityTool.finish(mContext);
                            EventBus.getDefault().post(new TaskUpdateEvent());
                        }))
                        .show();
                break;
            case R.id.btn_task_execution:
                // Starts execution for a result, passing the whole task plus its id as "slotId";
                // the result is handled in onActivityResult.
                bundle = new Bundle();
                bundle.putSerializable("taskDetails", taskDetails);
                bundle.putInt("slotId", taskDetails.getId());
                ActivityTool.skipActivityForResult(this, ExecutionTaskActivity.class, bundle, TASK_EXECUTION);
                break;
            case R.id.btn_back_hall:
                ActivityTool.finish(mContext);
                break;
            // Both distribute buttons open the same TaskDistributionView with the task id
            // converted to a string.
            case R.id.btn_distribute_task:
                new TaskDistributionView(mContext, taskDetails.getId() + "").show();
                break;
            case R.id.btn_again_distribute_task:
                new TaskDistributionView(mContext, taskDetails.getId() + "").show();
                break;
            case R.id.btn_task_audit:
                new TaskReviewView(mContext).show();
                break;
            case R.id.btn_task_approve:
                showToast("审核通过");
                break;
            case R.id.btn_task_dismissal:
                showToast("被驳回");
                break;
            case R.id.btn_task_review_check_content:
                // Returns early when the container is already visible, so repeated taps never add
                // a second ContentCheckFragment on top of the first.
                if (mFlContentCheckContainer.getVisibility() == View.VISIBLE) return;
                ContentCheckFragment contentCheckFragment = ContentCheckFragment.newInstance();
                bundle = new Bundle();
                bundle.putSerializable("pdtSplImages", (Serializable) taskDetails.getPdtSplImages());
                contentCheckFragment.setArguments(bundle);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.fl_content_check_container, contentCheckFragment);
                transaction.commit();
                mFlContentCheckContainer.setVisibility(View.VISIBLE);
                // The back button is relabelled "关闭" while the fragment is open, and its click
                // then closes the fragment instead of the screen.
                mBtnTaskReviewBack.setText("关闭");
                break;
            case R.id.btn_task_review_back:
                // With the content fragment open, back removes it and hides the container,
                // restoring the label "返回"; pressed again with the container hidden, back finishes
                // the screen.
                if (mFlContentCheckContainer.getVisibility() == View.VISIBLE) {
                    mFlContentCheckContainer.removeAllViews();
                    getSupportFragmentManager().beginTransaction()
                            .remove(getSupportFragmentManager().findFragmentById(R.id.fl_content_check_container)).commit();
                    mFlContentCheckContainer.setVisibility(View.GONE);
                    mBtnTaskReviewBack.setText("返回");
                } else {
                    finish();
                }
                break;
            case R.id.btn_task_review_confirm:
                taskReviewConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * 获取地图图片
     */
    private void getLocationData() {
        // Requests a static map image of the task location from the Baidu static image API and
        // shows it in the location image view.
        double longitude = taskDetails.getLongitude();
        double latitude = taskDetails.getLatitude();

        // A zero longitude or latitude is taken as no location: the map image and its navigation
        // tap are hidden and no request is made.
        if (longitude == 0 || latitude == 0) {
            mIvLocation.setVisibility(View.GONE);
            return;
        }

        // Locale.US keeps the %f separator a dot whatever the device locale; %f prints six
        // decimals, so longitude 116.404 becomes "116.404000", and markers gets longitude first,
        // then latitude.
        String url = String.format(
                Locale.US,
                "http://api.map.baidu.com/staticimage/v2?" +
                        "ak=%s" +
                        "&mcode=%s" +
                        "&width=512&height=256" +
                        "&zoom=18" +
                        "&scale=2" +
                        "&markers=%f,%f" +
                        "&markerStyles=l,A,0xff0000",
                "YOUR_BAIDU_AK",
                "YOUR_BAIDU_MCODE",
                longitude,
                latitude
        );

        // The request runs on the io scheduler and delivers on the main thread, because onNext
        // sets the bitmap on a view.
        OkGo.<Bitmap>post(url)
                .converter(new BitmapConvert())
                .adapt(new ObservableResponse<Bitmap>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Response<Bitmap>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Stores the subscription as soon as it starts, so onDestroy can cancel a
                        // request still in flight.
                        mMapDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Response<Bitmap> bitmapResponse) {
                        mIvLocation.setImageBitmap(bitmapResponse.body());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failures are only printed; the image view keeps whatever it showed
                        // before.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    /**
     * 处理数据
     */
    private void handleData() {
        // Flattens every time entry of every sample image into one banner list; for example two
        // images with three and two time entries give five URLs in that order.
        List<Task.TaskModel.PdtSplImages> pdtSplImages = taskDetails.getPdtSampleImages();
        mBannerUrl = new ArrayList<>();
        if (pdtSplImages != null && pdtSplImages.size() > 0) {
            for (Task.TaskModel.PdtSplImages pdtSplImage : pdtSplImages) {
                for (Task.TaskModel.PdtSplImages.TimeInfo timeInfo : pdtSplImage.getTimeInfo()) {
                    mBannerUrl.add(timeInfo.getOriginalUrl());
                }
            }
        } else {
            // With no sample images the banner shows one entry, the task logo URL.
            mBannerUrl.add(taskDetails.getLogoUrl());
        }
        // Passing the list to the banner replaces its images, so the indices the click listener
        // sees match mBannerUrl.
        mBanner.update(mBannerUrl);

        mTvTaskId.setText(String.valueOf(taskDetails.getId()));
        mTvCampaignName.setText(taskDetails.getCampaignName());
        // Shows the price after a "¥ " prefix, formatted through BigDecimalTool with 2 as the
        // digit argument.
        mTvPrice.setText(String.format("¥ %s", BigDecimalTool.toDecimal(taskDetails.getPrice(), 2)));
        mTvAdvertiserName.setText(taskDetails.getAdvertiserName());
        mTvBrandName.setText(taskDetails.getBrandName());
        mTvMediaType.setText(taskDetails.getMediaCategory());
        mTvPointNumber.setText(taskDetails.getSlotNo());
        // The point locate row appears only when locate3 has text; otherwise the whole row is
        // hidden.
        if (!TextUtils.isEmpty(taskDetails.getLocate3())) {
            mTvPointLocate.setText(taskDetails.getLocate3());
            mLlPointLocate.setVisibility(View.VISIBLE);
        } else {
            mLlPointLocate.setVisibility(View.GONE);
        }
        mTvStartEndDate.setText(String.format("%s~%s", taskDetails.getStartDate(), taskDetails.getEndDate()));
        mTvTakeDate.setText(String.format("%s~%s", taskDetails.getTakeStart(), taskDetails.getTakeEnd()));
        // Builds the address as the region name followed by TaskHelper.locate of the three locate
        // parts, and shows the same text in both the title and the body.
        String locate = String.format(
                "%s%s",
                taskDetails.getRegionName(),
                TaskHelper.locate(taskDetails.getLocate1(), taskDetails.getLocate2(), taskDetails.getLocate3())
        );
        mTvLocate.setText(locate);
        mTvLocateTitle.setText(locate);

        // Distance is computed only when both the current location and the task location are
        // non-zero; otherwise mTvDistance keeps its layout text.
        if (Location.longitude != 0 && Location.latitude != 0 && taskDetails.getLongitude() != 0 && taskDetails.getLatitude() != 0) {
            String distance = MapTool.getDistanceFormat(Location.longitude, Location.latitude, taskDetails.getLongitude(), taskDetails.getLatitude());
            mTvDistance.setText(distance);
        }

        // A null history changes nothing; an empty one hides the section title; a non-empty one is
        // appended to the adapter.
        if (taskDetails.getStatusChangeHistory() != null) {
            if (taskDetails.getStatusChangeHistory().size() > 0) {
                mAdRealTimeInformation.addData(taskDetails.getStatusChangeHistory());
            } else {
                mTvProcessInformationTitle.setVisibility(View.GONE);
            }
        }

        // Every action button starts hidden so the status switch below only has to turn on the
        // ones that apply.
        mBtnCheckContent.setVisibility(View.GONE);
        mBtnTaskGiveUp.setVisibility(View.GONE);
        mBtnTaskExecution.setVisibility(View.GONE);
        mBtnTheExecutionOf.setVisibility(View.GONE);
        mBtnBackHall.setVisibility(View.GONE);
        mBtnDistributeTask.setVisibility(View.GONE);
        mBtnAgainDistributeTask.setVisibility(View.GONE);
        mBtnTaskAudit.setVisibility(View.GONE);
        mBtnTaskApprove.setVisibility(View.GONE);
        // Reviewers looking at a task waiting for approval get the review panel instead of the
        // base buttons; every other role and status keeps the base buttons.
        if (role == Role.REVIEW && taskDetails.getStatus() == TaskStatus.WAITING_APPROVAL) {
            mLlBaseOperation.setVisibility(View.GONE);
            mRlTaskReviewOperation.setVisibility(View.VISIBLE);
        } else {
            mLlBaseOperation.setVisibility(View.VISIBLE);
            mRlTaskReviewOperation.setVisibility(View.GONE);
        }

        mBtnTaskDismissal.setVisibility(View.GONE);


        // 按任务状态与用户角色显示操作按钮
        switch (taskDetails.getStatus()) {
            case TaskStatus.TASK_COMPLETED:
                if (role == Role.MONITORING) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.WAITING_FOR_DISTRIBUTION:
                // Only the distribution role sees the distribute button here; the first comparison
                // adds nothing, since a role equal to DISTRIBUTION already differs from
                // MONITORING.
                if (role != Role.MONITORING && role == Role.DISTRIBUTION) {
                    mBtnDistributeTask.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.ALREADY_DISTRIBUTION:
                if (role == Role.MONITORING) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    if (taskDetails.getTaskType().equals("Assign")) {
                        // For "Assign" tasks the distribution role may act only when the task's
                        // servant mobile matches the user's mobile; TextUtils.equals compares
                        // null-safely and counts two nulls as equal.
                        if (TextUtils.equals(taskDetails.getServantMobile(), user.getMobile())) {
                            mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                            mBtnCheckContent.setVisibility(View.VISIBLE);
                            mBtnTaskExecution.setVisibility(View.VISIBLE);
                        } else {
                            mBtnCheckContent.setVisibility(View.VISIBLE);
                            mBtnBackHall.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBtnCheckContent.setVisibility(View.VISIBLE);
                        mBtnBackHall.setVisibility(View.VISIBLE);
                    }

                } else {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.TASK_EXECUTION:
                if (role == Role.MONITORING) {
                    mBtnTaskExecution.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    if (taskDetails.getTaskType().equals("Assign")) {
                        if (TextUtils.equals(taskDetails.getServantMobile(), user.getMobile())) {
                            mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                            mBtnTheExecutionOf.setVisibility(View.VISIBLE);
                        } else {
                            mBtnCheckContent.setVisibility(View.VISIBLE);
                            mBtnBackHall.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBtnTaskExecution.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                    mBtnTheExecutionOf.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.WAITING_APPROVAL:
                if (role == Role.MONITORING) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.APPROVED:
                if (role == Role.MONITORING) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnTaskApprove.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.DISMISSAL_OF_RETASK:
                if (role == Role.MONITORING) {
                    mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnTaskExecution.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnTaskExecution.setVisibility(View.VISIBLE);
                } else {
                    // Roles other than monitoring and distribution see check-content and the
                    // dismissal button for a task sent back for redo.
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnTaskDismissal.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.WAIT_EXECUTION:
                if (role == Role.MONITORING) {
                    mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                    mBtnTaskExecution.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    if (taskDetails.getTaskType().equals("Assign")) {
                        if (TextUtils.equals(taskDetails.getServantMobile(), user.getMobile())) {
                            mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                            mBtnTaskExecution.setVisibility(View.VISIBLE);
                        } else {
                            mBtnCheckContent.setVisibility(View.VISIBLE);
                            mBtnBackHall.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                        mBtnTaskExecution.setVisibility(View.VISIBLE);
                    }
                } else {
                    mBtnTaskGiveUp.setVisibility(View.VISIBLE);
                    mBtnTaskExecution.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.GIVE_UP_CORRECT:
                if (role == Role.MONITORING) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnTaskExecution.setVisibility(View.VISIBLE);
                }
                break;
            case TaskStatus.UNFINISHED:
                if (role == Role.MONITORING) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                }
                // Back-to-hall is shown for every role on an unfinished task, while check-content
                // stays limited to monitoring and distribution.
                mBtnBackHall.setVisibility(View.VISIBLE);

                break;
            case TaskStatus.GIVE_UP_TASK:
                if (role == Role.MONITORING) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                } else if (role == Role.DISTRIBUTION) {
                    mBtnCheckContent.setVisibility(View.VISIBLE);
                    mBtnBackHall.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the reviewer's decision from the two checkboxes and sends it with the trimmed reason;
     * approval wins when checked, and the reason is sent with it too, possibly empty.
     */
    private void taskReviewConfirm() {
        int status;
        String reason = mEtTaskReviewDismissReason.getText().toString().trim();

        if (mCbTaskReviewApproved.isChecked()) {
            status = UpdateTaskHelper.APPROVED;
        } else if (mCbTaskReviewAuditNotThrough.isChecked()) {
            status = UpdateTaskHelper.AUDIT_NOT_THROUGH;
            // A rejection needs a non-empty reason after trimming; a reason of only spaces stops
            // here with a toast.
            if (TextUtils.isEmpty(reason)) {
                showToast("请输入驳回原因");
                return;
            }
        } else {
            // Neither box checked: nothing is sent and a toast asks for a result.
            showToast("请选勾选审核结果");
            return;
        }

        // On success the screen closes and TaskUpdateEvent is posted, the same as after a give-up.
        UpdateTaskHelper.getInstance().update(mContext, taskDetails.getId(), status, reason, task -> {
            ActivityTool.finish(mContext);
            EventBus.getDefault().post(new TaskUpdateEvent());
        });
    }

    /**
     * Closes this screen only when ExecutionTaskActivity returns RESULT_OK for TASK_EXECUTION; a
     * cancelled execution leaves it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TASK_EXECUTION && resultCode == RESULT_OK) {
            ActivityTool.finish(mContext);
        }
    }

    /**
     * 导航
     */
    private void navigation() {
        // Offers navigation through the installed map apps, checked by package name for Baidu Maps
        // and Amap.
        final List<String> mapList = new ArrayList<>();

        if (MapTool.isInstallByread("com.baidu.BaiduMap")) {
            mapList.add("百度地图");
        }

        if (MapTool.isInstallByread("com.autonavi.minimap")) {
            mapList.add("高德地图");
        }

        // With neither app installed a toast asks for one and no dialog opens.
        if (mapList.size() == 0) {
            showToast("请安装百度或高德客户端");
            return;
        }

        OptionsDialog dialog = new OptionsDialog(mContext);
        // The chosen label is matched back by its text, so these labels must equal the strings
        // added above, or the tap does nothing.
        dialog.setItems(mapList.toArray(new String[mapList.size()]), (dialog1, which) -> {
            if (mapList.get(which).equals("百度地图")) {
                // Passes the current position as origin and the task coordinates as destination,
                // latitude before longitude as strings, with locate1 as the destination name.
                MapTool.invokingBD(mContext, Location.latitude + "", Location.longitude + "", "", taskDetails.getLatitude() + "", taskDetails.getLongitude() + "", taskDetails.getLocate1());
            } else if (mapList.get(which).equals("高德地图")) {
                MapTool.invokingGD(mContext, Location.latitude + "", Location.longitude + "", "", taskDetails.getLatitude() + "", taskDetails.getLongitude() + "", taskDetails.getLocate1());
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Cancels the map image request before the activity is torn down, so its callback never
     * touches a destroyed view.
     */
    @Override
    protected void onDestroy() {
        if (mMapDisposable != null) {
            mMapDisposable.dispose();
        }
        super.onDestroy();
    }

}
