package com.ralnerex.everyonewitnessed.fragment;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.activity.BillManagementActivity;
import com.ralnerex.everyonewitnessed.activity.BusinessReportActivity;
import com.ralnerex.everyonewitnessed.activity.EditPasswordActivity;
import com.ralnerex.everyonewitnessed.activity.EditPersonalInformationActivity;
import com.ralnerex.everyonewitnessed.activity.ExclusiveCertificationActivity;
import com.ralnerex.everyonewitnessed.activity.FeedbackActivity;
import com.ralnerex.everyonewitnessed.activity.MessageNoticeActivity;
import com.ralnerex.everyonewitnessed.activity.SettingCenterActivity;
import com.ralnerex.everyonewitnessed.activity.TaskUploadActivity;
import com.ralnerex.everyonewitnessed.activity.WebPageActivity;
import com.ralnerex.everyonewitnessed.activity.WithdrawalActivity;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.Role;
import com.ralnerex.everyonewitnessed.common.UpdateAmount;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Message;
import com.ralnerex.everyonewitnessed.entity.User;
import com.ralnerex.everyonewitnessed.event.AmountEvent;
import com.ralnerex.everyonewitnessed.event.MessageCountEvent;
import com.ralnerex.everyonewitnessed.event.UpdateLoginStatus;
import com.ralnerex.everyonewitnessed.interf.OnTabReselectListener;
import com.xingzhi.android.open.base.BaseFragment;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.BigDecimalTool;
import com.xingzhi.android.open.tool.GlideTool;
import com.xingzhi.android.open.tool.StatusBarTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @类名: PersonalCenterFragment
 * @包名: com.ralnerex.everyonewitnessed.fragment
 * @描述: 个人中心
 */
public class PersonalCenterFragment extends BaseFragment implements OnTabReselectListener {
    private User user;
    private RelativeLayout mRlTitleBar;
    private ImageView mIvAvatar;
    private TextView mTvUsername, mTvRole;
    private TextView mTvTotalRevenue, mTvCashedAmount, mTvUsableAmount, mTvCashingAmount;
    private LinearLayout mLlExclusiveCertification;
    private TextView mTvMessageCount;



    @Override
    public int getLayoutId() {
        return R.layout.fragment_personal_center;
    }


    @Override
    public void initView(Bundle savedInstanceState, View view) {
        mRlTitleBar = view.findViewById(R.id.rl_title_bar);
        LinearLayout.LayoutParams titleBarLayoutParams = (LinearLayout.LayoutParams) mRlTitleBar.getLayoutParams();

        titleBarLayoutParams.setMargins(0, StatusBarTool.getStatusBarHeight(mContext), 0, 0);
        mIvAvatar = view.findViewById(R.id.iv_avatar);
        mTvUsername = view.findViewById(R.id.tv_user_name);
        mTvRole = view.findViewById(R.id.tv_role);
        mTvTotalRevenue = view.findViewById(R.id.tv_total_revenue);
        mTvCashedAmount = view.findViewById(R.id.tv_cashed_amount);
        mTvUsableAmount = view.findViewById(R.id.tv_usable_amount);
        mTvCashingAmount = view.findViewById(R.id.tv_cashing_amount);
        mLlExclusiveCertification = view.findViewById(R.id.ll_exclusive_certification);
        mTvMessageCount= view.findViewById(R.id.tvMessageCount);
        EventBus.getDefault().register(this);
    }

