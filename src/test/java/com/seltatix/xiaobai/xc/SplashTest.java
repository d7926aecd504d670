/*
 * Walks the two-page splash pager: the start button is hidden on the first page, and each page
 * shows its own image. On the last page the button opens the exam screen and finishes the splash.
 */
package com.seltatix.xiaobai.xc;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    @Test
    public void lastPageButtonOpensExamScreen() throws Exception {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.vp_splash);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, page(splash, 0).findViewById(R.id.btn_splash_start).getVisibility());
        assertEquals(R.mipmap.splash_one, image(page(splash, 0)));
        assertEquals(R.mipmap.splash_two, image(page(splash, 1)));

        pager.setCurrentItem(1);
        View start = page(splash, 1).findViewById(R.id.btn_splash_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(ExamActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private static View page(ActivitySplash splash, int position) {
        // Finds a page's fragment by the tag FragmentPagerAdapter gives it, built from the pager's
        // view id and the position; this works only for pages already created.
        return splash.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_splash + ":" + position).getView();
    }

    private static int image(View page) {
        // Compares drawables by the resource id Robolectric recorded when it created them.
        return shadowOf(((ImageView) page.findViewById(R.id.iv_splash)).getDrawable()).getCreatedFromResId();
    }
}
