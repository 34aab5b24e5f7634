/*
 * Shows the details of one task received as the serializable "taskDetails" extra and lets the user
 * accept it. initView reads the task and binds the views, initEvent wires the map image and the
 * accept button, and initData fills the text, the banner and the static map image from that same
 * task. Accepting either closes the screen with a toast or opens the execution screen for a
 * result. A RESULT_OK from that screen also closes this one. The taskDetails field is shared by
 * every step. The accept path overwrites its id before passing it on.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.BitmapConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okrx2.adapter.ObservableResponse;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.TaskHallParams;
import com.ralnerex.everyonewitnessed.common.TaskHelper;
import com.ralnerex.everyonewitnessed.common.TaskType;
import com.ralnerex.everyonewitnessed.common.UpdateTaskHelper;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.tool.BannerImageLoader;
import com.ralnerex.everyonewitnessed.widget.OptionsDialog;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.BigDecimalTool;
import com.xingzhi.android.open.tool.MapTool;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 任务大厅详情
 */

public class TaskHallDetailsActivity extends BaseActivity {
    /**
     * Request code for the execution screen; onActivityResult matches on it to decide whether to
     * close this screen.
     */
    private static final int TASK_EXECUTION = 17;

    /**
     * Null when the extra is missing. initData checks this and finishes the activity before any
     * field is read.
     */
    private Task.TaskModel taskDetails;

    private TextView mTvCampaignName;
    private TextView mTvLocateTitle;
    private TextView mTvPrice;
    private TextView mTvNumberOfExecutions;
    private TextView mTvHasNumberExecutions;
    private TextView mTvTimesPerTask;
    private TextView mTvTaskId;
    private TextView mTvAdvertiserName;
    private TextView mTvBrandName;
    private TextView mTvMediaType;
    private TextView mTvPointNumber;
    private TextView mTvPointLocate;
    private LinearLayout mLlPointLocate;
    private TextView mTvStartEndDate;
    private TextView mTvTakeDate;
    private TextView mTvLocate;
    private TextView mTvDistance;
    private ImageView mIvLocation;

    private Banner mBanner;
    /**
     * Image URLs shown by the banner, in display order. Filled by handleData, and read by index in
     * the banner click listener.
     */
    private List<String> mBannerUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_hall_details;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Nothing here dereferences taskDetails; the null check happens in initData, so the view
        // lookups below still run for a missing task.
        taskDetails = (Task.TaskModel) getIntent().getSerializableExtra("taskDetails");

        initBanner();

        mTvCampaignName = view.findViewById(R.id.tv_campaign_name);
        mTvLocateTitle = view.findViewById(R.id.tv_locate_title);
        mTvPrice = view.findViewById(R.id.tv_price);
        mTvNumberOfExecutions = view.findViewById(R.id.tv_number_of_executions);
        mTvHasNumberExecutions = view.findViewById(R.id.tv_has_number_executions);
        mTvTimesPerTask = view.findViewById(R.id.tv_times_per_task);
        mTvTaskId = view.findViewById(R.id.tv_task_id);
        mTvAdvertiserName = view.findViewById(R.id.tv_advertiser_name);
        mTvBrandName = view.findViewById(R.id.tv_brand_name);
        mTvMediaType = view.findViewById(R.id.tv_media_type);
        mTvPointNumber = view.findViewById(R.id.tv_point_number);
        mLlPointLocate = view.findViewById(R.id.ll_point_locate);
        mTvPointLocate = view.findViewById(R.id.tv_point_locate);
        mTvStartEndDate = view.findViewById(R.id.tv_start_end_date);
        mTvTakeDate = view.findViewById(R.id.tv_take_date);
        mTvLocate = view.findViewById(R.id.tv_locate);
        mTvDistance = view.findViewById(R.id.tv_distance);
        mIvLocation = view.findViewById(R.id.iv_location);

