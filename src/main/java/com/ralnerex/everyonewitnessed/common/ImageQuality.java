/*
 * Two int codes for image quality: original image and general.
 */
package com.ralnerex.everyonewitnessed.common;

public class ImageQuality {
    // 原图
    public static final int ORIGINAL_IMAGE = 18;
    // 普通
    public static final int GENERAL = 17;
}
