/*
 * Shows the user's bills as a paged list grouped by month, with pull-to-refresh, load-more and a
 * filter popup. refresh resets the paging state and turns on the refreshing flag. getBillingData
 * then requests the current page. Its callbacks use isRefreshing to tell a first-page reload,
 * which replaces the list, from a next page, which appends. setData flattens each month into a
 * header row followed by one row per bill, and counts bill rows in total. pageIndex advances only
 * while that count stays below the server total. Date picks from elsewhere arrive over EventBus
 * and are passed to the popup.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.adapter.BillManagementAdapter;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Billing;
import com.ralnerex.everyonewitnessed.event.DateEvent;
import com.ralnerex.everyonewitnessed.widget.BillScreeningView;
import com.ralnerex.everyonewitnessed.widget.TitleBar;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BillManagementActivity extends BaseActivity {

    private TitleBar mTitleBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRvBillList;
    private EmptyLayout mEmptyLayout;
    private BillManagementAdapter mAdBill;
    /**
     * The popup is built on the first tap of the title bar's right button and reused afterwards,
     * along with its listeners.
     */
    private BillScreeningView pop;
    // The filter chosen in the popup; null or "" sends no filter.
    private String billType, startDate, endDate;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bill_management;
    }

    @Override
    public void initView(Bundle savedInstanceState, View root) {
        mTitleBar = root.findViewById(R.id.title_bar);
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        mRvBillList = root.findViewById(R.id.recycler_view);
        mRvBillList.setLayoutManager(new LinearLayoutManager(mContext));
        mAdBill = new BillManagementAdapter(null);
        mRvBillList.setAdapter(mAdBill);
        mEmptyLayout = root.findViewById(R.id.empty_layout);
        // This registration is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    public void initEvent() {

        mTitleBar.setOnTitleBarClickListener(new TitleBar.OnTitleBarClickListener() {
            @Override
            public void onRightClick() {
                if (pop == null) {
                    pop = new BillScreeningView(mContext);
                    // Choosing a filter only stores the values. The list reloads when the popup is
                    // dismissed, so closing it without a choice also refreshes, using the previous
                    // filter.
                    pop.setOnSelectResultListener((type, start, end) -> {
                        billType = type;
                        startDate = start;
                        endDate = end;
                    });
                    pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            refresh();
                        }
                    });
                }
                if (!pop.isShowing()) {
                    pop.showAsDropDown(mTitleBar);
                }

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

        mAdBill.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRvBillList);
    }

    @Override
    public void initData() {
        refresh();
    }

    /**
     * total counts the bill rows loaded so far across pages and is compared with the server's
     * total to decide whether more pages remain.
     */
    private int total;
    /**
     * pageIndex is the next page to request. It resets to 1 on refresh and goes up by one after
     * each page that leaves more to load.
     */
    private int pageIndex = 1;
    private int pageSize = 10;

    /**
     * The request is posted to the view's queue, and the refreshing flag is set inside that
     * runnable. The callbacks later read this flag to know the request was a refresh.
     */
    public void refresh() {
        pageIndex = 1;
        total = 0;
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                getBillingData();
            }
        });
    }

    /**
     * Requests whichever page pageIndex points at, using the filter currently stored.
     */
    private void loadMore() {
        getBillingData();
    }

    private void getBillingData() {
        OkGo.<AMBaseDto<Billing>>get(Constants.billingUrl)//
                .tag(mContext)//
                .headers("auth-token", UserCache.token(mContext))
                .params("page", pageIndex)
                .params("pageSize", pageSize)
                .params("type", TextUtils.isEmpty(billType) ? null : billType)
                .params("start_date", TextUtils.isEmpty(startDate) ? null : startDate)
                .params("end_date", TextUtils.isEmpty(endDate) ? null : endDate)
                .execute(new NewsCallback<AMBaseDto<Billing>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Billing>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Billing>> response) {
                        if (response.body().code == 1) {
                            Billing data = response.body().data;
                            // setData runs before the total check and raises total by this page's
                            // bill count. For example, with a server total of 25 and pages of 10,
                            // total becomes 10, then 20, then 25. pageIndex becomes 2, then 3, and
                            // the third page ends loading more.
                            setData(data.getList());
                            if (data.getTotal() > 0) {
                                mEmptyLayout.hide();
                                if (total < data.getTotal()) {
                                    pageIndex++;
                                    mAdBill.loadMoreComplete();
                                    mAdBill.setEnableLoadMore(true);


                                } else {
                                    // With BaseQuickAdapter, loadMoreEnd(true) hides the end
                                    // footer. A list of fewer than 8 bills therefore shows no end
                                    // footer, while 8 or more shows it.
                                    if(data.getTotal()<8){
                                        mAdBill.loadMoreEnd(true);
                                    }else {
                                        mAdBill.loadMoreEnd(false);
                                    }

                                }
                            } else {
                                // A server total of 0 covers the list with the empty layout, whose
                                // tap handler calls refresh.
                                mEmptyLayout.show(3);

                            }


                        } else {
                            // A failed code shows the message, and a failed next page lets the
                            // footer offer a retry. The list and the page index stay as they were.
                            showToast(response.body().msg);
                            if (!mSwipeRefreshLayout.isRefreshing()) {
                                mAdBill.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Billing>> response) {
                        super.onError(response);
                        // The empty layout appears on a failed refresh, and tapping it calls
                        // refresh. A failed next page lets the footer offer a retry instead.
                        if (mSwipeRefreshLayout.isRefreshing()) {
                            mEmptyLayout.show(1);
                        } else {
                            mAdBill.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Refreshing is cleared only here, after onSuccess or onError has run. The
                        // isRefreshing checks in those callbacks therefore still see whether this
                        // request was a refresh.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds the adapter rows from one page of month groups. For example, a month with 3 bills
     * gives 1 header row plus 3 entry rows with child positions 0, 1 and 2, and adds 3 to total.
     */
    private void setData(List<Billing.BillingModel> data) {

        List<Billing.BillingModel> dataList = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            Billing.BillingModel billingData = data.get(i);
            Billing.BillingModel model = new Billing.BillingModel();
            // month header row
            model.setItemType(17);
            model.setMonth(billingData.getMonth());
            dataList.add(model);

            for (int j = 0; j < data.get(i).getChildren().size(); j++) {
                Billing.BillingModel billingModel = new Billing.BillingModel();
                // bill entry row within the month
                billingModel.setItemType(18);
                // Each entry row does not copy a single bill. It shares its month's whole children
                // list and records its own index j within it.
                billingModel.setChildren(billingData.getChildren());
                billingModel.setChildPosition(j);
                dataList.add(billingModel);
                total++;
            }


        }
        // A refresh replaces the adapter's data, while a load-more appends the new rows after the
        // existing ones.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mAdBill.setNewData(dataList);
        } else {
            mAdBill.addData(dataList);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDateEvent(DateEvent dateEvent) {
        if (pop != null) {
            pop.setCustomDate(dateEvent.date);
        }

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so that no DateEvent reaches the destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
