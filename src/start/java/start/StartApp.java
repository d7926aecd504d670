/*
 * Drives the launch as a single JUnit test that can also be run from main, which turns the test
 * result into the process exit code. launch owns an AppServer for its whole run and stops it in a
 * finally block, so every return path and any exception shut the server down. Each polling round
 * idles the main looper, handles at most one newly shown dialog, then checks for a started
 * activity. The run ends at the first next screen, at a dialog with no 取消 button, or after 60
 * seconds. print and find both walk the view tree depth first, but only print skips hidden views.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seltatix.xiaobai.xc.ActivityStartPage;
import com.seltatix.xiaobai.xc.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way its host does: the stand-in server on the port of the app's base address setting,
 * then ActivityStartPage under Robolectric (which brings up XCApplication), running the main looper until the app
 * opens its next screen. Prints each screen and dialog reached with the texts it shows. A dialog that offers an
 * update is declined, as a user who wants to go on would do.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // The port comes from the app's api_base_url resource, so requests the app builds from
        // that address reach this server. A URL with no explicit port gives Uri.getPort() -1. The
        // data folder path is relative to the working directory.
        AppServer server = new AppServer(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort(),
                new File("stubs/server/data"));
        server.start();
        try {
            // setup() runs create, start, postCreate, resume and visible, so the start page is
            // fully shown before the first print.
            Activity page = Robolectric.buildActivity(ActivityStartPage.class).setup().get();
            print(page.getClass().getSimpleName(), page.getWindow().getDecorView());
            Dialog shown = null;
            // The deadline is wall-clock time, not looper time: the app's replies come from real
            // background threads, so the loop also has to sleep between rounds.
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Comparing with the last handled dialog means each dialog is printed and answered
                // once, even though getLatestDialog keeps returning it. The isShowing check skips
                // a dialog that was already dismissed.
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    View root = dialog.getWindow().getDecorView();
                    print("dialog", root);
                    View decline = find(root, "取消");
                    if (decline == null) {
                        // A dialog with nothing to decline ends the run once it has been printed.
                        return;
                    }
                    System.out.println("  -> 取消");
                    decline.performClick();
                }
                // This check runs in the same round as the dialog, so a screen started straight
                // from the 取消 click is caught without another pass. getNextStartedActivity removes
                // the intent it returns.
                android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null) {
                    // The intent is passed to the new activity so its extras arrive. asSubclass
                    // throws if the named class is not an Activity.
                    Activity screen = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    // Lets work posted during the new screen's setup run before its texts are
                    // printed.
                    shadowOf(Looper.getMainLooper()).idle();
                    print(screen.getClass().getSimpleName(), screen.getWindow().getDecorView());
                    return;
                }
                Thread.sleep(50);
            }
            // Reaching the deadline only prints this line; the test still passes.
            System.out.println("no next screen within 60 s");
        } finally {
            server.stop();
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        print(root);
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, and returning here also
        // skips the whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews, so their labels print too, while empty texts are left out. A bar
        // at 30 of 100 prints as "progress 30/100".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            System.out.println("  progress " + ((ProgressBar) view).getProgress() + "/" + ((ProgressBar) view).getMax());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so a spanned label still matches. Unlike print, this
        // also searches hidden views, and the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
