/** Stand-in for the xingzhi library's GlideTool: image loading through Glide 4 (replacement written for this project). */

package com.xingzhi.android.open.tool;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideTool {

    public static void loadImageView(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadImageView(Context context, String url, ImageView imageView, int placeholder) {
        loadImageViewLoding(context, url, imageView, placeholder, placeholder);
    }

    public static void loadImageViewLoding(Context context, String url, ImageView imageView, int loading, int error) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(loading).error(error)).into(imageView);
    }
}
