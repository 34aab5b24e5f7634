/*
 * Wraps a single Baidu LocationClient built from the given context. Every method forwards to that
 * same client, so options, listeners and start/stop calls made by one caller affect every other
 * caller of the shared instance.
 */
package com.ralnerex.everyonewitnessed.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位服务。应用中只创建一个（EwApplication.locationService），各页面注册自己的监听后开始定位，
 * 拿到结果后停止并注销监听。
 */
public class LocationService {

    private LocationClient client;
    private LocationClientOption mOption;

    public LocationService(Context context) {
        client = new LocationClient(context);
    }

    /**
     * 默认定位参数：需要地址信息，坐标类型 bd09ll（百度经纬度），允许使用 GPS。
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // The option object is built on the first call and cached, so later calls return the same
        // object and any change a caller makes to it is seen by every later caller.
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setCoorType("bd09ll");
            mOption.setIsNeedAddress(true);
            mOption.setOpenGps(true);
        }
        return mOption;
    }

    /**
     * A null option is refused with false and leaves the client's current option in place; true
     * only means the option was passed on.
     */
    public boolean setLocationOption(LocationClientOption option) {
        if (option == null) {
            return false;
        }
        client.setLocOption(option);
        return true;
    }

    /**
     * A null listener returns false without touching the client.
     */
    public boolean registerListener(BDAbstractLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    /**
     * Null is ignored quietly here, unlike the boolean answers of the two methods above.
     */
    public void unregisterListener(BDAbstractLocationListener listener) {
        if (listener != null) {
            client.unRegisterLocationListener(listener);
        }
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
