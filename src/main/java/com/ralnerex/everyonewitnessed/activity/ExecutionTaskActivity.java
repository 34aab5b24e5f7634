/*
 * Runs the execution screen for one task: it shows the task's sample images, guide, attachment and
 * check items, lets the user capture photos or videos, and then either saves the work as a local
 * LitePal queue entry or uploads it straight away. When the task's status allows it, initData
 * reloads a cached queue entry for the same slot and account and keeps only media whose MD5 still
 * matches the file on disk. Two media lists are shared. selectMediaInfoList holds what will be
 * submitted, and allMediaInfoList holds every media entry this screen loaded or captured; the
 * difference between them decides which files are deleted on save, upload or back. A location
 * listener registered in onStart writes the first usable fix into the static Location fields,
 * which handleData reads when it builds the time and location check values. initData relies on
 * taskDetails and the adapters set in initView, so it must run after it.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.EwApplication;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.Setting;
import com.ralnerex.everyonewitnessed.adapter.CheckItemAdapter;
import com.ralnerex.everyonewitnessed.adapter.GridImageAdapter;
import com.ralnerex.everyonewitnessed.adapter.TaskSamplePicAdapter;
import com.ralnerex.everyonewitnessed.common.ImageQuality;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.TaskStatus;
import com.ralnerex.everyonewitnessed.common.UpdateTaskHelper;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.CheckItemValues;
import com.ralnerex.everyonewitnessed.entity.MediaInfo;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.entity.TaskItemValues;
import com.ralnerex.everyonewitnessed.entity.TaskUploadQueue;
import com.ralnerex.everyonewitnessed.entity.UpdateTask;
import com.ralnerex.everyonewitnessed.event.TaskNotifyEvent;
import com.ralnerex.everyonewitnessed.event.TaskUpdateEvent;
import com.ralnerex.everyonewitnessed.service.LocationService;
import com.ralnerex.everyonewitnessed.util.FileUtils;
import com.ralnerex.everyonewitnessed.util.NetWorkUtils;
import com.ralnerex.everyonewitnessed.widget.FullyGridLayoutManager;
import com.ralnerex.everyonewitnessed.widget.OptionsDialog;
import com.ralnerex.everyonewitnessed.widget.TitleBar;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.ConvertTool;
import com.xingzhi.android.open.tool.TimeTool;
import com.xingzhi.android.open.widget.CustomGridLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * Acts as its own click listener for the cancel, two upload buttons and attachment row that
 * initEvent registers.
 */
