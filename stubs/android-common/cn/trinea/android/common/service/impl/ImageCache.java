/*
 * Stand-in for cn.trinea.android.common.service.impl.ImageCache (Trinea android-common library),
 * which no registry here serves. Only the member the app calls; the loading and caching is
 * xUtils' image loader.
 */
package cn.trinea.android.common.service.impl;

import android.view.View;
import android.widget.ImageView;

import org.xutils.x;

public class ImageCache {

    /**
     * Loads the image at url into view, which must be an ImageView.
     */
    public void get(String url, View view) {
        x.image().bind((ImageView) view, url);
    }
}
