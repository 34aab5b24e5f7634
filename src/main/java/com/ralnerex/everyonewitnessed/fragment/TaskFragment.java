/*
 * Shows a paged task list for one of three list kinds chosen by the "type" argument, with filters
 * read from a shared params holder. Data comes from the task endpoint, or from a settlement
 * endpoint when settlementTaskId is positive, and both paths go through one callback that replaces
 * or appends rows. The fragment also batch-uploads task records saved locally with LitePal. It
 * checks each record's saved time and location, posts its files and values, and after server
 * acceptance deletes the local files and rows. EventBus events trigger a reload or an adapter
 * update while the fragment is visible.
 */
package com.ralnerex.everyonewitnessed.fragment;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureMimeType;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.Setting;
import com.ralnerex.everyonewitnessed.adapter.TaskAdapter;
import com.ralnerex.everyonewitnessed.common.ImageQuality;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.MyTaskParams;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.TaskHallParams;
import com.ralnerex.everyonewitnessed.common.TaskParams;
import com.ralnerex.everyonewitnessed.common.TaskStatus;
import com.ralnerex.everyonewitnessed.common.TaskType;
import com.ralnerex.everyonewitnessed.common.TaskUploadParams;
import com.ralnerex.everyonewitnessed.common.UpdateTaskHelper;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.CheckItemValues;
import com.ralnerex.everyonewitnessed.entity.MediaInfo;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.entity.TaskItemValues;
import com.ralnerex.everyonewitnessed.entity.TaskUploadQueue;
import com.ralnerex.everyonewitnessed.entity.UpdateTask;
import com.ralnerex.everyonewitnessed.entity.User;
import com.ralnerex.everyonewitnessed.event.TaskNotifyEvent;
import com.ralnerex.everyonewitnessed.event.TaskUpdateEvent;
import com.ralnerex.everyonewitnessed.util.NetWorkUtils;
import com.ralnerex.everyonewitnessed.widget.TaskCalendarDialog;
import com.xingzhi.android.open.base.BaseFragment;
import com.xingzhi.android.open.tool.ConvertTool;
import com.xingzhi.android.open.tool.MapTool;
import com.xingzhi.android.open.tool.TimeTool;
import com.xingzhi.android.open.widget.EmptyLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * mContext, isViewCreated and isUIVisible, used throughout, are inherited from BaseFragment.
 */
