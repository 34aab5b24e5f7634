/*
 * Wraps one private SharedPreferences file, named after this class, holding four app settings: the
 * main engine marker, the push alias, the task upload queue and the image quality. Each setter
 * writes one key and saves with apply through SharedPreferencesCompat. A read right after a write
 * sees the new value even though the disk write may still be pending. Getters fall back to an
 * empty string or, for image quality, to ImageQuality.ORIGINAL_IMAGE.
 */
package com.ralnerex.everyonewitnessed;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.SharedPreferencesCompat;

import com.ralnerex.everyonewitnessed.common.ImageQuality;

/**
 * Function: 系统配置
 */
public class Setting {

    private static final String KEY_MAIN_ENGINE = "mainEngine";
    private static final String KEY_JPUSH_ALIAS = "jpushAlias";
    private static final String KEY_TASK_UPLOAD_QUEUE = "taskUploadQueue";
    private static final String KEY_IMAGE_QUALITY = "imageQuality";


    private static SharedPreferences getSettingPreferences(Context context) {
        // Using the fully qualified class name as the file name keeps these keys apart from other
        // preference files.
        return context.getSharedPreferences(Setting.class.getName(), Context.MODE_PRIVATE);
    }

    /****
     * 更新宿主引擎
     */
    public static void updateMainEngine(Context context, String mainEngine) {
        SharedPreferences.Editor edit = getSettingPreferences(context).edit().putString(KEY_MAIN_ENGINE, mainEngine);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /***
     * 获取宿主引擎的标识位
     */
    public static String getMainEngine(Context context) {
        return getSettingPreferences(context).getString(KEY_MAIN_ENGINE, "");
    }

    /***
     * 更新极光推送的别名
     */
    public static void updateJpushInfo(Context context, String jpushInfo) {
        SharedPreferences.Editor edit = getSettingPreferences(context).edit().putString(KEY_JPUSH_ALIAS, jpushInfo);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /***
     * 是否存储了极光推送的信息
     */
    public static boolean hasJpushInfo(Context context) {
        String jpushInfo = getSettingPreferences(context).getString(KEY_JPUSH_ALIAS, "");
        // Any non-empty alias counts as stored. The default "" makes an absent key return false.
        return jpushInfo != null && !"".equals(jpushInfo);
    }


    /**
     * 更新任务上传队列
     * @param taskId
     */
    public static void updateTaskUploadQueue(Context context, String taskId){
        // Stores a single string under the key, replacing whatever was there rather than appending
        // to it.
        SharedPreferences.Editor edit = getSettingPreferences(context).edit().putString(KEY_TASK_UPLOAD_QUEUE, taskId);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * 获取任务上传队列
     */
    public static String getTaskUploadQueue(Context context){
        String taskUploadQueue = getSettingPreferences(context).getString(KEY_TASK_UPLOAD_QUEUE, "");
        // An absent key and a stored empty string both come back as "".
        if (taskUploadQueue == null || "".equals(taskUploadQueue)){
            return "";
        }
        return taskUploadQueue ;
    }

    /**
     * 更新图片质量
     */
    public static void updateImageQuality(Context context, int imageQuality){
        SharedPreferences.Editor edit = getSettingPreferences(context).edit().putInt(KEY_IMAGE_QUALITY, imageQuality);
        SharedPreferencesCompat.EditorCompat.getInstance().apply(edit);
    }

    /**
     * 获取图片质量
     */
    public static int getImageQuality(Context context){
        int imageQuality = getSettingPreferences(context).getInt(KEY_IMAGE_QUALITY, 0);
        // A stored 0 cannot be told apart from no value, so 0 is never returned; both cases map to
        // ImageQuality.ORIGINAL_IMAGE.
        if (imageQuality == 0){
            return ImageQuality.ORIGINAL_IMAGE ;
        }
        return imageQuality ;
    }



}
