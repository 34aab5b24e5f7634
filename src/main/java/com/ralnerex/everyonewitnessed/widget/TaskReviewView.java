/*
 * A modal dialog where the user marks a task as passed or refused and submits the choice. The
 * constructor inflates the layout, wires four click targets and preselects pass. Call setTaskId
 * before confirming, because taskId stays 0 otherwise. Confirm maps the selection to a status and
 * sends it through UpdateTaskHelper. Its callback closes the dialog and posts a TaskUpdateEvent on
 * the default EventBus.
 */
package com.ralnerex.everyonewitnessed.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.UpdateTaskHelper;
import com.ralnerex.everyonewitnessed.event.TaskUpdateEvent;
import com.xingzhi.android.open.widget.BaseDialog;

import org.greenrobot.eventbus.EventBus;

public class TaskReviewView extends BaseDialog implements View.OnClickListener {

    private View mView;
    private ImageView mIvPass;
    private ImageView mIvRefuse;
    private int taskId;

    public TaskReviewView(Context context) {
        super(context, 0.6f, Gravity.CENTER);
        // Back presses and outside taps are disabled, so the dialog closes only through the cancel
        // button or the update callback.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_task_review, null);
        setContentView(mView);
        initView();
        initEvent();
        initData();
    }

    private void initView() {
        mIvPass = mView.findViewById(R.id.iv_pass);
        mIvRefuse = mView.findViewById(R.id.iv_refuse);
    }

    private void initEvent() {
        mView.findViewById(R.id.ll_pass).setOnClickListener(this);
        mView.findViewById(R.id.ll_refuse).setOnClickListener(this);
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mView.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    private void initData() {
        // Pass starts selected, so confirm always finds exactly one option chosen.
        mIvPass.setSelected(true);
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two images act as a radio pair: each branch sets one selected and clears the
            // other, so exactly one stays selected.
            case R.id.ll_pass:
                mIvPass.setSelected(true);
                mIvRefuse.setSelected(false);
                break;
            case R.id.ll_refuse:
                mIvPass.setSelected(false);
                mIvRefuse.setSelected(true);
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                confirm();
                break;
        }
    }


    private void confirm() {
        // status code: 4 when passed, 5 when refused
        int status = mIvPass.isSelected() ? UpdateTaskHelper.APPROVED : UpdateTaskHelper.AUDIT_NOT_THROUGH;
        // The dialog closes only inside this callback, so it stays open until the update calls
        // back.
        UpdateTaskHelper.getInstance().update(mContext, taskId, status, "", task -> {
            dismiss();
            EventBus.getDefault().post(new TaskUpdateEvent());
        });

    }
}
