/*
 * Holds one picked picture or video for an upload: its original, cut and compressed paths, its
 * mime type, the MD5 of the original file, and a link to the TaskUploadQueue it belongs to.
 * localMedia2MediaInfo builds one from a picker result. mediaInfo2MediaInfo copies an existing
 * one. The link is set apart from both with setTaskUploadQueue.
 */
package com.ralnerex.everyonewitnessed.entity;

import com.luck.picture.lib.entity.LocalMedia;
import com.ralnerex.everyonewitnessed.util.FileUtils;
import org.litepal.crud.LitePalSupport;

/**
 * A captured picture or video of an upload, kept in LitePal.
 */
public class MediaInfo extends LitePalSupport {

    /**
     * 原文件路径
     */
    private String path;
    /**
     * 裁剪路径
     */
    private String cutPath;
    /**
     * 压缩路径
     */
    private String compressPath;
    /**
     * PictureMimeType.ofImage() / ofVideo()
     */
    private int mimeType;
    /**
     * 原文件的MD5
     */
    private String fileMd5 = "";
    /**
     * 所属上传任务 (列 taskuploadqueue_id; 不写入JSON)
     */
    private transient TaskUploadQueue taskUploadQueue;

    /**
     * Copies the three paths and the mime type as the picker gives them, then asks FileUtils for
     * the MD5 of the original path, not of the cut or compressed copy.
     */
    public static MediaInfo localMedia2MediaInfo(LocalMedia media) {
        MediaInfo info = new MediaInfo();
        info.path = media.getPath();
        info.cutPath = media.getCutPath();
        info.compressPath = media.getCompressPath();
        info.mimeType = media.getMimeType();
        info.fileMd5 = FileUtils.getFileMD5ToString(media.getPath());
        return info;
    }

    /**
     * A new, unsaved copy of the data fields.
     */
    public static MediaInfo mediaInfo2MediaInfo(MediaInfo media) {
        // The queue link is not copied, so the copy belongs to no upload until setTaskUploadQueue
        // is called on it.
        MediaInfo info = new MediaInfo();
        info.path = media.path;
        info.cutPath = media.cutPath;
        info.compressPath = media.compressPath;
        info.mimeType = media.mimeType;
        info.fileMd5 = media.fileMd5;
        return info;
    }

    /**
     * Sets the link to the owning upload; this class has no getter for it.
     */
    public void setTaskUploadQueue(TaskUploadQueue taskUploadQueue) {
        this.taskUploadQueue = taskUploadQueue;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public int getMimeType() {
        return mimeType;
    }

    public void setMimeType(int mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * In code, set only by the two factory methods because there is no setter, so a bare new
     * MediaInfo keeps the empty-string default.
     */
    public String getFileMd5() {
        return fileMd5;
    }

}
