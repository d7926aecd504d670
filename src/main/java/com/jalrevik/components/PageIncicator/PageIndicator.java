/*
 * Declares a contract for page indicators that listen to a ViewPager's page changes, follow its
 * current item and refresh when its data changes.
 */
package com.jalrevik.components.PageIncicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void notifyDataSetChanged();
}
