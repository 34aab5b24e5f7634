/*
 * Dialog for assigning a slot, passed in as ids, to one monitor or one supervisor. Two tabs choose
 * the servant type, and the list for the current type is loaded when the dialog opens and again on
 * each tab switch. One list item can be selected. Confirm reads the selected item's key as the
 * servant id and posts the assignment. On code 1 the dialog closes and a TaskUpdateEvent is posted
 * on the default EventBus. Back presses and outside touches do not close the dialog.
 */
package com.ralnerex.everyonewitnessed.widget;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.ralnerex.everyonewitnessed.entity.Servant;
import com.ralnerex.everyonewitnessed.event.TaskUpdateEvent;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ToastTool;
import com.xingzhi.android.open.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TaskDistributionView extends BaseDialog implements View.OnClickListener {

    /**
     * Slot id string, sent as id when listing and as slot_id when assigning.
     */
    private String ids;
    private View mView;
    private TaskDistributionAdapter mAdTaskDistribution;
    private TabLayout mTabLayout;
    /**
     * Starts as Normal to match tab 0. The tab listener is added after the tabs, so this first
     * selection fires no reload, and initData does the first load.
     */
    private String type = "Normal";

    public TaskDistributionView(Context context, String ids) {
        super(context, 0.6f, Gravity.CENTER);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_task_distribution, null);
        setContentView(mView);
        this.ids=ids;
        initView();
        initEvent();
        // initView creates the tabs and the adapter, which initEvent and initData then use.
        initData();
    }

    private void initView() {
        mTabLayout = mView.findViewById(R.id.tab_layout);
        mTabLayout.addTab(mTabLayout.newTab().setText("监测员"));
        mTabLayout.addTab(mTabLayout.newTab().setText("监测主管"));

        RecyclerView recyclerViewTaskDistribution = mView.findViewById(R.id.recycler_view_task_distribution);
        recyclerViewTaskDistribution.setLayoutManager(new LinearLayoutManager(mContext));
        mAdTaskDistribution = new TaskDistributionAdapter();
        recyclerViewTaskDistribution.setAdapter(mAdTaskDistribution);
    }

    private void initEvent() {
        mView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        mView.findViewById(R.id.btn_confirm).setOnClickListener(this);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab switch clears and reloads the list, so nobody from the other tab can be
                // assigned under this tab's type.
                if (tab.getPosition() == 0) {
                    type = "Normal";
                } else {
                    type = "Manager";
                }
                mAdTaskDistribution.replaceData(new ArrayList<Servant>());
                getServantData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initData() {
        getServantData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_confirm:
                // Zero means nothing is selected. If several items are flagged, the last one in
                // list order wins, and Integer.parseInt throws if a key is not a number.
                int servantId = 0;
                for (Servant servant : mAdTaskDistribution.getData()) {
                    if (servant.isSelect()) {
                        servantId = Integer.parseInt(servant.getKey());
                    }
                }
                if (servantId != 0) {
                    assign(servantId);
                } else {
                    ToastTool.showShort("请选择监测主管或监测员");
                }
                break;
        }
    }

    private void getServantData() {
        // ids goes out as id with idtype Slot. The list is fetched for the current tab's type; an
        // answer that comes after another tab was chosen is dropped.
        String listType = type;
        OkGo.<AMBaseDto<List<Servant>>>get(Constants.servantUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("type", type)
                .params("idtype", "Slot")
                .params("id", ids)
                .execute(new NewsCallback<AMBaseDto<List<Servant>>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<List<Servant>>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<List<Servant>>> response) {
                        if (response.body().code == 1 && listType.equals(type)) {
                            mAdTaskDistribution.replaceData(response.body().data);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<List<Servant>>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    private class TaskDistributionAdapter extends BaseQuickAdapter<Servant, BaseViewHolder> {

        public TaskDistributionAdapter() {
            super(R.layout.item_monitoring_personnel);
        }

        @Override
        protected void convert(BaseViewHolder helper, Servant item) {

            // Shown as "name(mobile)".
            helper.setText(R.id.tv_name, item.getName() + "(" + item.getMobile() + ")");
            helper.getView(R.id.tv_name).setSelected(item.isSelect());
            helper.getView(R.id.tv_locate).setSelected(item.isSelect());

            // The type is read when each item is bound, so the region line is hidden for
            // supervisors and shown for monitors. Each tab switch clears the list and rebinds it,
            // which keeps this in step.
            if (type.equals("Manager")) {
                helper.setGone(R.id.tv_locate,false);
            } else {
                helper.setGone(R.id.tv_locate,true);
                // Only the first four region names are joined, so [A,B,C,D,E] shows "A-B-C-D";
                // fewer than four names leave the line empty.
                if (item.getRegionNames() != null && item.getRegionNames().size() >= 4) {
                    helper.setText(R.id.tv_locate,item.getRegionNames().get(0) + "-" + item.getRegionNames().get(1) + "-" + item.getRegionNames().get(2) + "-" + item.getRegionNames().get(3));
                } else {
                    helper.setText(R.id.tv_locate, "");
                }
            }

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single choice, as in the screening grids: re-tapping the chosen item does
                    // nothing, and otherwise every other flag is cleared first.
                    if (!item.isSelect()) {
                        for (Servant servant : getData()) {
                            servant.setSelect(false);
                        }
                        item.setSelect(true);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void assign(int servantId) {
        // Maps Manager to ServantManager and everything else to Servant.
        String servantType;
        if (type.equals("Manager")) {
            servantType = "ServantManager";
        } else {
            servantType = "Servant";
        }
        // The callbacks cast mContext to BaseActivity for the loading indicator, so the dialog
        // must be created with such an activity.
        OkGo.<AMBaseDto<Empty>>post(Constants.assignUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("slot_id", ids)
                .params("servant_type", servantType)
                .params("servant_id", servantId)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                        ((BaseActivity) mContext).showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        ((BaseActivity) mContext).dismissLoading();
                        // The server message is shown whatever the code is; only code 1 closes the
                        // dialog.
                        ToastTool.showShort(response.body().msg);
                        if (response.body().code == 1) {
                            dismiss();
                            // The dialog is dismissed before the update event goes out.
                            EventBus.getDefault().post(new TaskUpdateEvent());
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        // On an error the loading indicator is hidden here as well, because
                        // onFinish does not hide it.
                        super.onError(response);
                        ((BaseActivity) mContext).dismissLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
