/**
 * Stand-in for the xingzhi library's BaseActivity: inflates getLayoutId(), then runs initView,
 * initEvent and initData; offers toasts and a loading dialog; keeps the activity on ActivityTool's
 * stack while it lives (replacement written for this project).
 */

package com.xingzhi.android.open.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xingzhi.android.open.tool.ActivityTool;

/**
 * Sets each activity up in a fixed order: it registers with ActivityTool, inflates getLayoutId()
 * against the content frame without attaching, sets the result as content, then calls initView,
 * initEvent and initData. onDestroy dismisses the loading dialog, which is built once and reused,
 * and unregisters the activity.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private Dialog mLoadingDialog;

    public abstract int getLayoutId();

    public abstract void initView(Bundle savedInstanceState, View contentView);

    public abstract void initEvent();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        ActivityTool.addActivity(this);
        ViewGroup content = findViewById(android.R.id.content);
        View root = LayoutInflater.from(this).inflate(getLayoutId(), content, false);
        setContentView(root);
        initView(savedInstanceState, root);
        initEvent();
        initData();
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        ActivityTool.removeActivity(this);
        super.onDestroy();
    }

    public void showToast(String msg) {
        if (msg == null) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String msg) {
        if (msg == null) {
            return;
        }
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setCanceledOnTouchOutside(false);
            LinearLayout box = new LinearLayout(this);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            box.setBackgroundColor(Color.WHITE);
            int pad = (int) (20 * getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            box.addView(new ProgressBar(this));
            TextView text = new TextView(this);
            text.setText("加载中...");
            text.setTextColor(Color.DKGRAY);
            box.addView(text);
            mLoadingDialog.setContentView(box);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
