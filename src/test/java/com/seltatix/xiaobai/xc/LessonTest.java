/*
 * Tests the exam screen's lesson pages and QuestionView on its own. Subject one pages pair a video
 * with a question list whose answers are checked, marked and kept across videos. Subject two and
 * three pages pair each video with a courseware page in a WebView, and a server with no videos is
 * also covered. The helpers put questions.json into the database and fetch the app key before the
 * screen is built. They also find pages by the pager's fragment tag, give a player its surface and
 * wait for a page to load a video by name. Standalone QuestionViews report their answers into
 * done.
 */
package com.seltatix.xiaobai.xc;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSON;
import com.seltatix.xiaobai.xc.api.ApiCommon;
import com.seltatix.xiaobai.xc.db.QuestionLibDBService;
import com.seltatix.xiaobai.xc.fragments.FG_Kemu1;
import com.seltatix.xiaobai.xc.model.QuestionLib;
import com.seltatix.xiaobai.xc.utils.ShareData;
import com.seltatix.xiaobai.xc.views.QuestionView;
import com.seltatix.xiaobai.xc.views.VideoView.ScalableVideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A 2000 dp tall screen lets the list lay out every row, so getChildAt reaches each question as
 * well as the header and footer.
 */
@Config(qualifiers = "h2000dp")
public class LessonTest extends AppTestBase {
    /**
     * The alternate data folder used by nextBeforeAnyVideoDoesNothing; the rule deletes it after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void storeQuestions() throws Exception {
        String json = new String(Files.readAllBytes(new File(DATA, "questions.json").toPath()), "UTF-8");
        // The questions go straight into the database, so QuestionView reads them without a
        // request.
        new QuestionLibDBService().saveOrUpdate(JSON.parseObject(json, QuestionLib.class));
    }

    /** The key the start page fetches before the exam screen opens. */
    static void fetchAppKey() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        // The handler is on the main looper, so the reply is handled there while waitUntil idles
        // it, until ShareData holds a key.
        ApiCommon.regetAppKey(app, new Handler(Looper.getMainLooper()), 0, 0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareData.getAppKey(app) != null;
            }
        });
    }

    static Fragment fragment(ExamActivity activity, int index) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", for
        // example position 3 as "android:switcher:<id>:3". A page the pager has not yet made is
        // not found.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + index);
    }

    static View page(ExamActivity activity, int index) {
        return fragment(activity, index).getView();
    }

    static void prepare(final ScalableVideoView sv) throws Exception {
        // Robolectric gives no surface, so the listener is called by hand; the player then
        // prepares asynchronously, which the wait covers.
        sv.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sv.isPrepared();
            }
        });
        idle(1000);
    }

    private static QuestionView row(ListView lv, int i) {
        // Child 0 is the header, so question i sits at child i + 1; the last child is the footer
        // with the prev and next buttons.
        return (QuestionView) lv.getChildAt(i + 1).findViewById(R.id.qestionView);
    }

    private static View option(QuestionView q, int i) {
        // Options sit at the odd children of the container, so option 2 is child 5.
        return ((ViewGroup) q.findViewById(R.id.q_item_container)).getChildAt(2 * i + 1);
    }

    private static int icon(QuestionView q, int i) {
        return shadowOf(((ImageView) option(q, i).findViewById(R.id.q_item_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The icon that covers the title's first character, the only image in the title. */
    private static int typeIcon(QuestionView q) {
        Spanned title = (Spanned) ((TextView) q.findViewById(R.id.q_title)).getText();
        ImageSpan[] spans = title.getSpans(0, title.length(), ImageSpan.class);
        // There must be exactly one ImageSpan covering [0, 1), which is the character
        // MTextView.setMText inserts for a span set at a single place.
        assertEquals(1, spans.length);
        assertEquals(0, title.getSpanStart(spans[0]));
        assertEquals(1, title.getSpanEnd(spans[0]));
        return shadowOf(spans[0].getDrawable()).getCreatedFromResId();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int shown(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void waitForVideo(final View page, final String id) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ScalableVideoView sv = (ScalableVideoView) page.findViewById(R.id.playerSurfaceView);
                // Matches on the end of the file name, so "21" accepts any name ending in 21. The
                // short idle that follows lets the page's response to the new video run.
                return sv.getCcVideo() != null && sv.getCcVideo().getFileNameCc().endsWith(id);
            }
        });
        idle(20);
    }

    /** The exam screen with the stored questions, its subject one page showing the first video. */
    private static ExamActivity subjectOne() throws Exception {
        // Media info, stored questions and the app key are all put in place before the screen is
        // built, as the start page would have done for the key.
        registerVideos(120000);
        storeQuestions();
        fetchAppKey();
        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class).setup().get();
        waitForVideo(page(activity, 0), "A11");
        return activity;
    }

    @Test
    public void subjectOneLessonPlaysItsVideoAndAnswersItsQuestions() throws Exception {
        ExamActivity activity = subjectOne();
        View page = page(activity, 0);
        ScalableVideoView sv = (ScalableVideoView) page.findViewById(R.id.playerSurfaceView);
        prepare(sv);
        // The player's data source is the current video's file name.
        assertEquals(DataSource.toDataSource(sv.getCcVideo().getFileNameCc()), shadowOf(sv.getPlayer()).getDataSource());

        ListView lv = (ListView) page.findViewById(R.id.lv_questions);
        QuestionView q1 = row(lv, 0);
        assertEquals(R.mipmap.icon_question_type_single, typeIcon(q1));
        // As the standalone tests show, a wrong answer shows the q_jieda block and a right one
        // keeps it hidden. So option 1 is wrong for the first question and right for the second.
        option(q1, 1).performClick();
        assertEquals(View.VISIBLE, shown(q1, R.id.q_jieda));
        QuestionView q2 = row(lv, 1);
        option(q2, 1).performClick();
        assertEquals(View.GONE, shown(q2, R.id.q_jieda));
        // Answers are reported 300 ms after the click, as
        // singleAndTrueFalseAnswersMarkRightAndWrong pins down, so this idle lets both results
        // reach the fragment.
        idle(300);
        FG_Kemu1 fg = (FG_Kemu1) fragment(activity, 0);
        assertEquals(2, fg.getDoneResult().size());

        page.findViewById(R.id.btnNext).performClick();
        waitForVideo(page, "A12");
        QuestionView q3 = row(lv, 0);
        assertEquals(R.mipmap.icon_question_type_multi, typeIcon(q3));
        option(q3, 0).performClick();
        option(q3, 1).performClick();
        option(q3, 2).performClick();
        // Options 0, 1 and 2 are reported as answer ids "1,2,3", each one more than its option
        // index.
        q3.findViewById(R.id.btnSubmitMulti).performClick();
        assertEquals(View.GONE, shown(q3, R.id.q_jieda));
        idle(300);
        assertEquals("1,2,3", fg.getDoneResult().get(0).getAnswerId());
        // A12 is the last subject one video, so the next buttons in both the header and the footer
        // are hidden.
        assertEquals(View.GONE, shown(lv.getChildAt(0), R.id.btnNext));
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        assertEquals(View.GONE, shown(footer, R.id.btnNext));

        footer.findViewById(R.id.btnPrev).performClick();
        waitForVideo(page, "A11");
        // Back on A11, the first video, prev is hidden and next is shown.
        assertEquals(View.GONE, shown(footer, R.id.btnPrev));
        assertEquals(View.VISIBLE, shown(footer, R.id.btnNext));

        activity.findViewById(R.id.kemu4).performClick();
        View four = page(activity, 3);
        waitForVideo(four, "A41");
        // The title begins with the object replacement character that carries the type icon.
        assertTrue(text(row((ListView) four.findViewById(R.id.lv_questions), 0), R.id.q_title).startsWith("\uFFFC驾驶机动车可以边开车"));
    }

    @Test
    public void answersStayMarkedAfterNextVideoAndBack() throws Exception {
        View page = page(subjectOne(), 0);
        ListView lv = (ListView) page.findViewById(R.id.lv_questions);
        // Option 0 is a wrong answer to the single-choice question, and options 0 and 3 below are
        // a wrong answer to the A12 question.
        option(row(lv, 1), 0).performClick();
        idle(300);
        page.findViewById(R.id.btnNext).performClick();
        waitForVideo(page, "A12");
        option(row(lv, 0), 0).performClick();
        option(row(lv, 0), 3).performClick();
        row(lv, 0).findViewById(R.id.btnSubmitMulti).performClick();
        idle(300);

        page.findViewById(R.id.btnPrev).performClick();
        waitForVideo(page, "A11");
        // Back on A11, the unanswered first question keeps its plain letter icon, and the answered
        // one shows its wrong pick and its right answer. A later click on option 2 leaves that
        // option's plain icon, so an answered question takes no new answer.
        assertEquals(R.mipmap.icon_qitem_a, icon(row(lv, 0), 0));
        QuestionView single = row(lv, 1);
        assertEquals(R.mipmap.icon_qitem_error, icon(single, 0));
        assertEquals(R.mipmap.icon_qitem_right, icon(single, 1));
        option(single, 2).performClick();
        assertEquals(R.mipmap.icon_qitem_c, icon(single, 2));

        page.findViewById(R.id.btnNext).performClick();
        waitForVideo(page, "A12");
        QuestionView multi = row(lv, 0);
        // After returning to A12, the right options 0 and 1 and the wrong pick 3 are still marked,
        // and the submit button stays hidden.
        assertEquals(R.mipmap.icon_qitem_right, icon(multi, 0));
        assertEquals(R.mipmap.icon_qitem_right, icon(multi, 1));
        assertEquals(R.mipmap.icon_qitem_error, icon(multi, 3));
        assertEquals(View.GONE, shown(multi, R.id.btnSubmitMulti));
        assertEquals(R.mipmap.icon_qitem_a, icon(row(lv, 1), 0));
    }

    @Test
    public void subjectTwoAndThreeLessonsShowEachVideosCourseware() throws Exception {
        // No questions are stored here, because these pages show courseware instead.
        registerVideos(120000);
        fetchAppKey();
        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class).setup().get();
        activity.findViewById(R.id.kemu2).performClick();
        View page = page(activity, 1);
        waitForVideo(page, "21");
        // Each video has its own courseware page, checked through the URL the WebView last loaded.
        assertTrue(ware(page).endsWith("/ware_2a.html"));
        assertEquals(View.GONE, shown(page, R.id.btnPrev));
        page.findViewById(R.id.btnNext).performClick();
        waitForVideo(page, "22");
        assertTrue(ware(page).endsWith("/ware_2b.html"));
        // 22 is the last subject two video, so next is hidden.
        assertEquals(View.GONE, shown(page, R.id.btnNext));
        // subject four is far enough for the pager to drop this page's view once its scroll ends,
        // as the screen's next frames would end it
        activity.findViewById(R.id.kemu4).performClick();
        idle(1000);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Robolectric draws no frames, so computeScroll is called by hand to run the pager's
        // scroll to its end.
        pager.computeScroll();
        pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.kemu2).performClick();
        // The page view is looked up again because the pager may have made a new one; the lesson
        // is still on 22, with prev shown.
        page = page(activity, 1);
        waitForVideo(page, "22");
        assertEquals(View.VISIBLE, shown(page, R.id.btnPrev));
        page.findViewById(R.id.btnPrev).performClick();
        waitForVideo(page, "21");
        assertTrue(ware(page).endsWith("/ware_2a.html"));
        assertEquals(View.GONE, shown(page, R.id.btnPrev));

        activity.findViewById(R.id.kemu3).performClick();
        View three = page(activity, 2);
        waitForVideo(three, "31");
        assertTrue(ware(three).endsWith("/ware_3a.html"));
    }

    @Test
    public void nextBeforeAnyVideoDoesNothing() throws Exception {
        // Server data in which both subject video lists are empty.
        File videos = new File(tmp.newFolder(), "videos");
        videos.mkdir();
        for (String subject : new String[] {"SUBJECT_ONE", "SUBJECT_TWO"}) {
            Files.write(new File(videos, subject + ".json").toPath(), "[]".getBytes("UTF-8"));
        }
        restart(videos.getParentFile());
        fetchAppKey();
        ExamActivity activity = Robolectric.buildActivity(ExamActivity.class).setup().get();
        finishRequests();
        // The server is stopped only after the app's requests have finished. Clearing the field
        // makes the next test's @Before start a fresh server on the normal data.
        server.stop();
        server = null;
        // Next with no video loaded must not throw, and prev stays hidden.
        page(activity, 0).findViewById(R.id.btnNext).performClick();
        page(activity, 1).findViewById(R.id.btnNext).performClick();
        assertEquals(View.GONE, shown(page(activity, 1), R.id.btnPrev));
    }

    private static String ware(View page) {
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Each entry reads "isCorrect answerId questionId". JUnit makes a new instance for each test,
     * so every test starts with an empty list.
     */
    private final List<String> done = new ArrayList<>();

    private QuestionView question(int id) {
        // A bare Activity hosts the view, outside any list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuestionView q = new QuestionView(activity);
        q.setQuestionDoneListener(new QuestionView.IPaperQuestionDone() {
            @Override
            public void done(boolean isCorrect, String answerId, int questionId, int questionIndex) {
                done.add(isCorrect + " " + answerId + " " + questionId);
            }

            @Override
            public void error(String msg) {
            }
        });
        q.setQuestions(id, 0, null, false, 1);
        return q;
    }

    @Test
    public void singleAndTrueFalseAnswersMarkRightAndWrong() throws Exception {
        storeQuestions();
        QuestionView single = question(1);
        option(single, 0).performClick();
        assertEquals(R.mipmap.icon_qitem_right, icon(single, 0));
        assertEquals(View.GONE, shown(single, R.id.q_jieda));
        // 299 ms after the click nothing has been reported; one more millisecond delivers the
        // result.
        idle(299);
        assertTrue(done.isEmpty());
        idle(1);
        assertEquals("[true 1 1]", done.toString());

        QuestionView judge = question(5);
        // Question 5 is answered wrong with option 0. Its pick is marked wrong, option 1 is marked
        // right, and the explanation with the best answer is shown.
        option(judge, 0).performClick();
        assertEquals(R.mipmap.icon_qitem_error, icon(judge, 0));
        assertEquals(R.mipmap.icon_qitem_right, icon(judge, 1));
        assertEquals(View.VISIBLE, shown(judge, R.id.q_jieda));
        assertEquals("答案:B", text(judge, R.id.q_zuijia_answer));
        assertEquals("驾驶时接打手机会分散注意力，是违法行为。", text(judge, R.id.q_dayi));
        // A second click after answering reports nothing new, so the single entry holds the first
        // pick.
        option(judge, 1).performClick();
        idle(300);
        assertEquals("[true 1 1, false 1 5]", done.toString());
    }

    @Test
    public void multipleChoiceAnswersThroughSubmit() throws Exception {
        storeQuestions();
        QuestionView q = question(3);
        View submit = q.findViewById(R.id.btnSubmitMulti);
        // Submit needs at least two chosen options: one leaves it off, two turn it on, and
        // unchoosing one turns it off again.
        assertFalse(submit.isEnabled());
        option(q, 0).performClick();
        assertFalse(submit.isEnabled());
        option(q, 3).performClick();
        assertTrue(submit.isEnabled());
        option(q, 3).performClick();
        assertFalse(submit.isEnabled());
        option(q, 1).performClick();
        option(q, 2).performClick();
        // Options 0, 1 and 2 are the right answer, so after submitting the button hides and no
        // explanation shows.
        submit.performClick();
        option(q, 0).performClick();
        assertEquals(0xFFF6F6F6, ((ColorDrawable) option(q, 0).getBackground()).getColor());
        assertEquals(View.GONE, submit.getVisibility());
        assertEquals(View.GONE, shown(q, R.id.q_jieda));
        // Two fresh views take the wrong pairs {0, 1} and {0, 3}, and each shows the explanation.
        for (int last : new int[] {1, 3}) {
            q = question(3);
            option(q, 0).performClick();
            option(q, last).performClick();
            q.findViewById(R.id.btnSubmitMulti).performClick();
            assertEquals(View.VISIBLE, shown(q, R.id.q_jieda));
        }
        assertEquals(R.mipmap.icon_qitem_error, icon(q, 3));
        assertEquals(R.mipmap.icon_qitem_right, icon(q, 1));
        idle(300);
        // Each answer id is the option index plus one, so the pair {0, 3} is reported as "1,4".
        assertEquals("[true 1,2,3 3, false 1,2 3, false 1,4 3]", done.toString());
    }
}
