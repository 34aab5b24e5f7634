/** Stand-in for the xingzhi library's MapTool: distances and routing through the Baidu or Amap apps (replacement written for this project). */

package com.xingzhi.android.open.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.xingzhi.android.open.Open;

public class MapTool {
    private static final double EARTH_RADIUS = 6371000;

    /** Great-circle distance in metres. */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    /** "850m" under a kilometre, else "1.2km". */
    public static String getDistanceFormat(double lng1, double lat1, double lng2, double lat2) {
        double distance = getDistance(lng1, lat1, lng2, lat2);
        if (distance < 1000) {
            return Math.round(distance) + "m";
        }
        return BigDecimalTool.toDecimal(distance / 1000, 1) + "km";
    }

    public static boolean isInstallByread(String packageName) {
        try {
            Open.getInstance().getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Driving route in the Baidu map app; coordinates are Baidu's (bd09ll). */
    public static void invokingBD(Context context, String lat1, String lng1, String name1,
                                  String lat2, String lng2, String name2) {
        String uri = "baidumap://map/direction?origin=" + point(lat1, lng1, name1)
                + "&destination=" + point(lat2, lng2, name2)
                + "&coord_type=bd09ll&mode=driving&src=" + context.getPackageName();
        start(context, uri, "com.baidu.BaiduMap");
    }

    /** Driving route in the Amap app; the Baidu coordinates are turned into Amap's (gcj02) first. */
    public static void invokingGD(Context context, String lat1, String lng1, String name1,
                                  String lat2, String lng2, String name2) {
        double[] from = bd09ToGcj02(Double.parseDouble(lat1), Double.parseDouble(lng1));
        double[] to = bd09ToGcj02(Double.parseDouble(lat2), Double.parseDouble(lng2));
        String uri = "amapuri://route/plan/?sourceApplication=" + context.getPackageName()
                + "&slat=" + from[0] + "&slon=" + from[1] + "&sname=" + Uri.encode(name1)
                + "&dlat=" + to[0] + "&dlon=" + to[1] + "&dname=" + Uri.encode(name2)
                + "&dev=0&t=0";
        start(context, uri, "com.autonavi.minimap");
    }

    private static String point(String lat, String lng, String name) {
        String point = "latlng:" + lat + "," + lng;
        return name == null || name.isEmpty() ? point : point + "|name:" + Uri.encode(name);
    }

    private static double[] bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000.0 / 180.0);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000.0 / 180.0);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    private static void start(Context context, String uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
