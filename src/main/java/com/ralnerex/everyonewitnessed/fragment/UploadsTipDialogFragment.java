/*
 * Shows a transparent, non-cancelable dialog that reports progress while saved tasks upload, as
 * "item n of total". The caller sets the total, then calls updateCount with a zero-based index as
 * each upload advances. The caller can also store a plan id on it and can get dismiss callbacks
 * through setOnDismissListener.
 */
package com.ralnerex.everyonewitnessed.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ralnerex.everyonewitnessed.R;

public class UploadsTipDialogFragment extends DialogFragment {


    private TextView tvProgress;
    private String planId;

    /**
     * Defaults to 1 so the text reads 1/1 if setTotal is never called.
     */
    private int total = 1;

    DialogInterface.OnDismissListener dismissListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The fragment's own flag, since DialogFragment hands it to the dialog after this method.
        setCancelable(false);
        // Touching outside the dialog cannot close it either.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.dialog_uploads_tip, container);
        tvProgress = view.findViewById(R.id.tv_search);
        // Starts the text at the first item as soon as the view exists.
        updateCount(0);
        return view;
    }


    /**
     * count is zero-based: count 2 with total 5 shows "正在上传第3/5个已保存任务". Calls made before
     * onCreateView change nothing, because tvProgress is still null.
     */
    public void updateCount(int count) {
        if (tvProgress != null) {
            tvProgress.setText("正在上传第" + (count + 1) + "/" + total + "个已保存任务");
        }
    }

    /**
     * The new total appears only at the next updateCount; the text is not refreshed here.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        init(view);
    }

    /**
     * 初始化
     */
    private void init(View view) {
        // The steps run in this order (data, then views, then events), and all three are currently
        // empty.
        initData();
        assginsView(view);
        initEvent();
    }

    /**
     * 赋值展示
     */
    private void assginsView(View view) {

    }

    /**
     * 初始化数据
     */
    private void initData() {
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
    }


    /**
     * DialogFragment keeps the dialog's dismiss listener for itself, so the forwarding is done
     * here. It reads dismissListener at dismiss time, so a listener set after creation still fires.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
