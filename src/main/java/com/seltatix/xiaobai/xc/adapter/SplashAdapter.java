/*
 * Pager adapter for exactly two splash pages, each an FG_Splash given its position.
 */
package com.seltatix.xiaobai.xc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltatix.xiaobai.xc.fragments.FG_Splash;

public class SplashAdapter extends FragmentPagerAdapter {


    public SplashAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; FragmentPagerAdapter asks for one only when no
        // fragment exists for that position yet.
        FG_Splash fg = FG_Splash.init();
        fg.setSplashIndex(position);
        return fg;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
