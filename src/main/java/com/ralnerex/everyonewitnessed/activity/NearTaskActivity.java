/*
 * Shows nearby tasks as labelled markers on a Baidu map centred on the last known location. The
 * "from" extra picks whether filters come from MyTaskParams or TaskHallParams, and which details
 * screen a marker tap opens. initData centres the map, adds a current-location marker and requests
 * up to 500 tasks in one page. Each task becomes a marker whose icon is a button rendered to a
 * bitmap and whose extra info carries the task, which the marker click listener hands to the
 * details screen.
 */
package com.ralnerex.everyonewitnessed.activity;

import com.ralnerex.everyonewitnessed.common.Constants;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.ralnerex.everyonewitnessed.R;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.common.MyTaskParams;
import com.ralnerex.everyonewitnessed.common.NewsCallback;
import com.ralnerex.everyonewitnessed.common.TaskHallParams;
import com.ralnerex.everyonewitnessed.common.TaskParams;
import com.ralnerex.everyonewitnessed.common.TaskType;
import com.ralnerex.everyonewitnessed.common.UserCache;
import com.ralnerex.everyonewitnessed.entity.AMBaseDto;
import com.ralnerex.everyonewitnessed.entity.Task;
import com.xingzhi.android.open.base.BaseActivity;
import com.xingzhi.android.open.tool.ActivityTool;
import com.xingzhi.android.open.tool.LogTool;
import com.xingzhi.android.open.tool.ScreenTool;
import com.xingzhi.android.open.widget.EmptyLayout;

import java.util.List;

/**
 * 附近任务界面
 */

public class NearTaskActivity extends BaseActivity {

    private BaiduMap mMap;
    private MapView mMapView;
    private EmptyLayout mEmptyLayout;

    private int from;                                      // from:17-我的任务，其他-任务大厅
    /**
     * Filter source picked in initData from the "from" extra; getNearTaskData reads its status and
     * type and writes page 1 and page size 500 into it.
     */
    private TaskParams taskParams;

    @Override
    public int getLayoutId() {
        return R.layout.activity_near_task;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // With no "from" extra the screen behaves as the my-task map.
        from = getIntent().getIntExtra("from", TaskType.MY_TASK);
        mMapView = contentView.findViewById(R.id.map_view);
        mMap = mMapView.getMap();
        mEmptyLayout = contentView.findViewById(R.id.empty_layout);
    }

    @Override
    public void initEvent() {
        mMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Task markers carry a Bundle with the task, but the current-location marker has
                // none, so tapping it returns null here and opens nothing.
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    if (from == TaskType.MY_TASK) {
                        ActivityTool.skipActivity(mContext, MyTaskDetailsActivity.class, bundle);
                    } else {
                        ActivityTool.skipActivity(mContext, TaskHallDetailsActivity.class, bundle);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        if (from == TaskType.MY_TASK) {
            taskParams = MyTaskParams.get();
        } else {
            taskParams = TaskHallParams.get();
        }

        // The empty layout is shown with status 2 while the map sets up and hidden 800 ms later by
        // the Handler below, whether or not the task request has finished.
        mEmptyLayout.show(2);
        // A latitude or longitude of exactly 0 is treated as no location fix: a toast is shown,
        // and no request is made and no markers are added.
        if (Location.latitude == 0 || Location.longitude == 0) {
            showToast("获取当前位置失败");
        } else {
            getNearTaskData();
            LatLng currentPosition = new LatLng(Location.latitude, Location.longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 18 frames a few streets around the user, which suits nearby tasks.
            builder.target(currentPosition).zoom(18.0f);
            mMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            // Plain marker with no extra info, so marker clicks leave it alone.
            LatLng latLng = new LatLng(Location.latitude, Location.longitude);
            BitmapDescriptor currentLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_current_location);
            MarkerOptions currentLocationMarker = new MarkerOptions().position(latLng).icon(currentLocationIcon);
            mMap.addOverlay(currentLocationMarker);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEmptyLayout.hide();
            }
        }, 800);
    }

    /**
     * 请求附近参数任务
     */
    private void getNearTaskData() {
        // A status of -1 and a type or order of 0 act as "no filter" and become null; orderBy is
        // computed but not added to the request.
        String type = null;
        String status = taskParams.getStatus() == -1 ? null : String.valueOf(taskParams.getStatus());
        String orderBy;
        orderBy = taskParams.getOrderBy() == 0 ? null : String.valueOf(taskParams.getOrderBy());
        type = taskParams.getType() == 0 ? null : String.valueOf(taskParams.getType());
        // Page 1 with size 500 fetches nearby tasks in a single request instead of paging.
        taskParams.setPage(1);
        taskParams.setPageSize(500);

        LogTool.d(taskParams.toString());
        OkGo.<AMBaseDto<Task>>get(Constants.taskUrl)
                .tag(mContext)
                .headers("auth-token", UserCache.token(mContext))
                .params("type", type)
                .params("status", status)
                .params("page", taskParams.getPage())
                .params("pageSize", taskParams.getPageSize())
                .execute(new NewsCallback<AMBaseDto<Task>>() {
                    @Override
                    public void onStart(Request<AMBaseDto<Task>, ? extends Request> request) {
                        super.onStart(request);
                    }

                    @Override
                    public void onSuccess(Response<AMBaseDto<Task>> response) {
                        if (response.body().code == 1) {
                            Task task = response.body().data;
                            List<Task.TaskModel> taskList = task.getList();
                            // Markers are only added when the server reports at least one task;
                            // each call adds overlays without clearing the map.
                            if (task.getTotal() > 0) {
                                setData(taskList);
                            }
                        } else {
                            // Unlike the message screen, the server message is shown even if
                            // empty.
                            showToast(response.body().msg);
                        }
                    }

                    @Override
                    public void onError(Response<AMBaseDto<Task>> response) {
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Builds one marker per task; each Button is never attached to a layout and is only used as
     * the source for the marker bitmap.
     */
    private void setData(List<Task.TaskModel> taskList) {
        for (Task.TaskModel taskModel : taskList) {
            Button button = new Button(mContext);
            // dip2px keeps the label about 20 dp tall across screen densities.
            button.setHeight(ScreenTool.dip2px(mContext, 20));
            button.setPadding(12, 0, 12, 0);
            button.setText(taskModel.getCampaignName());
            button.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            button.setTextColor(Color.WHITE);
            button.setTextSize(13);

            LatLng taskPosition = new LatLng(taskModel.getLatitude(), taskModel.getLongitude());
            Bundle bundle = new Bundle();
            bundle.putSerializable("taskDetails", taskModel);
            // fromView draws the button into a bitmap, so later changes to the button would not
            // show on the marker.
            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromView(button);
            MarkerOptions option = new MarkerOptions()
                    .position(taskPosition)
                    .icon(bitmapDescriptor)
                    .extraInfo(bundle);
            mMap.addOverlay(option);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the map view here and nulls both references; the null check keeps a repeated
        // destroy from touching a released map.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
            mMap = null;
        }
        super.onDestroy();
    }


}
