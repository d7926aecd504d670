/*
 * Tests the exam screen's five-page pager and its bottom bar. A page can be chosen by tab click or
 * by setCurrentItem; either way assertTab checks the pager position, every tab's icon and text
 * colour, and the nav title. A page left with a playing video must pause it. playing drives a
 * page's player from creation through surface and prepare to play, and the screen's viewPager and
 * fragments fields are read directly.
 */
package com.seltatix.xiaobai.xc;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltatix.xiaobai.xc.fragments.FG_Kemu3;
import com.seltatix.xiaobai.xc.fragments.FG_Kemu4;
import com.seltatix.xiaobai.xc.fragments.FG_Simulation;
import com.seltatix.xiaobai.xc.views.VideoView.ScalableVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamActivityTest extends AppTestBase {
    /**
     * Parallel arrays indexed by page 0 to 4, where entry i of each array describes the same tab.
     */
    private static final int[] TABS = {R.id.kemu1, R.id.kemu2, R.id.kemu3, R.id.kemu4, R.id.simulate};
    private static final int[] ICONS = {R.id.iv_bottom_one, R.id.iv_bottom_two, R.id.iv_bottom_three,
            R.id.iv_bottom_four, R.id.iv_bottom_five};
    private static final int[] TEXTS = {R.id.tv_bottom_one, R.id.tv_bottom_two, R.id.tv_bottom_three,
            R.id.tv_bottom_four, R.id.tv_bottom_five};
    private static final int[] NORMAL = {R.mipmap.icon_bottom_paper, R.mipmap.icon_bottom_wheel,
            R.mipmap.icon_bottom_road, R.mipmap.icon_bottom_safety, R.mipmap.icon_bottom_exam};
    private static final int[] SELECTED = {R.mipmap.icon_bottom_paper_selected, R.mipmap.icon_bottom_wheel_selected,
            R.mipmap.icon_bottom_road_selected, R.mipmap.icon_bottom_safety_selected,
            R.mipmap.icon_bottom_exam_selected};
    private static final String[] TITLES = {"科目一", "科目二", "科目三", "科目四", "模拟考试"};

    @Test
    public void tabClickChangesPageAndPausesVideoLeft() throws Exception {
        // Gives each served video 60 s of media info so ShadowMediaPlayer can prepare it.
        registerVideos(60000);
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
        assertEquals(5, exam.viewPager.getAdapter().getCount());
        assertTab(exam, 0);
        ScalableVideoView video = playing(exam, 0);
        exam.findViewById(R.id.kemu2).performClick();
        assertTab(exam, 1);
        assertFalse(video.isPlaying());
    }

    @Test
    public void everySwipeAndTabSelectsItsPageAndPausesThePageLeft() throws Exception {
        registerVideos(60000);
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class).setup().get();
        // Pages 0 to 3 each have a video, so every step starts the previous page's video and then
        // moves one page forward. Page 4 has no video and is only checked for its layout.
        for (int page = 1; page < 5; page++) {
            ScalableVideoView video = playing(exam, page - 1);
            exam.viewPager.setCurrentItem(page);
            assertTab(exam, page);
            assertFalse(video.isPlaying());
        }
        assertTrue(exam.fragments.get(4).getView() instanceof FrameLayout);
        // Steps back down from tab 3 to tab 0 by clicks, idling so work each click posts runs
        // before the check.
        for (int page = 3; page >= 0; page--) {
            exam.findViewById(TABS[page]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTab(exam, page);
        }
    }

    @Test
    public void otherPagesShowTheirLayouts() {
        // A plain FragmentActivity hosts these pages outside the pager. commitNow attaches each
        // page at once, so its view exists when the call returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment[] pages = {FG_Simulation.init(), FG_Kemu3.init(), FG_Kemu4.init()};
        for (Fragment page : pages) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            assertTrue(page.getView() instanceof FrameLayout);
            // Each page's root view is placed directly in the content frame.
            assertSame(host.findViewById(android.R.id.content), page.getView().getParent());
        }
    }

    private static void assertTab(ExamActivity exam, int page) {
        assertEquals(page, exam.viewPager.getCurrentItem());
        for (int i = 0; i < 5; i++) {
            ImageView icon = (ImageView) exam.findViewById(ICONS[i]);
            // Icons are compared by the resource each drawable was made from: the selected set
            // only at the chosen page, the normal set everywhere else.
            assertEquals(i == page ? SELECTED[i] : NORMAL[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(exam.getResources().getColor(i == page ? R.color.bottom_bar_text_selected
                    : R.color.bottom_bar_text_normal), ((TextView) exam.findViewById(TEXTS[i])).getCurrentTextColor());
        }
        assertEquals(TITLES[page], ((TextView) exam.findViewById(R.id.tv_nav_title)).getText().toString());
    }

    /** The page's video, given a surface as a device would, prepared and started by its play button. */
    private static ScalableVideoView playing(ExamActivity exam, int page) throws Exception {
        final View view = exam.fragments.get(page).getView();
        final ScalableVideoView video = (ScalableVideoView) view.findViewById(R.id.playerSurfaceView);
        // The player is created only after the page's video data arrives, so the looper is idled
        // until it exists.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.getPlayer() != null;
            }
        });
        // Robolectric gives no real surface, so the listener is called by hand with an empty
        // 320x200 SurfaceTexture.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 200);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.isPrepared();
            }
        });
        // The play button starts playback at once, with no further looper work needed.
        view.findViewById(R.id.btnPlay).performClick();
        assertTrue(video.isPlaying());
        return video;
    }
}
