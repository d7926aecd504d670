/*
 * Drives the lesson video player on ExamActivity's first page. Each video of the server's data
 * plays under Robolectric's ShadowMediaPlayer with a length chosen per test. subjectOne builds the
 * screen and stores that page in a field, and every view helper reads that field, so subjectOne
 * must run first in any test that uses them. The tests cover the overlay and the control bars,
 * play, pause and next, the seek bar's conversion, ScaleManager's matrices, how the player follows
 * the activity's lifecycle, lvAdapter rows, and DMPlayerHelper's players kept by id.
 */
package com.seltatix.xiaobai.xc;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.alibaba.fastjson.JSON;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;
import com.seltatix.xiaobai.xc.adapter.lvAdapter;
import com.seltatix.xiaobai.xc.model.CCVideo;
import com.seltatix.xiaobai.xc.views.VideoView.DMPlayerHelper;
import com.seltatix.xiaobai.xc.views.VideoView.ScalableType;
import com.seltatix.xiaobai.xc.views.VideoView.ScalableVideoView;
import com.seltatix.xiaobai.xc.views.VideoView.ScaleManager;
import com.seltatix.xiaobai.xc.views.VideoView.Size;
import com.seltatix.xiaobai.xc.views.VideoView.VideoPlayerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends AppTestBase {
    private View page;

    private ActivityController<ExamActivity> subjectOne(int durationMs) throws Exception {
        // The videos are registered before the activity is built, so that the player has media
        // info when it loads its first video. An app key is fetched before the page requests its
        // videos.
        registerVideos(durationMs);
        LessonTest.fetchAppKey();
        ActivityController<ExamActivity> c = Robolectric.buildActivity(ExamActivity.class).setup();
        page = LessonTest.page(c.get(), 0);
        LessonTest.waitForVideo(page, "A11");
        return c;
    }

    private ScalableVideoView video() {
        return (ScalableVideoView) page.findViewById(R.id.playerSurfaceView);
    }

    private int shown(int id) {
        return page.findViewById(id).getVisibility();
    }

    private void tap() {
        // An ACTION_UP at the view's corner is how these tests tap the player to toggle its bars.
        page.findViewById(R.id.videoView).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void playerLoadsThenPlaysPausesAndTogglesItsBars() throws Exception {
        subjectOne(120000);
        assertEquals(View.VISIBLE, shown(R.id.overlay));
        // Before the video is prepared, a tap is expected to leave the bottom bar hidden.
        tap();
        assertEquals(View.INVISIBLE, shown(R.id.playerBottomLayout));
        LessonTest.prepare(video());
        assertEquals(View.GONE, shown(R.id.overlay));
        // A length of 120000 ms is 120 s, which is 2 min 0 s, so "02:00".
        assertEquals("02:00", LessonTest.text(page, R.id.videoDuration));
        tap();
        assertEquals(View.VISIBLE, shown(R.id.playerTopLayout));
        assertEquals(View.VISIBLE, shown(R.id.playerBottomLayout));
        tap();
        assertEquals(View.INVISIBLE, shown(R.id.playerBottomLayout));

        page.findViewById(R.id.btnPlay).performClick();
        assertTrue(video().isPlaying());
        assertEquals(View.GONE, shown(R.id.btnPlay));
        assertEquals(View.VISIBLE, shown(R.id.btnPause));
        page.findViewById(R.id.btnPause).performClick();
        assertFalse(video().isPlaying());
        assertEquals(View.VISIBLE, shown(R.id.btnPlay));
        assertEquals(View.GONE, shown(R.id.btnPause));

        // Next loads another video, so the player is unprepared again. Play does nothing and taps
        // show no bars until the looper runs and preparation ends.
        page.findViewById(R.id.btnNext).performClick();
        assertFalse(video().isPrepared());
        page.findViewById(R.id.btnPlay).performClick();
        assertFalse(video().isPlaying());
        tap();
        assertEquals(View.INVISIBLE, shown(R.id.playerBottomLayout));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video().isPrepared());
        tap();
        assertEquals(View.VISIBLE, shown(R.id.playerBottomLayout));
        assertEquals(View.VISIBLE, shown(R.id.overlay));
        // After preparing, the overlay is expected to stay for about a second of looper time
        // before it hides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, shown(R.id.overlay));
    }

    @Test
    public void seekBarAndTimeConvertBetweenBarUnitsAndMilliseconds() throws Exception {
        subjectOne(3600000);
        LessonTest.prepare(video());
        final SeekBar bar = (SeekBar) page.findViewById(R.id.skbProgress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // The position is expected to come from the value reported while dragging, not from the
        // bar's later 450. The expected 3240000 ms is 900 thousandths of 3600000 ms.
        drag.onProgressChanged(bar, 900, true);
        bar.setProgress(450);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3240000, video().getCurrentPosition());
        // With the bar reset to 0, the player's own progress updates are expected to restore 900
        // and show 3240 s as "54:00".
        bar.setProgress(0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LessonTest.text(page, R.id.playDuration).equals("54:00");
            }
        });
        assertEquals(900, bar.getProgress());
    }

    private static float[] values(int w, int h, ScalableType type) {
        float[] v = new float[9];
        // The view is 640x360, and getValues gives the matrix's nine entries row by row.
        new ScaleManager(new Size(640, 360), new Size(w, h)).getScaleMatrix(type).getValues(v);
        return v;
    }

    @Test
    public void pictureIsScaledByItsMatrix() throws Exception {
        assertArrayEquals(new float[] {0.5f, 0, 0, 0, 0.5f, 0, 0, 0, 1}, values(320, 180, ScalableType.NONE), 0.001f);
        // For 100x100, the scale factors are 6.4 and 3.6, and the larger one is 6.4. That gives
        // scale 1 and 6.4/3.6 ≈ 1.7778, about the pivot y 180, so the shift is 180 × (1 − 1.7778)
        // = −140.
        assertArrayEquals(new float[] {1, 0, 0, 0, 1.7778f, -140, 0, 0, 1}, values(100, 100, ScalableType.CENTER_CROP), 0.001f);

        subjectOne(120000);
        ScalableVideoView sv = video();
        // A size change is expected to set the view's transform to the CENTER_CROP matrix for its
        // own measured size.
        sv.onVideoSizeChanged(sv.getPlayer(), 100, 100);
        Matrix expected = new ScaleManager(new Size(sv.getWidth(), sv.getHeight()), new Size(100, 100))
                .getScaleMatrix(ScalableType.CENTER_CROP);
        assertEquals(expected, sv.getTransform(null));
    }

    @Test
    public void playerFollowsThePagesPauseResumeAndDestroy() throws Exception {
        ActivityController<ExamActivity> c = subjectOne(120000);
        LessonTest.prepare(video());
        page.findViewById(R.id.btnPlay).performClick();
        // Pausing the page stops playback, and resuming starts it again only when it was playing
        // before the pause. After the user pauses, a pause and resume keep it stopped.
        c.pause();
        assertFalse(video().isPlaying());
        c.resume();
        assertTrue(video().isPlaying());
        page.findViewById(R.id.btnPause).performClick();
        c.pause().resume();
        assertFalse(video().isPlaying());
        // Destroying the activity is expected to release the view's player and clear it.
        c.pause().stop().destroy();
        assertNull(video().getPlayer());
    }

    @Test
    public void listRowsLoadTheirOwnVideo() throws Exception {
        registerVideos(120000);
        List<CCVideo> videos = JSON.parseArray(new String(Files.readAllBytes(
                new File(DATA, "videos/SUBJECT_ONE.json").toPath()), "UTF-8"), CCVideo.class);
        lvAdapter adapter = new lvAdapter(Robolectric.buildActivity(Activity.class).setup().get());
        adapter.setDs(videos);
        View row = adapter.getView(0, null, null);
        ScalableVideoView sv = (ScalableVideoView) row.findViewById(R.id.playerSurfaceView);
        assertSame(videos.get(0), sv.getCcVideo());
        // getView hands back the same row for position 1, and that row's player then takes the
        // second video's data source.
        assertSame(row, adapter.getView(1, row, null));
        LessonTest.prepare(sv);
        assertEquals(DataSource.toDataSource(videos.get(1).getFileNameCc()), shadowOf(sv.getPlayer()).getDataSource());
        ((VideoPlayerView) row.findViewById(R.id.videoView)).destroyEvent();
    }

    @Test
    public void helperKeepsOnePlayerPerId() throws Exception {
        registerVideos(120000);
        String id = "6A1B3C5D7E9F0A1B6A1B3C5D7E9F0A11";
        // Players are kept by an int id. The same id gives the same player until it is released,
        // and the id is then given a new player.
        DWMediaPlayer player = DMPlayerHelper.getInstance(9001);
        player.setVideoPlayInfo(id, null, null, null);
        assertSame(player, DMPlayerHelper.getInstance(9001));
        // Setting the play info alone leaves the player idle. It plays only after prepare and
        // resume.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        player.setVideoPlayInfo(id, null, null, null);
        player.prepare();
        DMPlayerHelper.resume(9001);
        assertTrue(player.isPlaying());
        DMPlayerHelper.pause(9001);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        DMPlayerHelper.release(9001);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNotSame(player, DMPlayerHelper.getInstance(9001));
        // This frees the new player that the last getInstance made for id 9001.
        DMPlayerHelper.release(9001);
    }
}
