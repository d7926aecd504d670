/*
 * One splash page fragment whose view comes from fg_splash through BaseFragment's injection. The
 * owner calls init() and then setSplashIndex() before the view is made, and onCreateView picks
 * what to show from that index. Page 0 shows splash_one. Any other index shows splash_two and the
 * start button, which opens ExamActivity and finishes the hosting activity through
 * ActivityManager.
 */
package com.seltatix.xiaobai.xc.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.seltatix.xiaobai.xc.ExamActivity;
import com.seltatix.xiaobai.xc.R;
import com.jalrevik.base.BaseFragment;
import com.jalrevik.utils.ActivityManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

// 引导页
@ContentView(R.layout.fg_splash)
public class FG_Splash extends BaseFragment {
    @ViewInject(R.id.iv_splash)
    ImageView iv_splash;

    @ViewInject(R.id.btn_splash_start)
    Button btnStart;

    private int splashIndex = 0;

    public static FG_Splash init() {
        FG_Splash fg = new FG_Splash();
        return fg;
    }

    public void setSplashIndex(int splashIndex) {
        this.splashIndex = splashIndex;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The injected fields are set during super's inflation, so they can be read only after
        // this call.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // SplashAdapter has two pages, 0 and 1; only the last one has the start button.
        if (splashIndex == 0) {
            iv_splash.setImageResource(R.mipmap.splash_one);
        } else {
            iv_splash.setImageResource(R.mipmap.splash_two);
            btnStart.setVisibility(View.VISIBLE);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ExamActivity is started first; only then is the host finished and removed
                    // from the ActivityManager stack.
                    startActivity(new Intent(getActivity(), ExamActivity.class));
                    ActivityManager.getInstance().popActivity(getActivity());
                }
            });
        }
        return view;
    }
}
