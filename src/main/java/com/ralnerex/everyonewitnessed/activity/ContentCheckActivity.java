/*
 * Places a ContentCheckFragment in main_container and hands it the image list that the launching
 * intent carries under the key pdtSplImages.
 */
package com.ralnerex.everyonewitnessed.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.fragment.ContentCheckFragment;
import com.xingzhi.android.open.base.BaseActivity;

import java.io.Serializable;
import java.util.List;

public class ContentCheckActivity extends BaseActivity{
    private List<Task.TaskModel.PdtSplImages> pdtSplImages;
    @Override
    public int getLayoutId() {
        return R.layout.activity_content_check;
    }

    @Override
    public void initView(Bundle savedInstanceState, View parentView) {
        // Unchecked cast of the serializable extra; if the extra is absent, the resulting null
        // goes into the fragment's arguments as it is.
        pdtSplImages = (List<Task.TaskModel.PdtSplImages>) getIntent().getSerializableExtra("pdtSplImages");
        ContentCheckFragment fragment = ContentCheckFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdtSplImages", (Serializable) pdtSplImages);
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // A new fragment takes main_container every time initView runs, in place of the one
        // restored after a recreation.
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }
}
