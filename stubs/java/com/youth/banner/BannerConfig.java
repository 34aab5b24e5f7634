/** Stand-in for Banner 1.4's BannerConfig: the style and gravity values the app passes (replacement written for this project). */
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int RIGHT = 7;
}
