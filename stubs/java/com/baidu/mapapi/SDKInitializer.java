/** Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context for the map classes (replacement written for this project). */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /** The context given to initialize (stand-in only; BitmapDescriptorFactory reads resources through it). */
    public static Context getContext() {
        return context;
    }
}