public class ExecutionTaskActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Mode flags passed from onClick to handleData; only their difference matters, and any value
     * other than TASK_UPLOAD_LATER takes the immediate-upload branch.
     */
    private static final int TASK_UPLOAD_LATER = 17; //稍后上传
    private static final int TASK_IMMEDIATELY_UPLOAD = 18;//立即上传


    /**
     * Media that will be saved or uploaded: verified cached media plus new captures. It is the
     * list handed to the upload grid adapter, and handleData treats it as the current selection.
     */
    private List<MediaInfo> selectMediaInfoList = new ArrayList<MediaInfo>();

    private TaskSamplePicAdapter mAdTaskSamplePic;
    private RecyclerView mRvTaskSamplePic;


    private RecyclerView mRvUploadFile;
    private GridImageAdapter mAdUploadFile;

    private TextView mTvTaskGuide;

    private ImageView mIvAttachment;
    private TextView mTvAttachmentUrl;

    /**
     * Task passed in the launching Intent; every later step reads its id, campaign, status and
     * check items, so a missing extra makes initData finish the screen at once.
     */
    private Task.TaskModel taskDetails;


    private RecyclerView mRvCheckItem;
    private CheckItemAdapter mAdCheckItem;

    /**
     * Queue row restored from LitePal for this slot, or null when there is none. When set, saving
     * or a successful upload deletes it and its child rows, and onBackPressed keeps its files.
     */
    private TaskUploadQueue cacheTask;


    /**
     * Location service owned by the application object and shared with it; this screen only
     * registers its listener and starts or stops the service.
     */
    private LocationService locationService;


    @Override
    public void initView(Bundle savedInstanceState, View view) {

        // Read before anything else, because initData checks it for null and the click handlers
        // use it without further checks.
        taskDetails = (Task.TaskModel) getIntent().getSerializableExtra("taskDetails");

        //标题栏
        TitleBar titleBar = view.findViewById(R.id.title_bar);
        // The title bar's back arrow goes through onBackPressed so that files captured on this
        // screen are cleaned up, just as with the system back key.
        titleBar.getView(R.id.ll_tb_left).setOnClickListener(v -> {
            ExecutionTaskActivity.this.onBackPressed();
        });


        //任务样片
        mRvTaskSamplePic = view.findViewById(R.id.rv_task_sample_pic);
        // Sample images are laid out three per row; the upload grid below uses the same layout.
        mRvTaskSamplePic.setLayoutManager(new FullyGridLayoutManager(mContext, 3, FullyGridLayoutManager.VERTICAL, false));
        mAdTaskSamplePic = new TaskSamplePicAdapter();
        mRvTaskSamplePic.setAdapter(mAdTaskSamplePic);


        //本地文件
        mRvUploadFile = view.findViewById(R.id.rv_upload_file);
        mRvUploadFile.setLayoutManager(new FullyGridLayoutManager(mContext, 3, FullyGridLayoutManager.VERTICAL, false));
        // The listener field is assigned by its field initializer during construction, so it is
        // already set when initView passes it here.
        mAdUploadFile = new GridImageAdapter(mContext, listener);
        mRvUploadFile.setAdapter(mAdUploadFile);

        //任务指南
        mTvTaskGuide = view.findViewById(R.id.tv_task_guide);

        //任务附件
        mIvAttachment = view.findViewById(R.id.iv_attachment);
        mTvAttachmentUrl = view.findViewById(R.id.tv_attachment_url);
        mRvCheckItem = view.findViewById(R.id.recycler_view);//上刊条件选择
        // Check items are shown in two columns with scrolling turned off, so the list scrolls with
        // the page around it.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mContext, 2);
        layoutManager.setScrollEnabled(false);
        mRvCheckItem.setLayoutManager(layoutManager);
        mAdCheckItem = new CheckItemAdapter();
        mRvCheckItem.setAdapter(mAdCheckItem);


    }


    @Override
    public void initEvent() {

        // Applies the service's default client option before onStart starts it, so each time this
        // screen opens, the shared service runs with that option.
        locationService = ((EwApplication) getApplication()).locationService;
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());

        //附件
        findViewById(R.id.ll_check_attachment).setOnClickListener(this);
        //任务操作 取消 稍后上传 立刻上传
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        findViewById(R.id.btn_upload_later).setOnClickListener(this);
        findViewById(R.id.btn_immediately_upload).setOnClickListener(this);


        //样图预览
        mAdTaskSamplePic.setOnItemClickListener((adapter, view, position) -> {
            List<LocalMedia> images = new ArrayList<>();
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(mAdTaskSamplePic.getItem(position).getOriginalUrl());
            images.add(localMedia);
            PictureSelector.create(this).externalPicturePreview(0, images);
        });

    }

    @Override
    public void initData() {

        // Without a task there is nothing to show or submit, so the screen closes before any view
        // is filled.
        if (taskDetails == null) {
            finish();
            return;
        }

        //填充任务样片
        if (taskDetails.getPdtSampleImages() != null && taskDetails.getPdtSampleImages().size() > 0) {
            for (int i = 0; i < taskDetails.getPdtSampleImages().size(); i++) {
                // Each sample image contributes its getTimeInfo() entry to the sample adapter, in
                // list order.
                mAdTaskSamplePic.addData(taskDetails.getPdtSampleImages().get(i).getTimeInfo());
            }
        }


        //设置任务指南
        mTvTaskGuide.setText(TextUtils.isEmpty(taskDetails.getDescription()) ? "暂无任务指南" : taskDetails.getDescription());

        //附件
        if (TextUtils.isEmpty(taskDetails.getManualFile())) {
            // With no manual file, the icon is hidden and the text shows "无". Otherwise only the
            // icon is shown, and tapping the row opens the file in onClick.
            mIvAttachment.setVisibility(View.GONE);
            mTvAttachmentUrl.setText("无");
            mTvAttachmentUrl.setVisibility(View.VISIBLE);
        } else {
            mIvAttachment.setVisibility(View.VISIBLE);
            mTvAttachmentUrl.setVisibility(View.GONE);
        }


        //状态为7、6、3时读取本地缓存的任务
        if (taskDetails.getStatus() == TaskStatus.WAIT_EXECUTION || taskDetails.getStatus() == TaskStatus.DISMISSAL_OF_RETASK || taskDetails.getStatus() == TaskStatus.TASK_EXECUTION) {
            // Restores unfinished work only for the three listed statuses. It looks for a queue
            // row of status 0 with the same slot id and the current account, so another account's
            // cached work on this device is not loaded.
            List<TaskUploadQueue> cachedTasks = LitePal.where("slotId = ? and status = 0 and account = ?", String.valueOf(taskDetails.getId()), UserCache.user(this).getAccount()).find(TaskUploadQueue.class);
            if (cachedTasks != null && cachedTasks.size() > 0) {
                //本地图片选中
                cacheTask = cachedTasks.get(0);
                Long id = cacheTask.getId();
                // Child rows are linked to the queue by the taskuploadqueue_id column and loaded
                // separately, then attached to cacheTask so later code can read them through its
                // getters.
                List<TaskItemValues> taskItemValues = LitePal.where("taskuploadqueue_id = ?", String.valueOf(id)).find(TaskItemValues.class);
                List<CheckItemValues> checkItemValues = LitePal.where("taskuploadqueue_id = ?", String.valueOf(id)).find(CheckItemValues.class);
                List<MediaInfo> mediaInfos = LitePal.where("taskuploadqueue_id = ?", String.valueOf(id)).find(MediaInfo.class);
                cacheTask.setCheckItemValues(checkItemValues);
                cacheTask.setTaskItemValues(taskItemValues);
                cacheTask.setMedia(mediaInfos);
                if (cacheTask != null) {
                    List<MediaInfo> cachedMedia = cacheTask.getMedia();
                    if (cachedMedia != null) {
                        Iterator<MediaInfo> iterator = cachedMedia.iterator();
                        while (iterator.hasNext()) {  //删除校验不通过的文件及数据
                            MediaInfo mediaInfo = iterator.next();
                            // A cached file counts as intact only when its current MD5 equals the
                            // hash stored with it. For example, a photo edited or replaced after
                            // saving gets a new hash, so its original, cut and compressed files
                            // are deleted and it is not shown.
                            if (mediaInfo.getFileMd5().equals(FileUtils.getFileMD5ToString(mediaInfo.getPath()))) {
                                selectMediaInfoList.add(mediaInfo);
                            } else {
                                try {
                                    File file = new File(mediaInfo.getPath());
                                    if (file.exists() || file.isFile()) {
                                        file.delete();
                                    }
                                    File cutFile = new File(TextUtils.isEmpty(mediaInfo.getCutPath()) ? "" : mediaInfo.getCutPath());
                                    if (cutFile.exists() || cutFile.isFile()) {
                                        cutFile.delete();
                                    }
                                    File compressedFile = new File(TextUtils.isEmpty(mediaInfo.getCompressPath()) ? "" : mediaInfo.getCompressPath());
                                    if (compressedFile.exists() || compressedFile.isFile()) {
                                        compressedFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Removing the entry from cacheTask's own list matters later:
                                // onBackPressed uses cacheTask.getMedia() to decide which files to
                                // keep, so only verified cached media is protected there.
                                iterator.remove();
                            }
                        }
                        // Only entries that passed the hash check are still in cachedMedia here, so
                        // allMediaInfoList starts from the same set as selectMediaInfoList.
                        allMediaInfoList.addAll(cachedMedia);
                    }
                    // The adapter receives the selection list itself, so later additions in
                    // onActivityResult only need a refresh.
                    mAdUploadFile.setList(selectMediaInfoList);
                    mAdUploadFile.notifyDataSetChanged();
                }


            }

        }

        //查询上刊数据 找到上刊条件 添加到任务执行界面上
        List<Task.TaskModel.TaskCheckItems> taskCheckItems = taskDetails.getTaskCheckItems();
        // Only check items flagged as checked on the task are offered. One of them is pre-selected
        // when the cached queue holds a TaskItemValues row with the same id, which restores the
        // user's earlier choice.
        for (Task.TaskModel.TaskCheckItems checkItem : taskCheckItems) {
            if (checkItem.isChecked()) {
                if (cacheTask != null) {
                    List<TaskItemValues> itemValues = cacheTask.getTaskItemValues();
                    for (TaskItemValues itemValue : itemValues) {
                        // Ids are compared with ==, so several cached rows with one id simply
                        // select the item again.
                        if (itemValue.getItem_id() == checkItem.getId()) {
                            checkItem.setSelect(true);
                        }
                    }
                }
                mAdCheckItem.addData(checkItem);
            }
        }

    }

    /**
     * Recreated on every add tap, so each tap builds a fresh dialog with the current item
     * listener.
     */
    OptionsDialog mDialog;

    /**
     * Dialog labels; index 0 leads to photo capture and any other index to video capture.
     */
    String[] items = new String[]{"拍照", "视频"};

    /**
     * Called by the upload grid adapter when the user taps its add cell.
     */
    public GridImageAdapter.onAddPicClickListener listener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            mDialog = new OptionsDialog(mContext);
            mDialog.setItems(items, (dialog, which) -> {
                // Both choices open the camera through PictureSelector with compression on and
                // request code 188. Videos are capped at 15 * 60 = 900 seconds of recording.
                if (which == 0) {
                    PictureSelector.create(ExecutionTaskActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .compress(true)
                            .forResult(188);
                } else {
                    //视频
                    PictureSelector.create(ExecutionTaskActivity.this)
                            .openCamera(PictureMimeType.ofVideo())
                            .compress(true)
                            .recordVideoSecond(15 * 60)
                            .forResult(188);
                }
            });
            // The new dialog is shown only if it is not already showing.
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    };


    /**
     * Every media entry seen on this screen: verified cached media from initData plus each capture
     * from onActivityResult. Entries stay here even when dropped from the selection, so their
     * files can still be found and deleted.
     */
    private List<MediaInfo> allMediaInfoList = new ArrayList<MediaInfo>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 188 with RESULT_OK is handled; a cancelled camera returns another
        // result code and changes nothing.
        switch (requestCode) {
            case 188:
                if (resultCode == RESULT_OK) {
                    switch (requestCode) {
                        case 188://图片选择结果回调
                            // Each returned LocalMedia becomes a new MediaInfo, which is added to
                            // both lists, so a capture is both submitted and tracked for file
                            // cleanup.
                            List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(data);
                            for (LocalMedia localMedia : localMediaList) {
                                MediaInfo info = MediaInfo.localMedia2MediaInfo(localMedia);
                                selectMediaInfoList.add(info);
                                allMediaInfoList.add(info);
                            }
                            mAdUploadFile.setList(selectMediaInfoList);
                            mAdUploadFile.notifyDataSetChanged();
                            break;
                    }
                }
                break;
        }

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_execution_task;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_cancel://取消操作
                // Cancel finishes through ActivityTool directly rather than through onBackPressed.
                ActivityTool.finish(mContext);
                break;

            case R.id.btn_upload_later://稍后上传 17
                handleData(TASK_UPLOAD_LATER);
                break;
            case R.id.btn_immediately_upload://立即上传 18
                handleData(TASK_IMMEDIATELY_UPLOAD);
                break;

            //附件
            case R.id.ll_check_attachment:
                if (taskDetails != null && !TextUtils.isEmpty(taskDetails.getManualFile())) {
                    String manualFile = taskDetails.getManualFile();
                    // Links ending in ".pdf" open in the PDF viewer, and any other manual file
                    // opens as a web page, both titled "附件详情".
                    if (manualFile.endsWith(".pdf")) {
                        PDFActivity.newInstance(mContext, "附件详情", manualFile);
                    } else {
                        WebPageActivity.newInstance(mContext, "附件详情", manualFile);
                    }
                } else {
                    showToast("暂无附件内容");
                }
                break;
        }

    }

    /**
     * Checks the input, builds the files and check values to send, and then either saves a local
     * queue row (TASK_UPLOAD_LATER) or uploads at once. Both paths share the same checkItemValues
     * and taskItemValuesList built here.
     */
    private void handleData(int uploadMode) {


        //判断选择的文件集合是否为空
        if (selectMediaInfoList.size() <= 0) {
            // At least one media entry is required; an empty selection stops here with a toast.
            showToast("请选择文件");
            return;
        }

        //判断是否有选择上刊条件

        boolean isSelect = false;
        // At least one check item must be selected by the user; checked-but-unselected items do
        // not count.
        List<Task.TaskModel.TaskCheckItems> itemList = mAdCheckItem.getData();
        for (Task.TaskModel.TaskCheckItems item : itemList) {
            if (item.isSelect()) {
                isSelect = true;
                break;
            }
        }
        if (!isSelect) {
            showToast("请选择上刊状态检查项");
            return;
        }


        //把选择的文件取出

        List<File> selectFiles = new ArrayList<File>();
        // Images send the original file when the image-quality setting is ORIGINAL_IMAGE and the
        // compressed file otherwise. Videos always send the original path, and any other mime type
        // is left out of the upload.
        for (MediaInfo mediaInfo : selectMediaInfoList) {
            if (mediaInfo.getMimeType() == PictureMimeType.ofImage()) {
                //校验图片质量
                int imageQuality = Setting.getImageQuality(mContext);
                if (imageQuality == ImageQuality.ORIGINAL_IMAGE) {
                    selectFiles.add(new File(mediaInfo.getPath()));
                } else {
                    selectFiles.add(new File(mediaInfo.getCompressPath()));
                }
            } else if (mediaInfo.getMimeType() == PictureMimeType.ofVideo()) {
                selectFiles.add(new File(mediaInfo.getPath()));
            }//其他类型暂不做处理
        }


        //获取上刊数据

        List<CheckItemValues> checkItemValues = new ArrayList<CheckItemValues>();
        // Check item 1 always carries the task id as text and comes first in the list.
        checkItemValues.add(new CheckItemValues(1, String.valueOf(taskDetails.getId())));


        if (cacheTask != null) {
            if (cacheTask.getCheckItemValues() != null && cacheTask.getCheckItemValues().size() > 0) {
                // Gathers the cached time (item 3) and location (item 4) that are usable: the time
                // only needs to be non-empty, and the location must split into two numbers that
                // are both above zero.
                List<CheckItemValues> timeAndLocation = new ArrayList<>();
                List<CheckItemValues> cachedValues = cacheTask.getCheckItemValues();
                for (CheckItemValues checkItemValue : cachedValues) {
                    if (checkItemValue.getItem_id() == 3) {
                        if (!TextUtils.isEmpty(checkItemValue.getItem_value()))
                            timeAndLocation.add(checkItemValue);
                    }
                    if (checkItemValue.getItem_id() == 4) {
                        if (!TextUtils.isEmpty(checkItemValue.getItem_value())) {
                            // A location value has the form "latitude,longitude". "31.2,121.5"
                            // gives two parts that both pass, while "31.2,0.0" or a single number
                            // is dropped.
                            String[] split = checkItemValue.getItem_value().split(",");
                            if (split.length == 2) {
                                Double latitude = Double.valueOf(split[0]);
                                Double longitude = Double.valueOf(split[1]);
                                if (latitude > 0 && longitude > 0) {
                                    timeAndLocation.add(checkItemValue);
                                }
                            }
                        }
                    }
                }
                // Cached time and location are reused only when both are valid, giving exactly two
                // entries; otherwise both are replaced by the current time and the static Location
                // values so the pair is never mixed. The values are copied, since the cached rows
                // are deleted before the new entry is saved.
                if (timeAndLocation.size() == 2) {
                    for (CheckItemValues cached : timeAndLocation) {
                        checkItemValues.add(new CheckItemValues(cached.getItem_id(), cached.getItem_value()));
                    }
                } else {
                    checkItemValues.add(new CheckItemValues(3, TimeTool.getCurTimeString()));
                    checkItemValues.add(new CheckItemValues(4, Location.latitude + "," + Location.longitude));
                }
            } else {
                checkItemValues.add(new CheckItemValues(3, TimeTool.getCurTimeString()));
                checkItemValues.add(new CheckItemValues(4, Location.latitude + "," + Location.longitude));
            }
        } else {
            checkItemValues.add(new CheckItemValues(3, TimeTool.getCurTimeString()));
            checkItemValues.add(new CheckItemValues(4, Location.latitude + "," + Location.longitude));
        }


        // The user's selected check items, stored as id and name pairs; they are both the upload's
        // task_item_values and the rows that restore the selection next time.
        List<TaskItemValues> taskItemValuesList = new ArrayList<TaskItemValues>();//选中的上刊条件
        List<Task.TaskModel.TaskCheckItems> checkItems = mAdCheckItem.getData();
        for (Task.TaskModel.TaskCheckItems item : checkItems) {
            if (item.isSelect()) {
                taskItemValuesList.add(new TaskItemValues(item.getId(), item.getName()));
            }
        }

        if (uploadMode == TASK_UPLOAD_LATER) {//暂时保存并删除在上传过程中清理的文件

            try {
                // Deletes the original, cut and compressed files of media captured or loaded here
                // but no longer in the selection, so only files still referenced by the saved
                // queue stay on disk.
                for (MediaInfo mediaInfo : allMediaInfoList) {
                    if (!selectMediaInfoList.contains(mediaInfo)) {
                        File file = new File(mediaInfo.getPath());
                        if (file.exists() || file.isFile()) {
                            file.delete();
                        }
                        File cutFile = new File(TextUtils.isEmpty(mediaInfo.getCutPath()) ? "" : mediaInfo.getCutPath());
                        if (cutFile.exists() || cutFile.isFile()) {
                            cutFile.delete();
                        }
                        File compressedFile = new File(TextUtils.isEmpty(mediaInfo.getCompressPath()) ? "" : mediaInfo.getCompressPath());
                        if (compressedFile.exists() || compressedFile.isFile()) {
                            compressedFile.delete();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }

            // New queue row with status 0, the same status initData searches for, tagged with the
            // current account and the task's present status.
            TaskUploadQueue taskUploadQueue = new TaskUploadQueue();
            taskUploadQueue.setCampaignId(taskDetails.getCampaign());
            taskUploadQueue.setSlotId(taskDetails.getId());
            taskUploadQueue.setMedia(selectMediaInfoList);
            taskUploadQueue.setCheckItemValues(checkItemValues);
            taskUploadQueue.setStatus(0);
            taskUploadQueue.setAccount(UserCache.user(this).getAccount());
            taskUploadQueue.setTaskItemValues(taskItemValuesList);
            taskUploadQueue.setTaskStatus(taskDetails.getStatus());
            //如果是7 先更新服务端任务状态再保存至本地
            if (taskDetails.getStatus() == TaskStatus.WAIT_EXECUTION) {
                // A waiting task must first be marked as upload-later on the server. Only after
                // that call succeeds is the row saved, with its task status moved to
                // TASK_EXECUTION.
                if (NetWorkUtils.isNetWorkConn(mContext)) {
                    UpdateTaskHelper.getInstance().update(mContext, taskDetails.getId(), UpdateTaskHelper.UPLOAD_LATER, "", new UpdateTaskHelper.CallBack() {
                        @Override
                        public void success(UpdateTask updateTask) {
                            // The status is changed before updateDb so that the saved row matches
                            // the server's new state.
                            taskUploadQueue.setTaskStatus(TaskStatus.TASK_EXECUTION);
                            if (updateDb(taskUploadQueue, checkItemValues, taskItemValuesList)) {
                                showLongToast("影像已保存至\"执行中\"列表，稍后请继续执行并上传。");
                                // TaskUpdateEvent is posted only on this online path, next to the
                                // per-task TaskNotifyEvent.
                                EventBus.getDefault().post(new TaskUpdateEvent());
                                EventBus.getDefault().post(new TaskNotifyEvent(taskDetails.getId()));
                                ActivityTool.finish(mContext, RESULT_OK);
                            }
                        }
                    });


                } else {
                    // Offline, the row keeps the waiting status it was built with, and only the
                    // per-task notify event is posted.
                    if (updateDb(taskUploadQueue, checkItemValues, taskItemValuesList)) {
                        showLongToast("无网络连接，影像已保存，联网后须在此点位继续执行上传。");
                        EventBus.getDefault().post(new TaskNotifyEvent(taskDetails.getId()));
                        ActivityTool.finish(mContext, RESULT_OK);
                    }

                }

            } else if (taskDetails.getStatus() == TaskStatus.TASK_EXECUTION) {//如果执行中 只保存至本地
                // Tasks already executing or rejected are saved locally with no server call. For
                // any other status none of these branches runs, so nothing is saved, although
                // dropped files were already deleted above.
                if (updateDb(taskUploadQueue, checkItemValues, taskItemValuesList)) {
                    showLongToast("影像已保存至\"执行中\"列表，稍后请继续执行并上传。");
                    EventBus.getDefault().post(new TaskNotifyEvent(taskDetails.getId()));
                    ActivityTool.finish(mContext, RESULT_OK);
                }
            } else if (taskDetails.getStatus() == TaskStatus.DISMISSAL_OF_RETASK) {//被驳回 只保存至本地
                if (updateDb(taskUploadQueue, checkItemValues, taskItemValuesList)) {
                    showLongToast("影像已保存至\"被驳回\"列表，稍后请继续执行并上传。");
                    EventBus.getDefault().post(new TaskNotifyEvent(taskDetails.getId()));
                    ActivityTool.finish(mContext, RESULT_OK);
                }
            }

        } else {
            //判断是否有网络
            if (NetWorkUtils.isNetWorkConn(mContext)) {
                //查询上刊时间和位置数据是否全
                if (isGetLocationSuccess(checkItemValues)) {
                    // An immediate upload needs both a network connection and a usable time and
                    // location pair in the values just built; otherwise the user is told to save
                    // for later.
                    upload(selectFiles, checkItemValues, taskItemValuesList);
                } else {
                    showLongToast("抱歉定位失败，请选择稍后上传。");
                }
            } else {
                showLongToast("无网络连接，请选择稍后上传。");

            }
        }
    }

    /**
     * Replaces any cached queue for this slot with the new one. The old row and its children are
     * deleted first, then the queue is saved so the children can point at it. The returned flag is
     * the result of the last save that ran.
     */
    private boolean updateDb(TaskUploadQueue taskUploadQueue, List<CheckItemValues> checkItemValues, List<TaskItemValues> taskItemValuesList) {
        if (cacheTask != null) {
            // Children are removed by foreign key, just as initData loaded them, so no orphaned
            // rows remain for the old queue id.
            LitePal.deleteAll(TaskUploadQueue.class, "id = ?", String.valueOf(cacheTask.getId()));
            LitePal.deleteAll(CheckItemValues.class, "taskuploadqueue_id = ?", String.valueOf(cacheTask.getId()));
            LitePal.deleteAll(TaskItemValues.class, "taskuploadqueue_id = ?", String.valueOf(cacheTask.getId()));
            LitePal.deleteAll(MediaInfo.class, "taskuploadqueue_id = ?", String.valueOf(cacheTask.getId()));
        }
        // The queue must be saved before its children, which are linked to it through
        // setTaskUploadQueue.
        boolean result = taskUploadQueue.save();
        for (CheckItemValues checkItemValue : checkItemValues) {
            checkItemValue.setTaskUploadQueue(taskUploadQueue);
            result = checkItemValue.save();
        }
        for (MediaInfo mediaInfo : selectMediaInfoList) {
            // Media rows are saved through MediaInfo.mediaInfo2MediaInfo rather than as the
            // selected objects themselves, each linked to the new queue.
            MediaInfo info = MediaInfo.mediaInfo2MediaInfo(mediaInfo);
            info.setTaskUploadQueue(taskUploadQueue);
            result = info.save();
        }
        for (TaskItemValues taskItemValues : taskItemValuesList) {
            taskItemValues.setTaskUploadQueue(taskUploadQueue);
            result = taskItemValues.save();
        }
        return result;
    }

    /**
     * Sends one multipart POST with the auth token header, campaign and slot ids, every selected
     * file under the "file" key, and both value lists as JSON. Tagging it with mContext links it
     * to this screen in OkGo.
     */
    private void upload(List<File> selectFiles, List<CheckItemValues> checkItemValues, List<TaskItemValues> taskItemValuesList) {
        //上传到web服务器
        PostRequest<AMBaseDto<List<String>>> request = OkGo.<AMBaseDto<List<String>>>post(Constants.uploadTaskUrl)
                .tag(mContext)
                .headers("auth-token",UserCache.token(mContext))
                .params("campaign_id", taskDetails.getCampaign())
                .params("slot_id", taskDetails.getId())
                .addFileParams("file", selectFiles)
                .params("check_item_values", ConvertTool.toJson(checkItemValues))
                .params("task_item_values", ConvertTool.toJson(taskItemValuesList));

        request.execute(new NewsCallback<AMBaseDto<List<String>>>() {
            @Override
            public void onStart(Request<AMBaseDto<List<String>>, ? extends Request> request) {
                super.onStart(request);
                showLoading();
            }

            @Override
            public void onSuccess(Response<AMBaseDto<List<String>>> response) {
                dismissLoading();
                // A body code of 1 means the server accepted the upload. The task is then marked
                // as uploaded, and only that call's success triggers local cleanup and finishing;
                // any other code shows the server message.
                if (response.body().code == 1) {
                    showToast(response.body().msg);

                    //更新任务状态
                    UpdateTaskHelper.getInstance().update(mContext, taskDetails.getId(), UpdateTaskHelper.UPLOADED, "", new UpdateTaskHelper.CallBack() {
                        @Override
                        public void success(UpdateTask updateTask) {

                            //清理上传的原文件
                            try {
                                // After a confirmed upload, the files of every media entry seen on
                                // this screen are deleted, including ones dropped from the
                                // selection.
                                for (MediaInfo info : allMediaInfoList) {
                                    File file = new File(info.getPath());
                                    if (file.exists() || file.isFile()) {
                                        file.delete();
                                    }
                                    File cutFile = new File(TextUtils.isEmpty(info.getCutPath()) ? "" : info.getCutPath());
                                    if (cutFile.exists() || cutFile.isFile()) {
                                        cutFile.delete();
                                    }
                                    File compressedFile = new File(TextUtils.isEmpty(info.getCompressPath()) ? "" : info.getCompressPath());
                                    if (compressedFile.exists() || compressedFile.isFile()) {
                                        compressedFile.delete();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();

                            }

                            //删除过去缓存任务
                            if (cacheTask != null) {
                                // The cached queue and its children are no longer needed once the
                                // server has the data.
                                LitePal.deleteAll(TaskUploadQueue.class, "id = ?", String.valueOf(cacheTask.getId()));
                                LitePal.deleteAll(CheckItemValues.class, "taskuploadqueue_id = ?", String.valueOf(cacheTask.getId()));
                                LitePal.deleteAll(TaskItemValues.class, "taskuploadqueue_id = ?", String.valueOf(cacheTask.getId()));
                                LitePal.deleteAll(MediaInfo.class, "taskuploadqueue_id = ?", String.valueOf(cacheTask.getId()));
                            }

                            // Finishes with RESULT_OK and then posts TaskUpdateEvent, as the
                            // online save-later path does.
                            ActivityTool.finish(mContext, RESULT_OK);
                            EventBus.getDefault().post(new TaskUpdateEvent());

                        }
                    });

                } else {
                    //失败
                    showToast(response.body().msg + " 请选择稍后上传。");
                }
            }

            @Override
            public void onError(Response<AMBaseDto<List<String>>> response) {
                super.onError(response);
                dismissLoading();
                // A network or parse failure keeps all files and any cached row, so the user can
                // still choose to save for later.
                showToast("上传失败，请选择稍后上传。");

            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }


    /**
     * Writes the first usable fix into the static Location fields that handleData reads.
     */
    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null) {
                // Results whose location type is 167 are ignored and leave Location unchanged.
                if (location.getLocType() == 167) {
                    //定位失败
                } else {
                    // Coordinates equal to Double.MIN_VALUE are not treated as a fix; only real
                    // values are stored.
                    if (location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE) {
                        Location.longitude = location.getLongitude();
                        Location.latitude = location.getLatitude();
                        Location.address = location.getAddrStr();
                        // After the first stored fix, the service is stopped and this listener
                        // removed, so later fixes do not overwrite the values.
                        releaseLbs();
                        //定位成功 保存location信息
                    }
                }

            } else {
                //没拿到定位信息
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Location starts each time the screen becomes visible, and onStop takes the listener off
        // again.
        if (locationService != null) {
            locationService.registerListener(mListener);
            //开始定位
            locationService.start();
            Log.d("test", "开始定位");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving before a fix takes the listener off the shared service; onStart puts it back.
        if (locationService != null) {
            locationService.unregisterListener(mListener);
        }
    }

    /**
     * Stops the shared service and removes this listener; onStart can register and start it again
     * later.
     */
    private void releaseLbs() {
        if (locationService != null) {
            locationService.stop();
            locationService.unregisterListener(mListener); //注销掉监听
            Log.d("test", "销毁定位控件");
        }
    }

    /**
     * Counts a non-empty time (item 3) and a location (item 4) whose two parts are both above
     * zero. For example, ["1", time "12:00", "31.2,121.5"] gives two matches and returns true,
     * while "0.0,0.0" as the location gives one match and returns false.
     */
    private boolean isGetLocationSuccess(List<CheckItemValues> checkItemValues) {
        List<CheckItemValues> timeAndLocation = new ArrayList<>();
        for (CheckItemValues checkItemValue : checkItemValues) {
            if (checkItemValue.getItem_id() == 3) {
                if (!TextUtils.isEmpty(checkItemValue.getItem_value()))
                    timeAndLocation.add(checkItemValue);
            }
            if (checkItemValue.getItem_id() == 4) {
                if (!TextUtils.isEmpty(checkItemValue.getItem_value())) {
                    String[] split = checkItemValue.getItem_value().split(",");
                    if (split.length == 2) {
                        Double latitude = Double.valueOf(split[0]);
                        Double longitude = Double.valueOf(split[1]);
                        if (latitude > 0 && longitude > 0) {
                            timeAndLocation.add(checkItemValue);
                        }
                    }
                }
            }
        }
        // Exactly two matches are needed, one time and one location, as handleData builds them.
        return timeAndLocation.size() == 2;
    }

    /**
     * Deletes the original, cut and compressed files of media captured on this screen before
     * leaving, but keeps the verified cached media that the saved queue row still references.
     */
    @Override
    public void onBackPressed() {
        try {
            List<MediaInfo> cachedMedia = new ArrayList();
            // cacheTask's media list holds only entries that passed the hash check in initData, so
            // those are the files kept.
            if (cacheTask != null && cacheTask.getMedia() != null) {
                cachedMedia.addAll(cacheTask.getMedia());
            }
            for (MediaInfo mediaInfo : allMediaInfoList) {
                // Membership is decided with List.contains, so it depends on how MediaInfo defines
                // equality.
                if (!cachedMedia.contains(mediaInfo)) {
                    File file = new File(mediaInfo.getPath());
                    if (file.exists() || file.isFile()) {
                        file.delete();
                    }
                    File cutFile = new File(TextUtils.isEmpty(mediaInfo.getCutPath()) ? "" : mediaInfo.getCutPath());
                    if (cutFile.exists() || cutFile.isFile()) {
                        cutFile.delete();
                    }
                    File compressedFile = new File(TextUtils.isEmpty(mediaInfo.getCompressPath()) ? "" : mediaInfo.getCompressPath());
                    if (compressedFile.exists() || compressedFile.isFile()) {
                        compressedFile.delete();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        // File cleanup runs before the normal back handling closes the screen.
        super.onBackPressed();
    }
}
