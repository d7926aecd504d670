/*
 * Pager adapter that serves a fixed list of BaseFragment pages supplied by ExamActivity, returning
 * the stored instances by position.
 */
package com.seltatix.xiaobai.xc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.seltatix.xiaobai.xc.ExamActivity;
import com.jalrevik.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentKemuAdapter extends FragmentPagerAdapter {
    private ExamActivity activity;
    private List<BaseFragment> ds;

    public FragmentKemuAdapter(FragmentManager fm, ExamActivity activity) {
        super(fm);
        this.activity = activity;
        this.ds = new ArrayList<BaseFragment>();
    }

    /**
     * Copies the given list, so later changes to the caller's list are not seen. Null gives zero
     * pages, and notifyDataSetChanged refreshes the pager.
     */
    public void setDs(List<BaseFragment> ds) {
        if (ds == null) {
            this.ds = new ArrayList<BaseFragment>();
        } else {
            this.ds = new ArrayList<BaseFragment>(ds);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int i) {
        // Returns the same stored instance each time rather than creating a new fragment.
        return ds.get(i);
    }

    @Override
    public int getCount() {
        return ds.size();
    }
}
