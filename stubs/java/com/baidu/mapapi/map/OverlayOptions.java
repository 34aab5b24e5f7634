/** Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay builds an overlay from (replacement written for this project). */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
