/*
 * Exercises shared screen behaviour on activities built by Robolectric: the loading dialog, the
 * double-back exit, and the confirm and notice dialogs with their callbacks. Two helpers build an
 * advert detail page and read text out of dialog views.
 */
package com.seltatix.xiaobai.xc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.jalrevik.utils.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenBasicsTest extends AppTestBase {

    @Test
    public void loadingDialogShowsItsMessageThenTheDefaultText() {
        ActivitySplash screen = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        screen.showProgressBar("正在加载科目");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在加载科目", text(loading, R.id.id_tv_loadingmsg));
        screen.stopProgressBar();
        assertFalse(loading.isShowing());
        // The no-argument call reuses the same dialog instance, since loading is still the one
        // captured earlier, and it resets the text to the default string.
        screen.showProgressBar();
        assertTrue(loading.isShowing());
        assertEquals(screen.getString(R.string.loading), text(loading, R.id.id_tv_loadingmsg));
    }

    @Test
    public void backTwiceWithinThreeSecondsFinishesEveryScreenAndExits() throws Exception {
        // Built before the splash, so the exit can be checked to finish an earlier screen too, not
        // only the one pressed.
        ActivityAdvertismentDetail first = detailPage();
        ActivitySplash screen = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        screen.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Waits past the three-second window, so the next press counts as a first press again and
        // only shows the toast a second time.
        Thread.sleep(3300);
        screen.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
        // This press falls within three seconds of the previous one, so every screen finishes and
        // the process is killed.
        screen.onBackPressed();
        assertTrue(first.isFinishing() && screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void confirmDialogButtonsCallBackAndCloseNoticeHasOneButton() {
        ActivityAdvertismentDetail page = detailPage();
        // Records the callback order; the final assert expects confirm, cancel, confirm for the
        // three clicks.
        final List<String> calls = new ArrayList<String>();
        Common.IDialogButtonClickCallback callback = new Common.IDialogButtonClickCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        page.ShowConfirmDialog(page, "确认更新?", callback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", text(dialog, R.id.txt_alert_title));
        assertEquals("确认更新?", text(dialog, R.id.txt_alert_msg));
        // Not cancelable, so the back key does not close it; only its buttons do.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_alert_pos).performClick();
        assertFalse(dialog.isShowing());

        page.ShowConfirmDialogWithTitle(page, "更新", "确认更新?", callback);
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("更新", text(dialog, R.id.txt_alert_title));
        dialog.findViewById(R.id.btn_alert_neg).performClick();
        assertFalse(dialog.isShowing());

        page.ShowNormalDialog(page, "出错了", callback);
        dialog = ShadowDialog.getLatestDialog();
        // The notice dialog hides the positive button and relabels the negative one, yet clicking
        // it still calls onConfirm, not onCancel.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_alert_pos).getVisibility());
        assertEquals("确定", text(dialog, R.id.btn_alert_neg));
        dialog.findViewById(R.id.btn_alert_neg).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("confirm", "cancel", "confirm"), calls);
    }

    private static ActivityAdvertismentDetail detailPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAdvertismentDetail.class)
                .putExtra("url", fileUrl("ad1.html"));
        return Robolectric.buildActivity(ActivityAdvertismentDetail.class, intent).setup().get();
    }

    private static String text(Dialog dialog, int id) {
        // Buttons are TextViews too, so this also reads button labels, such as the notice
        // dialog's.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
