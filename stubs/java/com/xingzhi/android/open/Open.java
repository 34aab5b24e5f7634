/** Stand-in for the xingzhi "open" library's entry point: keeps the application context for the tools that take none (replacement written for this project). */

package com.xingzhi.android.open;

import android.app.Application;
import android.content.Context;

public class Open {
    private static final Open INSTANCE = new Open();
    private Context mContext;

    private Open() {
    }

    public static Open getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mContext = application.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }
}
