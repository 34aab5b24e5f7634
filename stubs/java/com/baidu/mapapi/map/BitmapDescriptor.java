/** Stand-in for the Baidu map SDK's BitmapDescriptor: a marker's icon bitmap (replacement written for this project). */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
