/** Stand-in for the JPush Android SDK's JPushInterface: keeps the alias it is given, no push service behind it (replacement written for this project). */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    /** The alias set last, or null (stand-in only). */
    public static String getAlias() {
        return alias;
    }
}
