/*
 * Stand-in for cn.trinea.android.common.util.CacheManager (Trinea android-common library), which
 * no registry here serves. Only the member the app calls.
 */
package cn.trinea.android.common.util;

import cn.trinea.android.common.service.impl.ImageCache;

public class CacheManager {

    private static ImageCache imageCache;

    /**
     * The one ImageCache shared by the whole app.
     */
    public static ImageCache getImageCache() {
        if (imageCache == null) {
            imageCache = new ImageCache();
        }
        return imageCache;
    }
}
