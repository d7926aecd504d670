/*
 * Holds one image cache, taken from CacheManager when the class loads, for shared static use.
 */
package com.jalrevik.utils;

import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.util.CacheManager;

public class LTImageCache {
    public static final ImageCache IMAGE_CACHE = CacheManager.getImageCache();
}