public class TaskFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRvTaskList;
    private TaskAdapter mAdTask;
    private EmptyLayout mEmptyLayout;
    private LinearLayout mLlTaskInfo;
    private TextView mTvTaskCalendar;
    private TextView mTvTaskInfoFlow;
    private TextView mTvTaskUploads;
    private TextView mTvOnlyTaskUploads;

    /**
     * Filter object for the current list kind, assigned in refresh() from one of three holders. It
     * is null until refresh() first runs, yet getTaskData, setData, the callback and the click
     * handlers all read it.
     */
    private TaskParams params;

    /**
     * List kind from the arguments, compared with TaskType.MY_TASK and TaskType.TASK_HALL; any
     * other value selects TaskUploadParams.
     */
    private int type;
    /**
     * When true, initData loads at once; otherwise the first load waits for setUserVisibleHint.
     */
    private boolean isFirstItem;

    /**
     * A positive value switches loading to the settlement endpoint; the task info bar and the
     * only-uploads button require it to be 0.
     */
    private int settlementTaskId;

    public static TaskFragment newInstance() {
        return new TaskFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Arguments must be set before the view is built, or bundle is null and the next line
        // throws; missing keys read as 0 or false.
        Bundle bundle = getArguments();

        type = bundle.getInt("type");
        isFirstItem = bundle.getBoolean("isFirstItem");
        settlementTaskId = bundle.getInt("settlementTaskId");

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        mRvTaskList = view.findViewById(R.id.recycler_view);
        mRvTaskList.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with no rows; setData later fills it with setNewData or addData.
        mAdTask = new TaskAdapter(null,type);
        mRvTaskList.setAdapter(mAdTask);
        mEmptyLayout = view.findViewById(R.id.empty_layout);

        mLlTaskInfo = view.findViewById(R.id.ll_task_info);
        mTvTaskCalendar = view.findViewById(R.id.tv_task_calendar);
        mTvTaskInfoFlow = view.findViewById(R.id.tv_task_info_flow);
        mTvTaskUploads = view.findViewById(R.id.tv_task_uploads);
        mTvOnlyTaskUploads = view.findViewById(R.id.tv_only_task_uploads);

        // Role and mobile are copied to the adapter once, from the cached user at view creation.
        User user = UserCache.user(mContext);
        mAdTask.setRole(user.getRole());
        mAdTask.setMobile(user.getMobile());

        //初始化任务信息选项
        taskInfoSelect(0);

        // Paired with unregister in onDestroy; both handlers also check isUIVisible before acting.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initEvent() {
        // Pull-to-refresh and a tap on the empty layout both restart from page 1 through
        // refresh().
        mSwipeRefreshLayout.setOnRefreshListener(this::refresh);
        mEmptyLayout.setOnEmptyLayoutClickListener(i -> refresh());

        // Load-more fetches whatever page the callback last stored in params, without resetting
        // it.
        mAdTask.setOnLoadMoreListener(this::loadMore, mRvTaskList);

        //任务日历
        mTvTaskCalendar.setOnClickListener( v -> {

            // The dialog reads the task type from the field params, so refresh() must have run
            // first.
            TaskCalendarDialog taskCalendarDialog = new TaskCalendarDialog(mContext);
            taskCalendarDialog.setTaskType(params.getType());
            taskCalendarDialog.setOnDateSelectListener( date -> {

                // This local params shadows the field and writes into the MyTaskParams holder. A
                // chosen date clears the general range and sets the take start and end to that one
                // date. getTaskData then sends take_range for a MY_TASK list in WAIT_EXECUTION.
                TaskParams params = MyTaskParams.get();
                if (params != null) {
                    params.setStartDate("");
                    params.setEndDate("");
                    params.setTakeStartDate(date);
                    params.setTakeEndDate(date);

                    taskInfoSelect(0);

                    refresh();
                }

            });
            taskCalendarDialog.show();
        });

        //流量单
        mTvTaskInfoFlow.setOnClickListener( v -> {

            // Clears all four date filters in the holder so the list loads unfiltered by date;
            // nothing happens if the holder returns null.
            TaskParams params = MyTaskParams.get();
            if (params != null) {
                params.setStartDate("");
                params.setEndDate("");
                params.setTakeStartDate("");
                params.setTakeEndDate("");

                taskInfoSelect(1);

                refresh();
            }

        });

        // Always targets saved records of WAIT_EXECUTION, whatever the current status filter. The
        // tab is marked selected even when offline.
        mTvTaskUploads.setOnClickListener( v -> {
            taskInfoSelect(2);
            if(NetWorkUtils.isNetWorkConn(getActivity())){
                try {
                    showUploadTaskDialog(TaskStatus.WAIT_EXECUTION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                showToast("当前无网络连接");
            }


        });

        // Acts only when the current filter is DISMISSAL_OF_RETASK or TASK_EXECUTION, the same
        // statuses for which refresh() shows this button; other statuses do nothing.
        mTvOnlyTaskUploads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetWorkUtils.isNetWorkConn(getActivity())){
                    try {
                        if(params.getStatus()==TaskStatus.DISMISSAL_OF_RETASK||params.getStatus() == TaskStatus.TASK_EXECUTION){
                            showUploadTaskDialog(params.getStatus());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    showToast("当前无网络连接");
                }
            }
        });
    }

    /**
     * Loads the current account's saved records for one task status whose status column is 0. A
     * successful upload sets that column to 1, so records already sent drop out. The message names
     * the status, and any status other than the three checked takes the last label. Confirming
     * uploads exactly the list queried here.
     */
    private void showUploadTaskDialog(int taskStatus) {
        String account = UserCache.user(getActivity()).getAccount();
        List<TaskUploadQueue> queues = LitePal.where("taskStatus = ? and status = 0 and account = ?",String.valueOf(taskStatus),account).find(TaskUploadQueue.class);
        if (queues.size()>0) {
            StringBuffer tipMessage = new StringBuffer();
            tipMessage.append("将对“");
            if(taskStatus==TaskStatus.DISMISSAL_OF_RETASK){
                tipMessage.append("被驳回");
            }else if(taskStatus==TaskStatus.TASK_EXECUTION){
                tipMessage.append("执行中");
            }else if(taskStatus==TaskStatus.WAIT_EXECUTION){
                tipMessage.append("待执行");
            }else {
                tipMessage.append("设备中");
            }
            tipMessage.append("”中的“已保存”的全部任务进行上传操作，请仔细确认。");
            new AlertDialog.Builder(mContext)
                    .setMessage(tipMessage)
                    .setNegativeButton("取消", (dialog,i)->dialog.dismiss())
                    .setPositiveButton("确定", (dialog,i)->uploadTask(queues))
                    .show();
        }else {
            showToast("暂无已保存任务");
        }
    }

    /**
     * Counts finished tasks in the running batch, reset by uploadTask. Each task adds one exactly
     * once: at once when its location check fails, otherwise in onSuccess or onError of its
     * request. Reaching the total dismisses the progress dialog and reloads the list. Being a
     * single field, it tracks one batch at a time.
     */
    private int uploadedTaskCount = 0;
    /**
     * Shows a progress dialog, then, for each record, loads its child rows, builds the check
     * values, and either sends the record or counts it as done.
     */
    private void uploadTask(List<TaskUploadQueue> queues) {
        int total = queues.size();
        uploadedTaskCount = 0;
        UploadsTipDialogFragment uploadsTipDialogFragment = new UploadsTipDialogFragment();
        uploadsTipDialogFragment.setTotal(total);
        uploadsTipDialogFragment.show(getChildFragmentManager(), "UploadsTipDialogFragment");
        for (int i = 0; i < queues.size(); i++) {
            TaskUploadQueue taskUploadQueue = queues.get(i);
            Long id = taskUploadQueue.getId();


            // Child rows are loaded by their taskuploadqueue_id column and attached to the record;
            // upload() reads them back from it.
            List<TaskItemValues> taskItemValues = LitePal.where("taskuploadqueue_id = ?", String.valueOf(id)).find(TaskItemValues.class);
            List<CheckItemValues> checkItemValues = LitePal.where("taskuploadqueue_id = ?", String.valueOf(id)).find(CheckItemValues.class);
            List<MediaInfo> media = LitePal.where("taskuploadqueue_id = ?", String.valueOf(id)).find(MediaInfo.class);
            taskUploadQueue.setCheckItemValues(checkItemValues);
            taskUploadQueue.setTaskItemValues(taskItemValues);
            taskUploadQueue.setMedia(media);

            //判断开始和结束定位是否成功
            List<CheckItemValues> itemValues = taskUploadQueue.getCheckItemValues();
            // The list always starts with item 1 carrying the slot id; items 3 (a time string) and
            // 4 ("lat,lng") follow.
            List<CheckItemValues> checkItemValuesList = new ArrayList<>();
            checkItemValuesList.add(new CheckItemValues(1, String.valueOf(taskUploadQueue.getSlotId())));
            //使用已保存的时间和定位，无效时取当前时间和定位
            if(itemValues==null||(itemValues!=null&&itemValues.size()<=0)){
                checkItemValuesList.add(new CheckItemValues(3, TimeTool.getCurTimeString()));
                checkItemValuesList.add(new CheckItemValues(4, Location.latitude+","+Location.longitude));
            }else{
                // A saved item 3 is valid when non-empty. A saved item 4 is valid when it splits
                // on the comma into exactly two parts, both above 0. For example "30.5,114.3"
                // passes, while "0.0,0.0" and "30.5" fail.
                List<CheckItemValues> validItemValues = new ArrayList<>();
                for (CheckItemValues itemValue : itemValues) {
                    if(itemValue.getItem_id()==3&&!TextUtils.isEmpty(itemValue.getItem_value())){
                        validItemValues.add(itemValue);
                    }
                    if(itemValue.getItem_id()==4&&!TextUtils.isEmpty(itemValue.getItem_value())){
                        String location = itemValue.getItem_value();
                        String[] locations=location.split(",");
                        if(locations.length==2){
                            if(Double.valueOf(locations[0])>0&&Double.valueOf(locations[1])>0){
                                validItemValues.add(itemValue);
                            }
                        }
                    }
                }
                // The saved pair is kept only when both entries pass. If, say, only the time
                // passes, both are replaced with current values, so time and place come from the
                // same source.
                if(validItemValues.size()==2){
                    checkItemValuesList.addAll(validItemValues);
                }else{
                    checkItemValuesList.add(new CheckItemValues(3, TimeTool.getCurTimeString()));
                    checkItemValuesList.add(new CheckItemValues(4, Location.latitude+","+Location.longitude));
                }
            }

            //提交
            if(isGetLocationSuccess(checkItemValuesList)){
                upload(checkItemValuesList, taskUploadQueue,total,uploadsTipDialogFragment);
            }else{
                // A failed record is counted as finished without a request so the batch can still
                // complete; the toast appears only for a batch of one.
                uploadedTaskCount++;
                uploadsTipDialogFragment.updateCount(uploadedTaskCount);
                if(uploadedTaskCount >= total){
                    if(total==1){
                        showToast("抱歉定位失败，请选择稍后上传。");
                    }
                    uploadsTipDialogFragment.dismiss();
                    refresh();
                }
            }
        }
    }

    /**
     * Returns true only when exactly two entries pass: a non-empty item 3 and an item 4 with two
     * positive parts. For example, [1:slot, 3:time, 4:"30.5,114.3"] gives 2 and true, while
     * "0,114.3" gives 1 and false. Item 1 is never counted.
     */
    private boolean isGetLocationSuccess(List<CheckItemValues> checkItemValuesList) {
        List<CheckItemValues> validItemValues = new ArrayList<>();
        for (CheckItemValues checkItemValues : checkItemValuesList) {
            if(checkItemValues.getItem_id()==3&&!TextUtils.isEmpty(checkItemValues.getItem_value())){
                validItemValues.add(checkItemValues);
            }
            if(checkItemValues.getItem_id()==4&&!TextUtils.isEmpty(checkItemValues.getItem_value())){
                String location = checkItemValues.getItem_value();
                String[] locations=location.split(",");
                if(locations.length==2){
                    if(Double.valueOf(locations[0])>0&&Double.valueOf(locations[1])>0){
                        validItemValues.add(checkItemValues);
                    }
                }
            }
        }

        return validItemValues.size()==2;
    }

    /**
     * Builds the file list from the record's media. Images send the original path when the image
     * quality setting is ORIGINAL_IMAGE and the compressed path otherwise, videos always send the
     * original path, and other types are skipped. It then posts one multipart request with the
     * check and task values as JSON.
     */
    private void upload(List<CheckItemValues> checkItemValues, TaskUploadQueue taskUploadQueue, int total, UploadsTipDialogFragment uploadsTipDialogFragment) {
        int campaignId = taskUploadQueue.getCampaignId();
        Long id = taskUploadQueue.getId();
        int slotId = taskUploadQueue.getSlotId();
        List<TaskItemValues> taskItemValues = taskUploadQueue.getTaskItemValues();

        List<File> files = new ArrayList<>();
        List<MediaInfo> mediaInfos = taskUploadQueue.getMedia();
        for (MediaInfo mediaInfo : mediaInfos) {
            if(mediaInfo.getMimeType()==PictureMimeType.ofImage()){
                if(Setting.getImageQuality(mContext)==ImageQuality.ORIGINAL_IMAGE){
                    files.add(new File(mediaInfo.getPath()));
                }else{
                    files.add(new File(mediaInfo.getCompressPath()));
                }
            }else if(mediaInfo.getMimeType()==PictureMimeType.ofVideo()){
                files.add(new File(mediaInfo.getPath()));
            }

        }
        // The auth token comes from UserCache, and the request is tagged with the context.
        OkGo.<AMBaseDto<List<String>>>post(Constants.uploadTaskUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("campaign_id", campaignId)
                .params("slot_id", slotId)
                .addFileParams("file", files)
                .params("check_item_values", ConvertTool.toJson(checkItemValues))
                .params("task_item_values", ConvertTool.toJson(taskItemValues))
                .execute(new NewsCallback<AMBaseDto<List<String>>>() {

                    @Override
                    public void onStart(Request<AMBaseDto<List<String>>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<List<String>>> response) {
                        // The count and the dialog are updated before the response code is
                        // checked, so a rejected upload also counts toward finishing the batch.
                        uploadedTaskCount++;
                        uploadsTipDialogFragment.updateCount(uploadedTaskCount);
                        if(uploadedTaskCount >= total){
                            uploadsTipDialogFragment.dismiss();
                            refresh();
                        }
                        // Code 1 means accepted. The server message is shown and the slot is
                        // marked UPLOADED; local data is touched only inside that update's success
                        // callback.
                        if (response.body().code == 1) {
                            showToast(response.body().msg);

                            UpdateTaskHelper.getInstance().update(mContext, slotId, UpdateTaskHelper.UPLOADED, "", new UpdateTaskHelper.CallBack() {

                                @Override
                                public void success(UpdateTask data) {
                                    //更改当前上传记录状态
                                    ContentValues values = new ContentValues();
                                    // Setting status 1 first means that even if the deletes below
                                    // fail, the row no longer matches the status = 0 query in
                                    // showUploadTaskDialog and is not offered again.
                                    values.put("status", 1);
                                    LitePal.update(TaskUploadQueue.class,values,id);

                                    //删除当前上传的本地文件
                                    try {
                                        // For each media item, removes the original, cut and
                                        // compressed files; empty paths and missing files are
                                        // skipped. An exception stops the file loop but not the
                                        // row deletion below.
                                        for (MediaInfo mediaInfo : mediaInfos) {
                                            String path = mediaInfo.getPath();
                                            if(!TextUtils.isEmpty(path)){
                                                File file = new File(path);
                                                if(file.exists()&&file.isFile()){
                                                    file.delete();
                                                }
                                            }

                                            String cutPath = mediaInfo.getCutPath();
                                            if(!TextUtils.isEmpty(cutPath)){
                                                File file = new File(cutPath);
                                                if(file.exists()&&file.isFile()){
                                                    file.delete();
                                                }
                                            }

                                            String compressPath = mediaInfo.getCompressPath();
                                            if(!TextUtils.isEmpty(compressPath)){
                                                File file = new File(compressPath);
                                                if(file.exists()&&file.isFile()){
                                                    file.delete();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //删除当前上传记录
                                    try {
                                        // Deletes the record and its three kinds of child rows by
                                        // id; failures are ignored.
                                        LitePal.deleteAll(TaskUploadQueue.class,"id = ?",String.valueOf(id));
                                        LitePal.deleteAll(CheckItemValues.class,"taskuploadqueue_id = ?",String.valueOf(id));
                                        LitePal.deleteAll(TaskItemValues.class,"taskuploadqueue_id = ?",String.valueOf(id));
                                        LitePal.deleteAll(MediaInfo.class,"taskuploadqueue_id = ?",String.valueOf(id));
                                    } catch (Exception e) {
                                    }

                                }

                            });
                        }else{
                            // On rejection the record stays at status 0, so it is offered again in
                            // the next batch.
                            showToast(response.body().msg+" 请选择稍后上传。");
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<List<String>>> response) {
                        super.onError(response);
                        // A network or parse error also counts as finished and leaves the record
                        // untouched.
                        uploadedTaskCount++;
                        uploadsTipDialogFragment.updateCount(uploadedTaskCount);
                        if(uploadedTaskCount >= total){
                            uploadsTipDialogFragment.dismiss();
                            refresh();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }

    @Override
    public void initData() {
        // Only the first page loads here; the others load when setUserVisibleHint reports them
        // visible.
        if (isFirstItem) {
            isUIVisible = true;
            refresh();
        }
    }

    /**
     * Highlights one tab: 0 is the calendar, 1 is the flow list, and any other value is uploads.
     * For 0, the calendar label shows the take start date when params has one, and the default
     * text otherwise; the other tabs reset the label to the default text.
     */
    private void taskInfoSelect(int taskInfo){
        if(taskInfo==0){
            mTvTaskCalendar.setSelected(true);
            mTvTaskInfoFlow.setSelected(false);
            mTvTaskUploads.setSelected(false);
            if(params!=null){
                mTvTaskCalendar.setText(TextUtils.isEmpty(params.getTakeStartDate())?"任务日历":params.getTakeStartDate());
            }else{
                mTvTaskCalendar.setText("任务日历");
            }

        }else if(taskInfo==1){
            mTvTaskCalendar.setSelected(false);
            mTvTaskUploads.setSelected(false);
            mTvTaskInfoFlow.setSelected(true);
            mTvTaskCalendar.setText("任务日历");
        }else{
            mTvTaskCalendar.setSelected(false);
            mTvTaskInfoFlow.setSelected(false);
            mTvTaskUploads.setSelected(true);
            mTvTaskCalendar.setText("任务日历");
        }
    }

    /**
     * Picks the params holder for the list kind, sets which bars are visible, resets the page to
     * 1, then shows the spinner and fetches in a task posted to the layout.
     */
    public void refresh() {
        if(type == TaskType.MY_TASK){
            params = MyTaskParams.get();
        }else if(type == TaskType.TASK_HALL){
            params = TaskHallParams.get();
        }else{
            params = TaskUploadParams.get();
        }

        // The task info bar shows only for MY_TASK in WAIT_EXECUTION outside settlement mode.
        if(type == TaskType.MY_TASK&&params.getStatus()==TaskStatus.WAIT_EXECUTION&&settlementTaskId==0){
            mLlTaskInfo.setVisibility(View.VISIBLE);
        }else{
            mLlTaskInfo.setVisibility(View.GONE);
        }

        // The only-uploads button shows only for MY_TASK, a role other than REVIEW, one of the two
        // statuses it uploads, and no settlement id.
        if(type == TaskType.MY_TASK&&UserCache.role(mContext)!=Role.REVIEW
                &&(params.getStatus() == TaskStatus.DISMISSAL_OF_RETASK||params.getStatus() == TaskStatus.TASK_EXECUTION)&&settlementTaskId==0
        ){
            mTvOnlyTaskUploads.setVisibility(View.VISIBLE);
        }else{
            mTvOnlyTaskUploads.setVisibility(View.GONE);
        }

        mAdTask.setStatus(params.getStatus());

        //默认第一页
        params.setPage(1);

        //显示小圈圈
        mSwipeRefreshLayout.post( () -> {
            // The spinner must be on before the fetch, because setData uses isRefreshing() to
            // choose between replacing and appending rows.
            mSwipeRefreshLayout.setRefreshing(true);
            if(settlementTaskId > 0){
                getTaskSettlementData();
            }else{
                getTaskData();
            }
        });

    }

    /**
     * Unlike refresh(), this keeps the page and leaves the spinner off, so setData appends.
     */
    private void loadMore() {
        if(settlementTaskId > 0){
            getTaskSettlementData();
        }else{
            getTaskData();
        }
    }

    /**
     * Turns each filter's default into null: status -1, order and type 0, an empty start date, and
     * an empty or "0" radius or minimum price. The rest is sent as set in params.
     */
    private void getTaskData() {

        String status = params.getStatus() == -1 ? null : String.valueOf(params.getStatus());
        String orderBy = params.getOrderBy() == 0 ? null : String.valueOf(params.getOrderBy());
        String task_type = params.getType() == 0 ? null : String.valueOf(params.getType());
        String dateRange = (params.getStartDate().equals("")) ? null : params.getRange();
        // take_range is sent only for MY_TASK in WAIT_EXECUTION with a take start date, the list
        // where the calendar tab is visible.
        String dateRange_take = type==TaskType.MY_TASK&&params.getStatus() == TaskStatus.WAIT_EXECUTION?(params.getTakeStartDate().equals("") ? null : params.getTakeRange()):null;
        String area = (params.getRadius().equals("") || params.getRadius().equals("0")) ? null : params.getArea();
        String price = (params.getMinPrice().equals("") || params.getMinPrice().equals("0")) ? null : params.getPrice();
        String task_search = TextUtils.isEmpty(params.getTask_search())?null:params.getTask_search();
        String locate_1 = TextUtils.isEmpty(params.getLocate_1())?null:params.getLocate_1();
        String locate_2 = TextUtils.isEmpty(params.getLocate_2())?null:params.getLocate_2();
        String locate_3 = TextUtils.isEmpty(params.getLocate_3())?null:params.getLocate_3();

        OkGo.<AMBaseDto<Task>>get(Constants.taskUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("type", task_type)
                .params("status", status)
                .params("area",area)
                .params("range",dateRange)
                .params("take_range",dateRange_take)
                .params("order_by",orderBy)
                .params("price",price)
                .params("page",params.getPage())
                .params("pageSize",params.getPageSize())
                .params("task_search",task_search)
                .params("locate_1",locate_1)
                .params("locate_2",locate_2)
                .params("locate_3",locate_3)
                .execute(callback);
    }

    /**
     * Settlement loading sends no filter or page parameters, only the settlement id in the path.
     */
    private void getTaskSettlementData() {
        OkGo.<AMBaseDto<Task>>get(Constants.settlementUrl + "/" +settlementTaskId)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .execute(callback);
    }

    /**
     * Shared by both loaders. It reads the field params, which the last refresh() assigned.
     */
    private NewsCallback callback = new NewsCallback<AMBaseDto<Task>>() {
        @Override
        public void onSuccess(Response<AMBaseDto<Task>> response) {
            if (response.body().code == 1) {
                Task task = response.body().data;
                // Rows are added before the totals are checked, so the adapter size below already
                // includes this page.
                setData(task.getList());
                if (task.getTotal() > 0) {
                    mEmptyLayout.hide();
                    // Fewer rows than the total means more pages remain, so the page advances for
                    // the next load-more. With a page size of 10 and a total of 25, page 1 gives
                    // 10 rows and the page becomes 2; after page 3 there are 25 rows and loading
                    // ends.
                    if (mAdTask.getData().size() < task.getTotal()) {
                        params.setPage(params.getPage() + 1);
                        mAdTask.loadMoreComplete();
                        mAdTask.setEnableLoadMore(true);
                    } else {
                        // Totals under 4 end loading with true, larger totals with false.
                        if (task.getTotal() < 4){
                            mAdTask.loadMoreEnd(true);
                        }else{
                            mAdTask.loadMoreEnd(false);
                        }
                    }
                } else {
                    // A total of 0 shows the empty layout with code 3; errors use code 1 below.
                    mEmptyLayout.show(3, mAdTask.getData());
                }

            } else {
                showToast(response.body().msg);
            }
        }

        @Override
        public void onError(Response<AMBaseDto<Task>> response) {
            super.onError(response);
            mEmptyLayout.show(1, mAdTask.getData());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Stops the spinner for every outcome; later loads append until the next refresh()
            // turns it on again.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Sorts by ascending distance, each truncated to int first, so 1.2 and 1.9 compare as equal.
     */
    private Comparator<Task.TaskModel> comparator = (Task.TaskModel o1, Task.TaskModel o2) -> (int) o1.getDistance() - (int) o2.getDistance();

    /**
     * Prepares one received page. For order code 3 it computes each row's distance from the
     * current Location and sorts the page by it. It forces the status on rows in a GIVE_UP_TASK
     * list and sets item type 17 when a row has sample images, 18 otherwise. Only this page is
     * sorted, not rows already in the adapter.
     */
    private void setData(List<Task.TaskModel> data) {

        for (Task.TaskModel item : data) {
            //如果按距离排序，需要先计算距离
            if (params.getOrderBy() == 3) {

                double distance = MapTool.getDistance(Location.longitude, Location.latitude, item.getLongitude(), item.getLatitude());
                item.setDistance(distance);
            }
            if(params.getStatus()==TaskStatus.GIVE_UP_TASK){
                item.setStatus(TaskStatus.GIVE_UP_TASK);
            }
            //判断样稿是否存在
            item.setItemType(item.getPdtSampleImages().size()>0?17:18);
        }

        //排序
        if (params.getOrderBy() == 3) {
            Collections.sort(data, comparator);
        }

        //刷新
        if (mSwipeRefreshLayout.isRefreshing()) {
            // A running spinner means refresh() started this load, so the page replaces the list;
            // otherwise it is appended.
            mAdTask.setNewData(data);
        } else {
            mAdTask.addData(data);
        }
    }

    /**
     * Reloads each time the page becomes visible after its view exists. Becoming hidden clears
     * isUIVisible, so both event handlers ignore events.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isViewCreated && getUserVisibleHint()) {
            isUIVisible = true;
            //刷新数据
            refresh();
        } else {
            isUIVisible = false;
        }
    }

    /**
     * A task update reloads the list from page 1, only while visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskUpdateEvent event) {
        if (event != null && isUIVisible) {
            //刷新数据
            refresh();
        }
    }

    /**
     * Passes the event id to the adapter's updateMap and redraws every row, only while visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTaskEvent(TaskNotifyEvent event) {
        if (event != null && isUIVisible) {
            mAdTask.updateMap(event.getId());
            mAdTask.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base class is destroyed, ending event delivery to this instance.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
