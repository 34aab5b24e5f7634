/*
 * Main screen hosting a NavFragment tab bar whose pages go into R.id.main_container. It borrows
 * the application's shared LocationService and starts it in onStart. On the first usable fix it
 * writes the coordinates and address into the static Location fields and stops the service, then
 * two seconds later posts a TaskUpdateEvent so task lists reload with the new position. It also
 * subscribes to PageEvent on EventBus to switch the tab bar to index 1; it registers in initView
 * and unregisters in onDestroy.
 */
package com.ralnerex.everyonewitnessed;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.ralnerex.everyonewitnessed.common.Location;
import com.ralnerex.everyonewitnessed.event.PageEvent;
import com.ralnerex.everyonewitnessed.event.TaskUpdateEvent;
import com.ralnerex.everyonewitnessed.fragment.NavFragment;
import com.ralnerex.everyonewitnessed.interf.OnTabReselectListener;
import com.ralnerex.everyonewitnessed.service.LocationService;
import com.ralnerex.everyonewitnessed.widget.NavigationButton;
import com.xingzhi.android.open.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements NavFragment.OnTabSelectedListener {

    private FragmentManager mFragmentManager;
    private NavFragment mNavBar;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest launch intent rather
        // than the one that created this activity.
        setIntent(intent);
    }


    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        mFragmentManager = getSupportFragmentManager();
        mNavBar = (NavFragment) mFragmentManager.findFragmentById(R.id.fag_nav);
        mNavBar.setup(this, mFragmentManager, R.id.main_container, this) ;
        // initLocation must run before onStart, which only starts locating when locationService is
        // set.
        initLocation();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /***
     * 获取百度地图 定位服务
     */
    private LocationService locationService;
    private void initLocation(){
        // Needs EwApplication.onCreate to have run initBDMap first; otherwise this reference is
        // null and setLocationOption throws.
        locationService = ((EwApplication) getApplication()).locationService;
        //获取locationservice实例，建议应用中只初始化1个locationService实例，然后使用，可以参考其他示例的activity，都是通过此种方式获取locationservice实例的
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
    }
    @Override
    protected void onStart() {
        super.onStart();
        // releaseLbs stops the service but keeps this reference. So each return to the foreground
        // registers the listener again and starts a fresh location request.
        if (locationService != null){
            locationService.registerListener(mListener);
            locationService.start();
            Log.d("test","开始定位");
        }
    }

    private BDAbstractLocationListener mListener = new BDAbstractLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Callbacks with a server-error type are ignored, and the service keeps running until
            // a later callback brings a usable fix.
            if (location != null && location.getLocType() != BDLocation.TypeServerError){
                // Double.MIN_VALUE, the smallest positive double, is treated as the marker for a
                // missing coordinate.
                if (location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE){
                    Location.longitude = location.getLongitude();
                    Location.latitude = location.getLatitude();
                    Location.address = location.getAddrStr(); // 地址信息

                    // The event is posted 2000 ms later while releaseLbs below runs at once, so
                    // locating has already stopped when subscribers refresh.
                    new Handler().postDelayed(() -> {
                        /***
                         * 拿到经纬度后刷新任务列表
                         */
                        EventBus.getDefault().post(new TaskUpdateEvent());
                        Log.d("test", "定位成功：经度：" + location.getLongitude() + " 纬度：" + location.getLatitude() );
                    }, 2000);
                    releaseLbs();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    private long mExitTime;

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A first press at t=10000 with mExitTime 0 gives 10000 >
        // 2000, so it shows the toast and records 10000. A second press at t=11500 gives 1500, so
        // super.onBackPressed runs.
        if (System.currentTimeMillis() - mExitTime > 2000) {
            showToast("再按一次离开");
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTabSelected(NavigationButton navigationButton) {

    }

    @Override
    public void onTabReselected(NavigationButton navigationButton) {
        // Only fragments implementing OnTabReselectListener react to a tap on the already selected
        // tab; others ignore it.
        Fragment fragment = navigationButton.getFragment();
        if (fragment instanceof OnTabReselectListener) {
            ((OnTabReselectListener) fragment).onTabReselect();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PageEvent event) {
        // The event carries no data used here; any PageEvent selects the tab at index 1.
        if (mNavBar != null) {
            mNavBar.setCurrentItem(1);
        }
    }

    /**
     * 释放百度地图定位服务
     */
    private void releaseLbs() {
        if (locationService != null) {
            locationService.stop();
            locationService.unregisterListener(mListener);
            Log.d("test", "销毁定位控件");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving before a fix takes the listener off the shared service; onStart puts it back.
        if (locationService != null) {
            locationService.unregisterListener(mListener);
        }
    }

    @Override
    public void onDestroy() {
        // Only drops the reference, since stopping the service happens in releaseLbs. The EventBus
        // unregistration pairs with the register in initView.
        locationService = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

}
