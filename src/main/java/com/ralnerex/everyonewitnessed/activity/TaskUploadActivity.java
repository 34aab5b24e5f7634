/*
 * Hosts a TaskFragment in task-upload mode as the screen's only content. Like the settlement
 * screen, it first stores a TaskParams for all of the user's tasks with execution status through
 * TaskUploadParams.update. It passes no upload id.
 */
package com.ralnerex.everyonewitnessed.activity;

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

public class TaskUploadActivity extends BaseActivity {
    private TaskFragment mTaskFragment;

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_upload;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        // The shared parameters are stored before the fragment is created and added.
        initTaskParams();
        mTaskFragment = TaskFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFirstItem", true);
        // The type argument is what sets this screen apart from the settlement screen, which uses
        // MY_TASK and adds an id.
        bundle.putInt("type", TaskType.TASK_UPLOAD);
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
    private void initTaskParams() {
        taskParams = TaskParams.create();
        taskParams.setType(TaskType.MyTask.MY_ALL_TASK);
        taskParams.setStatus(TaskStatus.TASK_EXECUTION);
        TaskUploadParams.update(taskParams);
    }
}
