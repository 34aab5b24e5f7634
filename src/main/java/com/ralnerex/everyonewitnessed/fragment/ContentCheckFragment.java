package com.ralnerex.everyonewitnessed.fragment;

import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.ContentCheckContentBinder;
import com.ralnerex.everyonewitnessed.adapter.ContentCheckDateBinder;
import com.ralnerex.everyonewitnessed.entity.ContentCheckDate;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.xingzhi.android.open.base.BaseFragment;
import com.xingzhi.android.open.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * @类名: ContentCheckFragment
 * @包名: com.ralnerex.everyonewitnessed.fragment
 * @描述: 内容审核
 */
public class ContentCheckFragment extends BaseFragment {
    private EmptyLayout mEmptyLayout;
    private List<Task.TaskModel.PdtSplImages> pdtSplImages;
    @VisibleForTesting
    private List<Object> items;
    @VisibleForTesting
    private MultiTypeAdapter mAdUploadContent;
    private RecyclerView mRvUploadContent;
    public static ContentCheckFragment newInstance() {
        return new ContentCheckFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_content_check;
    }

    @Override
    public void initView(Bundle savedInstanceState, View view) {
        pdtSplImages= (List<Task.TaskModel.PdtSplImages>) getArguments().getSerializable("pdtSplImages");
        mAdUploadContent = new MultiTypeAdapter();
        mAdUploadContent.register(ContentCheckDate.class, new ContentCheckDateBinder());
        mAdUploadContent.register(Task.TaskModel.PdtSplImages.TimeInfo.class, new ContentCheckContentBinder(mContext));
        mRvUploadContent = view.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position) instanceof Task.TaskModel.PdtSplImages.TimeInfo) {
                    return 1;
                } else {
                    return 3;
                }
            }
        });
        mRvUploadContent.setLayoutManager(gridLayoutManager);
        int leftAndRightPadding = getResources().getDimensionPixelSize(R.dimen.sp_12);
        mRvUploadContent.setAdapter(mAdUploadContent);
        mEmptyLayout= view.findViewById(R.id.empty_layout);
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void initData() {
        items=new ArrayList<>();
        if(pdtSplImages!=null && pdtSplImages.size()>0){
            for (int i = 0; i < pdtSplImages.size(); i++) {
                items.add(new ContentCheckDate(pdtSplImages.get(i).getTimeline()));
                List<Task.TaskModel.PdtSplImages.TimeInfo> timeInfo = pdtSplImages.get(i).getTimeInfo();
                if(timeInfo!=null  &&  timeInfo.size()>0){
                    for (int j = 0; j <timeInfo.size() ; j++) {
                        items.add(timeInfo.get(j));
                    }
                }
            }
            mAdUploadContent.setItems(items);
            mAdUploadContent.notifyDataSetChanged();
        }else{
            mEmptyLayout.show(3);
        }

    }
}