        // For hall type 6, the execution-count rows and their divider are hidden. The views are
        // still bound, so handleData can set their text safely.
        if (TaskHallParams.get() != null && TaskHallParams.get().getType() == TaskType.TaskHall.TASK_HALL_GRAB_THE_ORDER) {
            findViewById(R.id.ll_number_of_executions).setVisibility(View.GONE);
            findViewById(R.id.ll_has_number_executions).setVisibility(View.GONE);
            findViewById(R.id.ll_times_per_task).setVisibility(View.GONE);
            findViewById(R.id.view_divider_01).setVisibility(View.GONE);
        }
    }

    /**
     * Sets the banner's look only: a circle indicator on the right and autoplay every 3000 ms. The
     * images arrive later through mBanner.update in handleData.
     */
    private void initBanner() {
        mBanner = findViewById(R.id.banner);
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        mBanner.setImageLoader(new BannerImageLoader());
        mBanner.setBannerAnimation(Transformer.Default);
        mBanner.isAutoPlay(true);
        mBanner.setDelayTime(3000);
        mBanner.setIndicatorGravity(BannerConfig.RIGHT);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // mBannerUrl is created in handleData. The preview gets only the clicked image as
                // a one-item list, so the start index is always 0.
                if (mBannerUrl.size() > 0) {
                    List<LocalMedia> list = new ArrayList<>();
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(mBannerUrl.get(position));
                    list.add(localMedia);
                    PictureSelector.create(TaskHallDetailsActivity.this).externalPicturePreview(0, list);
                }
            }
        });
    }

    @Override
    public void initEvent() {
        // Tapping the static map image offers to navigate to the task's coordinates.
        mIvLocation.setOnClickListener(v -> {
            navigation();
        });
        findViewById(R.id.btn_get_task).setOnClickListener(v -> new AlertDialog.Builder(mContext)
                .setMessage("确定领取该任务吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (DialogInterface dialog, int which) -> {
                    // A null result means the task was accepted with nothing left to execute here,
                    // so the screen just closes. Otherwise the returned slot id replaces the
                    // model's id before the model goes to ExecutionTaskActivity. That changes
                    // taskDetails for the rest of this activity's life.
                    UpdateTaskHelper.getInstance().update(mContext, taskDetails.getId(), UpdateTaskHelper.ACCEPT_TASK, "", task -> {
                        if (task == null) {
                            showToast("领取成功");
                            finish();
                        } else {
                            Bundle bundle = new Bundle();
                            taskDetails.setId(task.getSlotId());
                            bundle.putSerializable("taskDetails", taskDetails);
                            ActivityTool.skipActivityForResult(TaskHallDetailsActivity.this,
                                    ExecutionTaskActivity.class, bundle, TASK_EXECUTION);
                        }
                    });
                }).show());
    }

    @Override
    public void initData() {
        // With no task there is nothing to show, and every later step reads taskDetails.
        if (taskDetails == null) {
            finish();
            return;
        }
        handleData();
        getLocationData();
    }

    /**
     * Builds a static map image URL with a marker at the task's coordinates. It fetches the bitmap
     * on the io scheduler and sets it on the main thread. A zero longitude or latitude counts as
     * "no location" and hides the image. A failed request is only printed, so the image keeps
     * whatever the layout gave it.
     */
    private void getLocationData() {
        double longitude = taskDetails.getLongitude();
        double latitude = taskDetails.getLatitude();
        if (longitude != 0 && latitude != 0) {
            // Locale.US keeps a dot as the decimal separator in the %f values whatever the device
            // locale, e.g. 116.4 becomes "116.400000".
            String url = String.format(Locale.US, "http://api.map.baidu.com/staticimage/v2?ak=%s&mcode=%s&width=512&height=256&zoom=18&scale=2&markers=%f,%f&markerStyles=l,A,0xff0000", "YOUR_BAIDU_AK", "YOUR_BAIDU_MCODE", longitude, latitude);
            OkGo.<Bitmap>post(url)
                    .converter(new BitmapConvert())
                    .adapt(new ObservableResponse<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Response<Bitmap>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull Response<Bitmap> bitmapResponse) {
                            mIvLocation.setImageBitmap(bitmapResponse.body());
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            mIvLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Flattens every TimeInfo of every sample image into one URL list. For example, two sample
     * images with three and one TimeInfo entries give four banner URLs. A null or empty sample
     * list falls back to the single logo URL. Sample images whose TimeInfo lists are all empty
     * leave the banner with no URLs, which the click listener's size check covers.
     */
    private void handleData() {
        List<Task.TaskModel.PdtSplImages> pdtSampleImages = taskDetails.getPdtSampleImages();
        mBannerUrl = new ArrayList<>();
        if (pdtSampleImages != null && pdtSampleImages.size() > 0) {
            for (Task.TaskModel.PdtSplImages pdtSplImages : pdtSampleImages) {
                List<Task.TaskModel.PdtSplImages.TimeInfo> pdtTimeInfo = pdtSplImages.getTimeInfo();
                for (Task.TaskModel.PdtSplImages.TimeInfo timeInfo : pdtTimeInfo) {
                    mBannerUrl.add(timeInfo.getOriginalUrl());
                }
            }
        } else {
            mBannerUrl.add(taskDetails.getLogoUrl());
        }
        mBanner.update(mBannerUrl);

        // Random tasks hide the location title row. Its text is still set further down.
        if (taskDetails.getTaskType().equals("Random")) {
            mTvLocateTitle.setVisibility(View.GONE);
        }
        mTvCampaignName.setText(taskDetails.getCampaignName());
        // The price is passed through BigDecimalTool with two as the scale argument and prefixed
        // with the yuan sign.
        mTvPrice.setText("¥ " + BigDecimalTool.toDecimal(taskDetails.getPrice(), 2));
        mTvNumberOfExecutions.setText(taskDetails.getMaxTaskNum() + "次");
        mTvHasNumberExecutions.setText(taskDetails.getExecutedTaskNum() + "次");
        mTvTimesPerTask.setText(taskDetails.getTimesPerTask() + "次");
        // Appending an empty string turns the id into text before it reaches setText.
        mTvTaskId.setText(taskDetails.getId() + "");
        mTvAdvertiserName.setText(taskDetails.getAdvertiserName());
        mTvBrandName.setText(taskDetails.getBrandName());
        mTvMediaType.setText(taskDetails.getMediaCategory());
        mTvPointNumber.setText(taskDetails.getSlotNo());
        // The point-location row appears only when locate3 has text; otherwise the whole row is
        // removed from the layout.
        if (!TextUtils.isEmpty(taskDetails.getLocate3())) {
            mTvPointLocate.setText(taskDetails.getLocate3());
            mLlPointLocate.setVisibility(View.VISIBLE);
        } else {
            mLlPointLocate.setVisibility(View.GONE);
        }
        // Both date ranges are shown as "start~end", using the model's date strings unchanged.
        mTvStartEndDate.setText(String.format("%s~%s", taskDetails.getStartDate(), taskDetails.getEndDate()));
        mTvTakeDate.setText(String.format("%s~%s", taskDetails.getTakeStart(), taskDetails.getTakeEnd()));

        // Region name followed by the location TaskHelper builds from locate1 to locate3. The same
        // string goes to both the title and the body location views.
        String locate = String.format("%s%s", taskDetails.getRegionName(), TaskHelper.locate(taskDetails.getLocate1(),
                taskDetails.getLocate2(), taskDetails.getLocate3()));
        mTvLocateTitle.setText(locate);
        mTvLocate.setText(locate);

        // Distance is shown only when the device position kept in Location and the task
        // coordinates are all nonzero. Otherwise mTvDistance keeps its layout text.
        if (Location.longitude != 0 && Location.latitude != 0 && taskDetails.getLongitude() != 0 &&
                taskDetails.getLatitude() != 0) {
            String distanceFormat = MapTool.getDistanceFormat(Location.longitude, Location.latitude, taskDetails.getLongitude(), taskDetails.getLatitude());
            mTvDistance.setText(distanceFormat);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The execution screen reported success, so this details screen is closed too instead of
        // returning to a task already taken.
        if (requestCode == TASK_EXECUTION && resultCode == RESULT_OK) {
            ActivityTool.finish(mContext);
        }
    }

    /**
     * Lists only the map apps found installed, checked by package name, and shows a toast and
     * stops if there are none. The chosen label decides which app is launched, so the label
     * strings added here must match the ones compared below. The device position is the origin,
     * and the task coordinates with locate1 are the destination.
     */
    private void navigation() {
        final List<String> items = new ArrayList<>();
        if (MapTool.isInstallByread("com.baidu.BaiduMap")) {
            items.add("百度地图");
        }
        if (MapTool.isInstallByread("com.autonavi.minimap")) {
            items.add("高德地图");
        }
        if (items.size() == 0) {
            showToast("请安装百度或高德客户端");
            return;
        }
        OptionsDialog optionsDialog = new OptionsDialog(mContext);
        optionsDialog.setItems(items.toArray(new String[items.size()]), (OptionsDialog dialog, int position) -> {
            if (items.get(position).equals("百度地图")) {
                MapTool.invokingBD(mContext,
                        Location.latitude + "",
                        Location.longitude + "",
                        "",
                        taskDetails.getLatitude() + "",
                        taskDetails.getLongitude() + "",
                        taskDetails.getLocate1());
            } else if (items.get(position).equals("高德地图")) {
                MapTool.invokingGD(mContext,
                        Location.latitude + "",
                        Location.longitude + "",
                        "",
                        taskDetails.getLatitude() + "",
                        taskDetails.getLongitude() + "",
                        taskDetails.getLocate1());
            }
        });
        // The dialog is new on every call, so this check only guards the show call on this
        // instance.
        if (!optionsDialog.isShowing()) {
            optionsDialog.show();
        }
    }
}
