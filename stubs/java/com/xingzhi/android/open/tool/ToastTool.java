/** Stand-in for the xingzhi library's ToastTool: toasts on the context kept by Open.init (replacement written for this project). */

package com.xingzhi.android.open.tool;

import android.widget.Toast;

import com.xingzhi.android.open.Open;

public class ToastTool {

    public static void showShort(String msg) {
        Toast.makeText(Open.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(String msg) {
        Toast.makeText(Open.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
    }
}
