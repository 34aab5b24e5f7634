/*
 * Sets up process-wide services when the app starts: multidex, the xingzhi Open framework, OkGo
 * networking, the Baidu location and map SDK, the address helper and LitePal. It also registers a
 * broadcast receiver that sends the user back to LoginActivity when the app-specific action is
 * broadcast. The LocationService and Vibrator it creates are public fields. Activities such as
 * MainActivity read them after casting getApplication().
 */
package com.ralnerex.everyonewitnessed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.support.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.ralnerex.everyonewitnessed.activity.LoginActivity;
import com.ralnerex.everyonewitnessed.common.AddressHelper;
import com.ralnerex.everyonewitnessed.service.LocationService;
import com.xingzhi.android.open.Open;
import com.xingzhi.android.open.base.BaseApplication;
import com.xingzhi.android.open.tool.ActivityTool;

import org.litepal.LitePal;

public class EwApplication extends BaseApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //初始化开源框架
        Open.getInstance().init(this);

        //初始化okGo
        initOKGO();

        //初始化百度地图
        initBDMap();

        //初始化地址服务
        AddressHelper.getInstance().init();

        LitePal.initialize(this);

        // 用户信息过期（NewsCallback 收到 402）：回到登录页，保留已存的账号密码
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActivityTool.finishAllActivity();
                Intent login = new Intent(context, LoginActivity.class);
                // The receiver's context is not an Activity, so starting one from it needs
                // FLAG_ACTIVITY_NEW_TASK. finishAllActivity has already cleared the old screens.
                login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(login);
            }
        }, new IntentFilter("com.ralnerex.everyonewitnessed"));
    }

    private void initOKGO() {
        // Every OkGo request defaults to no caching and one retry on failure. A cache time of -1
        // is set alongside NO_CACHE.
        OkGo.getInstance().init(this)
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1)
                .setRetryCount(1)  ;
    }

    /**
     * Filled in by initBDMap during onCreate, so it is null before that point. MainActivity
     * fetches this single shared instance instead of building its own.
     */
    public LocationService locationService;
    public Vibrator mVibrator;

    /***
     * 初始化百度地图
     */
    private void initBDMap() {
        // 初始化百度地图定位
        locationService = new LocationService(this);
        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        SDKInitializer.initialize(this);
    }

}
