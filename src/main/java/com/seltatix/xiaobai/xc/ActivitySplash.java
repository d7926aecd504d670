package com.seltatix.xiaobai.xc;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.seltatix.xiaobai.xc.adapter.SplashAdapter;
import com.jalrevik.base.BaseFragmentActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * First-open splash: SplashAdapter's pages in a ViewPager. The last page goes on to ExamActivity.
 */
@ContentView(R.layout.activity_splash)
public class ActivitySplash extends BaseFragmentActivity {
    @ViewInject(R.id.vp_splash)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager.setAdapter(new SplashAdapter(getSupportFragmentManager()));
    }
}
