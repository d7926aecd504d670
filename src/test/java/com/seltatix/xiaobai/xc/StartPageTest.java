/*
 * Drives the launcher screen against a local test server that serves a copy of the sample data.
 * The launcher fetches an app key, version info, questions and categories, then opens the splash,
 * the ads or the exam screen. Tests edit the served files to steer each branch: equal versions
 * skip steps, a missing file ends a step with its exit dialog, and a newer app version offers or
 * forces an APK download whose signature is compared with the installed app's.
 */
package com.seltatix.xiaobai.xc;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrevik.utils.StoredData;
import com.seltatix.xiaobai.xc.db.QuestionLibDBService;
import com.seltatix.xiaobai.xc.db.VersionDBService;
import com.seltatix.xiaobai.xc.model.Advertisment;
import com.seltatix.xiaobai.xc.model.VersionInfo;
import com.seltatix.xiaobai.xc.utils.LTFileUtils;
import com.seltatix.xiaobai.xc.utils.ShareData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import cn.trinea.android.common.util.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the launcher's chain, its retry and skip rules, and the app update. */
public class StartPageTest extends AppTestBase {
    /**
     * The update offer text; tests wait for it and then press one of its buttons.
     */
    private static final String OFFER = "发现有新版本,是否更新?";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void dropServer() {
        // Nulling the field makes a second call harmless, since the retry test calls this itself
        // before the @After run.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Test
    public void launcherFetchesKeyVersionAndQuestionsThenSplash() throws Exception {
        ActivityStartPage page = Robolectric.buildActivity(ActivityStartPage.class).setup().get();
        // The first launch asks about an update; cancelling it lets the chain go on to the
        // questions and the splash.
        TextView no = (TextView) dialogSaying(OFFER).findViewById(R.id.btn_alert_neg);
        assertEquals("取消", no.getText().toString());
        no.performClick();
        assertEquals(ActivitySplash.class.getName(), nextIntent().getComponent().getClassName());
        // A 24-character key was stored, and the sample data gave 6 questions with 18 answers and
        // question version 1.
        assertEquals(24, ShareData.getAppKey(page).length());
        assertEquals(6, new QuestionLibDBService().questionCount());
        assertEquals(18, new QuestionLibDBService().answerCount());
        assertEquals("1", new VersionDBService().get().getQuestionversion());
        assertEquals(100, page.progressBar.getProgress());
    }

    @Test
    public void laterOpenShowsTheServersAds() throws Exception {
        openedBefore();
        launch();
        dialogSaying(OFFER).findViewById(R.id.btn_alert_neg).performClick();
        Intent next = nextIntent();
        assertEquals(ActivityAdvertisment.class.getName(), next.getComponent().getClassName());
        List<?> ads = (List<?>) next.getSerializableExtra("advertisments");
        assertEquals(1, ads.size());
        assertTrue(((Advertisment) ads.get(0)).getAdsImg().endsWith("/files/ad1.png"));
    }

    @Test
    public void versionsEqualIgnoringCaseSkipUpdateAndQuestionsAndNoAdsOpensExam() throws Exception {
        // Only the letter case differs from the stored versions below, and an empty ads list leads
        // straight to the exam screen with no download.
        serve("{questionversion:'Qa',categoryversion:'Ca',ads:[]}");
        VersionInfo stored = new VersionInfo();
        stored.setAppversion("1.0.0");
        stored.setQuestionversion("qA");
        stored.setCategoryversion("cA");
        new VersionDBService().saveOrUpdate(stored);
        openedBefore();
        launch();
        assertEquals(ExamActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertEquals(0, new QuestionLibDBService().questionCount());
    }

    @Test
    public void categoryStepFollowsNewQuestionsAndVersionsAreStoredWhenItIsDone() throws Exception {
        // Removing category.json makes the category step fail; its bytes are kept so they can be
        // put back for the second launch.
        File category = new File(serve("{}"), "category.json");
        byte[] reply = Files.readAllBytes(category.toPath());
        category.delete();
        launch();
        dialogSaying(OFFER).findViewById(R.id.btn_alert_neg).performClick();
        dialogSaying("无法正常获取视频分类数据,程序即将退出!");
        assertEquals(6, new QuestionLibDBService().questionCount());
        // Questions were saved but the versions were not, so the versions are stored only after
        // the category step succeeds.
        assertNull(new VersionDBService().get());

        Files.write(category.toPath(), reply);
        VersionInfo stored = new VersionInfo();
        stored.setQuestionversion("1");
        // Question version 1 matches the server and category version 0 does not, so the second
        // launch needs only the category step.
        stored.setCategoryversion("0");
        new VersionDBService().saveOrUpdate(stored);
        launch();
        nextIntent();
        assertEquals("1", new VersionDBService().get().getCategoryversion());
        // Counted across both launches, one download means the second launch skipped the
        // questions.
        assertEquals(1, logged("downloadQuerstionFile-onSuccess"));
    }

    @Test
    public void eachStepGivesUpAfterThreeTriesWithItsExitDialog() throws Exception {
        // With the server stopped, the key step fails three times and then shows its exit dialog.
        dropServer();
        launch();
        Dialog timeout = dialogSaying("无法正常获取视频,程序即将退出!");
        assertEquals(3, logged("regetAppKey-onError"));
        timeout.findViewById(R.id.btn_alert_neg).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // Serving data without version.json lets the key step pass and makes the version step fail
        // instead.
        serve(null);
        launch();
        dialogSaying("无法正常获取版本信息,程序即将退出!");
    }

    @Test
    public void reply1005FetchesNewKeyAndRepeatsTheStep() throws Exception {
        launch();
        Dialog offer = dialogSaying(OFFER);
        String oldKey = ShareData.getAppKey(RuntimeEnvironment.getApplication());
        // The key is read before restart(DATA); after the cancel click, the step must run again
        // under a new key to reach the splash with all questions.
        restart(DATA);
        offer.findViewById(R.id.btn_alert_neg).performClick();
        assertEquals(ActivitySplash.class.getName(), nextIntent().getComponent().getClassName());
        assertNotEquals(oldKey, ShareData.getAppKey(RuntimeEnvironment.getApplication()));
        assertEquals(6, new QuestionLibDBService().questionCount());
    }

    @Test
    public void newerVersionAskedFirstInstallsApkSignedLikeTheApp() throws Exception {
        String name = "xc-2.0.0.apk";
        // The APK is placed under the name the appurl points to, and signers gives it the
        // installed app's own signature, so it is kept and installed.
        Files.write(new File(serve("{appversion:'2.0.0',appurl:'" + fileUrl(name) + "'}"), name).toPath(), "apk".getBytes("UTF-8"));
        File apk = signers("0a0b", name);
        launch();
        dialogSaying(OFFER).findViewById(R.id.btn_alert_pos).performClick();
        Intent install = nextIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Installing means a view intent on the downloaded file with the package-archive MIME
        // type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertTrue(apk.isFile());
    }

    @Test
    public void forcedUpdateDownloadsAtOnceAndDropsApkOfOtherSigners() throws Exception {
        // The appurl is unchanged, so the served xc.apk is fetched; the single shown dialog below
        // shows that the forced update skips the offer.
        serve("{appversion:'2.0.0',forciblyupdate:true}");
        File apk = signers("0c0d", "xc.apk");
        launch();
        dialogSaying("更新APP失败,程序即将退出!");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(apk.exists());
    }

    /** The installed app signed by 0a0b; the downloaded APK, saved under this name, as the device reads it, signed by signer. */
    private static File signers(String signer, String name) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Sets the installed package's signatures to 0a0b through the package manager shadow.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg)
                .signatures = new Signature[]{new Signature("0a0b")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = pkg;
        archive.signatures = new Signature[]{new Signature(signer)};
        String path = LTFileUtils.getSDPath() + File.separator + name;
        // Registers what the package manager reports for an archive at this path, so the app's
        // signature check reads this signer without parsing the file.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(path, archive);
        return new File(path);
    }

    private static void launch() {
        Robolectric.buildActivity(ActivityStartPage.class).setup();
    }

    /** A launch after this version was opened once before. */
    private static void openedBefore() throws Exception {
        // Recording the current version as lastVersion and marking the app opened makes the next
        // launch a repeat open, which shows ads instead of the splash.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "lastVersion", StoredData.getAppVersion());
        forgetLaunchMark();
        StoredData.getInstance().markOpenApp();
    }

    /** Serves a copy of the sample data with an xc.apk and these version.json changes (null: no version.json); returns its folder. */
    private File serve(String changes) throws Exception {
        File dir = tmp.newFolder();
        // Copies only top-level files; folders in the sample data are skipped.
        for (File f : DATA.listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), new File(dir, f.getName()).toPath());
            }
        }
        Files.write(new File(dir, "xc.apk").toPath(), "apk".getBytes("UTF-8"));
        File version = new File(dir, "version.json");
        if (changes == null) {
            version.delete();
        } else {
            JSONObject v = JSON.parseObject(new String(Files.readAllBytes(version.toPath()), "UTF-8"));
            // putAll replaces or adds top-level keys only, so a change like {appversion:'2.0.0'}
            // keeps the other served fields.
            v.putAll(JSON.parseObject(changes));
            Files.write(version.toPath(), v.toJSONString().getBytes("UTF-8"));
        }
        // The folder is handed to restart before it is returned, so callers can still add or
        // remove files in it.
        restart(dir);
        return dir;
    }

    /** How many times the app has logged this message. */
    private static int logged(String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            n += msg.equals(item.msg) ? 1 : 0;
        }
        return n;
    }

    private static Dialog dialogSaying(final String msg) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView text = d == null ? null : (TextView) d.findViewById(R.id.txt_alert_msg);
                // The wait ends only when the latest dialog is showing this exact message, so
                // earlier dialogs or other texts keep it going.
                return d != null && d.isShowing() && text != null && msg.equals(text.getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }
}