    @Override
    public void initEvent() {
        skipPage(R.id.rl_personal_information, EditPersonalInformationActivity.class);
        skipPage(R.id.ll_edit_personal_information, EditPersonalInformationActivity.class);
        skipPage(R.id.ll_exclusive_certification, ExclusiveCertificationActivity.class);
        skipPage(R.id.ll_business_report, BusinessReportActivity.class);
        skipPage(R.id.ll_task_upload, TaskUploadActivity.class);
        skipPage(R.id.tv_withdrawal, WithdrawalActivity.class);
        skipPage(R.id.tv_bill_management, BillManagementActivity.class);
        skipPage(R.id.ll_message_notice, MessageNoticeActivity.class);
        skipPage(R.id.ll_edit_password, EditPasswordActivity.class);
        mContentView.findViewById(R.id.ll_new_strategy).setOnClickListener(v -> WebPageActivity.newInstance(mContext, "新手攻略",
                Constants.strategyUrl));
        mContentView.findViewById(R.id.ll_help_center).setOnClickListener(v -> WebPageActivity.newInstance(mContext, "帮助中心",
                Constants.helpUrl));
        skipPage(R.id.ll_feedback, FeedbackActivity.class);
        skipPage(R.id.ll_setting_center, SettingCenterActivity.class);
        mContentView.findViewById(R.id.ll_about_us).setOnClickListener(v -> WebPageActivity.newInstance(mContext, "关于我们",
                Constants.aboutUsUrl));
    }

    @Override
    public void initData() {
        updateUserInfo();
        refreshAmount();
        getMessageCount();
    }

    private void skipPage(int viewID, Class<?> cls) {
        mContentView.findViewById(viewID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTool.skipActivity(mContext, cls);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateLoginStatus event) {
        if (event != null)
            updateUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AmountEvent event) {
        if (event != null) {
            mTvTotalRevenue.setText("账户余额(元)：" + BigDecimalTool.toDecimal(event.amount.getAmount(), 2));
            mTvCashedAmount.setText("已提现(元)：" + BigDecimalTool.toDecimal(event.amount.getCashedAmount(), 2));
            mTvUsableAmount.setText("可提现(元)：" + BigDecimalTool.toDecimal(event.amount.getUsableAmount(), 2));
            mTvCashingAmount.setText("提现中(元)：" + BigDecimalTool.toDecimal(event.amount.getCashingAmount(), 2));
        }
    }

    private void updateUserInfo() {
        user = UserCache.user(mContext);
        GlideTool.loadImageViewLoding(mContext, user.getAvatar(), mIvAvatar, R.drawable.ic_avatar_default, R.drawable.ic_avatar_default);
        mTvUsername.setText(user.getName());
        switch (user.getRole()) {
            case Role.REVIEW:
                mTvRole.setText("审核员");
                mContentView.findViewById(R.id.ll_amount_info).setVisibility(View.GONE);
                mContentView.findViewById(R.id.view_divider_edit_personal_information).setVisibility(View.GONE);
                mContentView.findViewById(R.id.view_divider_amount_info).setVisibility(View.GONE);
                mContentView.findViewById(R.id.ll_business_report).setVisibility(View.GONE);
                mLlExclusiveCertification.setVisibility(View.GONE);
                mContentView.findViewById(R.id.view_divider_business_report).setVisibility(View.GONE);
                break;
            case Role.DISTRIBUTION:
                mTvRole.setText("监测主管");
                break;
            case Role.MONITORING:
                mTvRole.setText("监测员");
                mLlExclusiveCertification.setVisibility(View.VISIBLE);
                break;
            default:
                mTvRole.setText("");
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTabReselect() {
        refreshAmount();
    }

    public void refreshAmount() {
        if (user.getRole() == Role.MONITORING || user.getRole() == Role.DISTRIBUTION) {
            UpdateAmount.getInstance().update(mContext);
        }
    }

    private void getMessageCount() {
        OkGo.<AMBaseDto<Message>>get(Constants.messageUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("status", 2)
                .params("page", 1)
                .params("pageSize", 1)
                .execute(new NewsCallback<AMBaseDto<Message>>() {

                    @Override
                    public void onStart(Request<AMBaseDto<Message>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Message>> response) {
                        if (response.body().code == 1) {
                            int totalCount = response.body().data.getTotal();
                            if (totalCount > 0) {
                                mTvMessageCount.setVisibility(View.VISIBLE);
                                mTvMessageCount.setText(String.valueOf(totalCount));
                            } else {
                                mTvMessageCount.setVisibility(View.GONE);
                            }
                        }else{
                            mTvMessageCount.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageCountEvent event) {
        getMessageCount();
    }
}
