/** Stand-in for Banner 1.4's ImageLoaderInterface: makes a page view and draws one image into it (replacement written for this project). */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
