/*
 * Shows a timed slideshow of ads passed in the launching Intent, then moves on to ExamActivity.
 * Each call to switchAdvertisment loads one ad image and schedules the next call through the
 * shared handler and runnable. The ad on screen is the one just before currentIndex. Tapping it
 * opens ActivityAdvertismentDetail with that ad's link instead. Both exits cancel the pending
 * switch first so the timer cannot launch a second screen.
 */
package com.seltatix.xiaobai.xc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.trinea.android.common.util.StringUtils;

import com.seltatix.xiaobai.xc.model.Advertisment;
import com.jalrevik.base.BaseActivity;
import com.jalrevik.utils.LTImageCache;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_advertisment)
public class ActivityAdvertisment extends BaseActivity {

    @ViewInject(R.id.iv_ad)
    ImageView iv_ad;

    @ViewInject(R.id.ad_bottom)
    RelativeLayout ad_bottom;

    private List<Advertisment> advertisments;
    private int numOfAdvertisments = 0;

    /**
     * Index of the next ad to show; after a switch it sits one past the ad on screen, which is why
     * the click handler reads currentIndex - 1.
     */
    private int currentIndex = 0;

    /**
     * Seconds an ad stays visible when its own time is zero or negative.
     */
    private int defaultDeplay = 3;

    private Handler handler = new Handler();
    /**
     * Reposted once per shown ad, so the switches form a chain driven by each ad's delay.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            switchAdvertisment();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ad_bottom.setAlpha(0.85f);

        Intent intent = getIntent();
        if (intent != null) {
            advertisments = (List<Advertisment>) intent.getSerializableExtra("advertisments");

            // If the extra is missing or empty, the count stays 0, so the first switch finds
            // currentIndex == 0 == count and goes straight to ExamActivity.
            if (advertisments != null && advertisments.size() > 0) {
                numOfAdvertisments = advertisments.size();
            }
        }

        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Advertisment ad = advertisments.get(currentIndex - 1);

                if(ad != null) {
                    goAdDetail(ad.getVisUrl());
                }
            }
        });

        switchAdvertisment();
    }

    private void goAdDetail(String url) {
        if(!StringUtils.isEmpty(url)) {
            // Cancel the pending switch, or it would later start ExamActivity on top of the detail
            // screen.
            handler.removeCallbacks(runnable);
            Intent intent = new Intent(this, ActivityAdvertismentDetail.class);
            intent.putExtra("url", url);
            startActivity(intent);
            finishActivity();
        }
    }

    private void goMain() {
        handler.removeCallbacks(runnable);
        Intent intent = new Intent(this, ExamActivity.class);
        startActivity(intent);
        finishActivity();
    }

    private void switchAdvertisment() {
        // True after the last ad's delay has run out, or at once when there are no ads.
        if (currentIndex == numOfAdvertisments) {
            goMain();
        } else {
            Advertisment ad = advertisments.get(currentIndex++);

            if(StringUtils.isEmpty(ad.getAdsImg())) {
                // An ad without an image is skipped with no delay; if every remaining ad lacks
                // one, the recursion ends in goMain.
                switchAdvertisment();
            } else {
                String imageUrl = ad.getAdsImg();

                // Keeps only the text from the last "http" onward, so any prefix before the
                // address is dropped.
                int pos = imageUrl.lastIndexOf("http");
                imageUrl = imageUrl.substring(pos);

                LTImageCache.IMAGE_CACHE.get(imageUrl, iv_ad);

                int time = defaultDeplay;
                if(ad.getTime() > 0) {
                    time = ad.getTime();
                }

                // For example, an ad time of 5 waits 5000 ms and a time of 0 waits 3000 ms.
                handler.postDelayed(runnable, time * 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending switch from firing after this screen is gone.
        handler.removeCallbacks(runnable);
    }
}
