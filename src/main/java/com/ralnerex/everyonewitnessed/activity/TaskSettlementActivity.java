/*
 * Hosts a TaskFragment in "my task" mode for settling one uploaded task. The upload id travels
 * from createIntent through the intent extra into the fragment arguments. Before the fragment is
 * added, initTaskParams publishes a TaskParams for all of the user's tasks with execution status
 * through TaskUploadParams.update.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.TaskParams;
import com.ralnerex.everyonewitnessed.common.TaskStatus;
import com.ralnerex.everyonewitnessed.common.TaskType;
import com.ralnerex.everyonewitnessed.common.TaskUploadParams;
import com.ralnerex.everyonewitnessed.fragment.TaskFragment;
import com.xingzhi.android.open.base.BaseActivity;

/**
 * 结算上传任务
 */

public class TaskSettlementActivity extends BaseActivity {
    private TaskFragment mTaskFragment;

    /**
     * The same key is used for the intent extra and the fragment argument, so both carry the
     * upload id under one name.
     */
    private static final String SETTLEMENT_ID = "settlementTaskId";

    public static Intent createIntent(Context context, int uploadId) {
        Intent intent = new Intent(context, TaskSettlementActivity.class);
        intent.putExtra(SETTLEMENT_ID, uploadId);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_upload;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // Falls back to 0 when the activity is started without createIntent.
        int uploadId = getIntent().getIntExtra(SETTLEMENT_ID, 0);

        // Runs before the fragment is created, so the shared parameters are already stored when
        // the fragment is added.
        initTaskParams();

        mTaskFragment = TaskFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFirstItem", true);
        bundle.putInt("type", TaskType.MY_TASK);
        bundle.putInt(SETTLEMENT_ID, uploadId);
        mTaskFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.main_container, mTaskFragment);
        transaction.commit();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    private TaskParams taskParams;
    /**
     * Stores a new TaskParams (type all of my tasks, status in execution) as the shared upload
     * parameters. TaskUploadActivity does the same.
     */
    private void initTaskParams() {
        taskParams = TaskParams.create();
        taskParams.setType(TaskType.MyTask.MY_ALL_TASK);
        taskParams.setStatus(TaskStatus.TASK_EXECUTION);
        TaskUploadParams.update(taskParams);
    }
}
