/** Stand-in for OkGo 3's CacheMode: only the mode the app sets (replacement written for this project). */

package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
