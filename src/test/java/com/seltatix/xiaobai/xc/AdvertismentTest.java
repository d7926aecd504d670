/*
 * Tests ActivityAdvertisment with ad lists sent in its "advertisments" extra, each ad's image and
 * page served by AppServer under fileUrl. start records the uptime right after onCreate, and
 * idleUntil moves the looper clock to a given offset from that moment. Switch times are therefore
 * checked against creation, not against when a test step ran. The tests cover the timed rotation
 * ending on the exam screen, a tap opening the ad's page, and an empty list.
 */
package com.seltatix.xiaobai.xc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatix.xiaobai.xc.model.Advertisment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertismentTest extends AppTestBase {
    /**
     * Shared by every test of the class; each call to start overwrites it.
     */
    private static long created;

    @Test
    public void eachAdShowsForItsTimeThenExamScreen() throws Exception {
        final ActivityAdvertisment ads = start(ad("ad1.png", 0), ad("", 9), ad("ad1.png", 1));
        // The image arrives over the network, so the looper is idled until a decoded bitmap has
        // been set.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) ads.findViewById(R.id.iv_ad)).getDrawable() instanceof BitmapDrawable;
            }
        });
        // Width 16 is what the test expects of the served ad1.png, so this shows the view holds
        // the served file.
        assertEquals(16, ((BitmapDrawable) ((ImageView) ads.findViewById(R.id.iv_ad)).getDrawable())
                .getBitmap().getWidth());
        // 3 s for the first ad (time 0), the imageless ad skipped, 1 s for the last one
        idleUntil(2999);
        assertNull(shadowOf(ads).getNextStartedActivity());
        // Each check sits one millisecond before a switch: 3000 ms for the first ad, then 3000 +
        // 1000 = 4000 ms for the last, with the time 9 ad adding nothing.
        idleUntil(3999);
        assertNull(shadowOf(ads).getNextStartedActivity());
        idleUntil(4000);
        assertStarted(ads, ExamActivity.class);
        assertTrue(ads.isFinishing());
    }

    @Test
    public void tapOpensAdPageWhoseBackOpensExamScreen() throws Exception {
        ActivityAdvertisment ads = start(ad("ad1.png", 0));
        ads.findViewById(R.id.iv_ad).performClick();
        assertTrue(ads.isFinishing());
        ActivityAdvertismentDetail page = nextScreen(ActivityAdvertismentDetail.class);
        // Ten seconds past creation is well beyond the ad's 3 s, so this checks that the ad's
        // timer opens no screen once the tap has left.
        idleUntil(10000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals(fileUrl("ad1.html"), shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        assertEquals(page.getString(R.string.advertisment),
                ((TextView) page.findViewById(R.id.tv_nav_title)).getText().toString());
        // Back from the ad page goes on to the exam screen and closes the page.
        page.findViewById(R.id.btnNavLeft).performClick();
        assertStarted(page, ExamActivity.class);
        assertTrue(page.isFinishing());
    }

    @Test
    public void noAdsGoStraightToExamScreen() throws Exception {
        // With no ads, the exam screen has already been started by the time setup returns.
        assertStarted(start(), ExamActivity.class);
    }

    private static Advertisment ad(String image, int time) {
        Advertisment ad = new Advertisment();
        // An empty name stays empty instead of becoming a URL, which gives an ad without a
        // picture.
        ad.setAdsImg(image.isEmpty() ? "" : fileUrl(image));
        ad.setVisUrl(fileUrl("ad1.html"));
        ad.setTime(time);
        return ad;
    }

    /**
     * Drives the lifecycle by hand so the uptime can be taken between create and start. The list
     * goes in as a Serializable ArrayList.
     */
    private static ActivityAdvertisment start(Advertisment... list) {
        ArrayList<Advertisment> ads = new ArrayList<Advertisment>();
        for (Advertisment ad : list) {
            ads.add(ad);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAdvertisment.class)
                .putExtra("advertisments", ads);
        ActivityController<ActivityAdvertisment> screen = Robolectric.buildActivity(ActivityAdvertisment.class, intent);
        screen.create();
        created = SystemClock.uptimeMillis();
        return screen.start().postCreate(null).resume().visible().get();
    }

    /** Runs the main looper until the given time after the ads screen was created. */
    private static void idleUntil(long ms) {
        // For example, created at 1000 ms with the clock now at 1200 ms, idleUntil(2999) idles for
        // 2799 ms and ends at uptime 3999.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + ms - SystemClock.uptimeMillis()));
    }

    private static void assertStarted(Activity from, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }
}
