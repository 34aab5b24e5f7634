/*
 * Shows the user's notice messages in two tabs, unread and read, as a paged list with
 * pull-to-refresh and load-more. refresh, loadMore and getMessageData share pageIndex,
 * messageStatus and the swipe layout's refreshing flag: the flag is set before a request starts
 * and cleared in onFinish, and it tells the success handler whether to replace the list or append
 * to it. Tapping a message fetches its task by slot id and opens the task details screen. An
 * unread message is also marked read on the server, removed from the list, and the shrinking total
 * is posted on the default EventBus.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.MessageNoticeAdapter;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Empty;
import com.ralnerex.everyonewitnessed.entity.Message;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.ralnerex.everyonewitnessed.event.MessageCountEvent;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.TabLayoutTool;
import com.xingzhi.android.open.widget.EmptyLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息通知界面
 */

public class MessageNoticeActivity extends BaseActivity {

    private TabLayout mTabLayout;
    private RecyclerView mRvMessageList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EmptyLayout mEmptyLayout;
    private MessageNoticeAdapter mAdMessage;

    /**
     * 1-based page number sent to the server; refresh resets it to 1 and loadMore recomputes it
     * from how many items the adapter holds.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * Sent as the "status" query parameter; the tab listener switches it between the two constants
     * before each refresh.
     */
    private int messageStatus = NOTREAD;             // 消息状态(1-已读，2-未读)
    /**
     * Set from the server's total on every successful page load and decremented by one each time
     * readMessage succeeds, so the count posted in MessageCountEvent follows reads made on this
     * screen.
     */
    private int total;                         // 服务端消息总数，已读一条减一

