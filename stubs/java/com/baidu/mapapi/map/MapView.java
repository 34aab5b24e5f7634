/**
 * Stand-in for the Baidu map SDK's MapView: draws no tiles; shows each marker's icon as a child
 * ImageView placed by its offset from the map status target at the status zoom, and a tap on it
 * calls the marker click listener (replacement written for this project).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
        removeAllViews();
        map.markerClickListener = null;
    }

    void addMarker(Marker marker) {
        ImageView view = new ImageView(getContext());
        if (marker.icon != null) {
            view.setImageBitmap(marker.icon.bitmap);
        }
        view.setTag(marker);
        view.setOnClickListener(v -> {
            if (map.markerClickListener != null) {
                map.markerClickListener.onMarkerClick(marker);
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Web-Mercator-like scale: 256 * 2^zoom pixels for 360 degrees; the icon's bottom centre sits on its position. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        LatLng center = map.status != null ? map.status.target : null;
        double pixelsPerDegree = 256 * Math.pow(2, map.status != null ? map.status.zoom : 12f) / 360;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker marker = (Marker) child.getTag();
            if (center == null) {
                center = marker.position;
            }
            int x = (right - left) / 2 + (int) ((marker.position.longitude - center.longitude) * pixelsPerDegree);
            int y = (bottom - top) / 2 - (int) ((marker.position.latitude - center.latitude) * pixelsPerDegree);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            child.layout(x - w / 2, y - h, x - w / 2 + w, y);
        }
    }
}