    private static final int READ = 1;                         // 已读消息
    private static final int NOTREAD = 2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_notice;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        mTabLayout = contentView.findViewById(R.id.tab_layout);
        // Tab order matters: the selection listener maps position 0 to NOTREAD and any other
        // position to READ.
        mTabLayout.addTab(mTabLayout.newTab().setText("未读消息"));
        mTabLayout.addTab(mTabLayout.newTab().setText("已读消息"));
        TabLayoutTool.setIndicator(mContext, mTabLayout, 24, 24);
        mSwipeRefreshLayout = contentView.findViewById(R.id.swipe_refresh_layout);
        mRvMessageList = contentView.findViewById(R.id.recycler_view);
        mRvMessageList.setLayoutManager(new LinearLayoutManager(mContext));
        mAdMessage = new MessageNoticeAdapter();
        mRvMessageList.setAdapter(mAdMessage);
        mEmptyLayout = contentView.findViewById(R.id.empty_layout);
    }

    @Override
    public void initEvent() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs always reloads from page 1, so the list never mixes read and
                // unread messages.
                if (tab.getPosition() == 0){         // 未读消息
                    messageStatus = NOTREAD;
                } else {                             // 已读消息
                    messageStatus = READ;
                }
                refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mEmptyLayout.setOnEmptyLayoutClickListener(new EmptyLayout.OnEmptyLayoutClickListener() {
            @Override
            public void onEmptyLayoutClick(int status) {
                refresh();
            }
        });
        // Binding the listener to the RecyclerView lets the adapter call loadMore when the user
        // scrolls to the end of the list.
        mAdMessage.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {

            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRvMessageList);
        mAdMessage.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The task lookup runs on every tap, but the read request only runs when the
                // message's status equals NOTREAD, so tapping an already read message does not
                // call the server again.
                Message.MessageModel messageModel = mAdMessage.getItem(position);
                getTaskDetailsBySlotId(messageModel.getSlotId());
                if (messageModel.getStatus() == NOTREAD) {
                    readMessage(messageModel.getId(), position);
                }
            }
        });
    }

    @Override
    public void initData() {
        refresh();
    }

    /**
     * Resets to the first page, then sets the refreshing flag before the request starts; setData
     * and the failure paths check that flag to tell a full reload from a load-more.
     */
    public void refresh() {
        pageIndex = 1;
        // The flag and the request run in a Runnable posted to the swipe layout's message queue
        // rather than straight away.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getMessageData();
            }
        });
    }

    /**
     * Loads one page of messages for the current status and page; the outcome is shown through the
     * adapter's load-more footer or the empty layout.
     */
    private void getMessageData() {
        OkGo.<AMBaseDto<Message>>get(Constants.messageUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("status", messageStatus)
                .params("page", pageIndex)
                .params("pageSize", pageSize)
                .execute(new NewsCallback<AMBaseDto<Message>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Message>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Message>> response) {
                        // A body code of 1 is the only case treated as success; any other code
                        // shows the server message, if there is one, as a toast.
                        if (response.body().code == 1) {
                            Message message = response.body().data;
                            total = message.getTotal();
                            setData(message.getList());
                            if (message.getTotal() > 0) {
                                mEmptyLayout.hide();
                                // More pages remain while the list is shorter than the server
                                // total, for example 10 shown of 23, so load-more stays enabled;
                                // loadMore recomputes the page from the list size anyway.
                                if (mAdMessage.getData().size() < message.getTotal()) {
                                    pageIndex++;
                                    mAdMessage.loadMoreComplete();
                                    mAdMessage.setEnableLoadMore(true);
                                } else {
                                    // With fewer than 4 messages in all, loadMoreEnd(true) hides
                                    // the end-of-list footer; with more it stays visible.
                                    if (message.getTotal() < 4)
                                        mAdMessage.loadMoreEnd(true);
                                    else {
                                        mAdMessage.loadMoreEnd(false);
                                    }
                                }
                            } else {
                                // A total of zero or less shows the empty layout with status 3
                                // instead of a list.
                                mEmptyLayout.show(3);
                            }
                        } else {
                            if (!TextUtils.isEmpty(response.body().msg))
                                showToast(response.body().msg);
                            // When the swipe spinner is not showing, the request came from
                            // load-more, so only the footer is set to its failed state.
                            if (!mSwipeRefreshLayout.isRefreshing())
                                mAdMessage.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Message>> response) {
                        super.onError(response);
                        // A failed full reload shows the empty layout with status 1, and tapping
                        // it calls refresh; a failed load-more only marks the footer as failed.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mEmptyLayout.show(1);
                        } else {
                            mAdMessage.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clearing the flag here, after onSuccess or onError has run, is what lets
                        // those handlers still see it set during a refresh.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * On refresh the page replaces the list; on load-more it skips as many leading rows as the
     * list holds modulo pageSize. Example: with pageSize 10, 10 unread shown and 2 then read and
     * removed, size is 8, loadMore asks for page 1, and the first 8 rows of the returned page are
     * skipped so that only the 2 new ones are added.
     */
    private void setData(List<Message.MessageModel> data) {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mAdMessage.setNewData(data);
        } else {
            // 已读的消息离开了未读列表，这一页里排在已显示条数之前的消息已在列表中
            mAdMessage.addData(data.subList(Math.min(mAdMessage.getData().size() % pageSize, data.size()), data.size()));
        }
    }

    private void loadMore() {
        // Example: 20 items shown gives page 20 / 10 + 1 = 3; 8 items left after two reads gives
        // page 1 again.
        pageIndex = mAdMessage.getData().size() / pageSize + 1;
        getMessageData();
    }

    /**
     * Marks one message read on the server; position is the adapter index captured at tap time and
     * is used to remove that row once the server confirms.
     */
    private void readMessage(int id, final int position) {
        OkGo.<AMBaseDto<Empty>>post(Constants.messageStatusUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("id", id)
                .params("status", READ)
                .execute(new NewsCallback<AMBaseDto<Empty>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Empty>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Empty>> response) {
                        if (response.body().code == 1) {
                            if (mAdMessage != null) {
                                mAdMessage.remove(position);
                                // The pre-decrement lowers total before it is posted, so the event
                                // carries the count left after this read.
                                EventBus.getDefault().post(new MessageCountEvent(--total));

                            }
                        } else {
                            if (!TextUtils.isEmpty(response.body().msg))
                                showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Empty>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Looks up tasks by slot id and opens details for the first task returned; an empty or null
     * list opens nothing.
     */
    private void getTaskDetailsBySlotId(int slotId) {
        OkGo.<AMBaseDto<Task>>get(Constants.taskUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("slot_id", slotId)
                .execute(new NewsCallback<AMBaseDto<Task>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Task>, ? extends Request> request) {
                        super.onStart(request);
                        // The loading dialog shown here is dismissed in onSuccess and onError.
                        showLoading();
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Task>> response) {
                        dismissLoading();
                        if (response.body().code == 1) {
                            Task task = response.body().data;
                            List<Task.TaskModel> taskList = task.getList();
                            if (taskList != null && taskList.size() > 0) {
                                Task.TaskModel taskModel = taskList.get(0);
                                Bundle bundle = new Bundle();
                                // Passed under the "taskDetails" key, the same key
                                // NearTaskActivity uses when it opens the details screen.
                                bundle.putSerializable("taskDetails", taskModel);
                                ActivityTool.skipActivity(mContext, MyTaskDetailsActivity.class, bundle);
                            }
                        } else {
                            if (!TextUtils.isEmpty(response.body().msg)) {
                                showToast(response.body().msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Task>> response) {
                        super.onError(response);
                        dismissLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }
}
