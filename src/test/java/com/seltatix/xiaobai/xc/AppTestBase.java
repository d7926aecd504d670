package com.seltatix.xiaobai.xc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrevik.utils.StoredData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;
import org.xutils.x;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its host runs it: XCApplication under Robolectric, talking to the stand-in server on the port of the
 * app's own base address setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final File DATA = new File("stubs/server/data");
    protected static AppServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            restart(DATA);
        }
    }

    /** The stand-in server, started afresh on the app's port with this data folder. */
    protected static void restart(File dir) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new AppServer(serverPort(), dir);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Each test is a new process for the app: its database, launch mark and xUtils start afresh. */
    @After
    public void closeApp() throws Exception {
        finishRequests();
        XCApplication.getXCApplication().getDb().close();
        forgetLaunchMark();
        Field app = x.Ext.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
    }

    /**
     * Lets the requests still under way (a page the test did not look at) end and hands their replies to the app,
     * so that none reaches the next test's main looper before its app is set up.
     */
    protected static void finishRequests() throws Exception {
        Field executor = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        executor.setAccessible(true);
        final ThreadPoolExecutor pool = ((PriorityExecutor) executor.get(null)).getThreadPoolExecutor();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next StoredData.getInstance() marks the launch afresh. */
    protected static void forgetLaunchMark() throws Exception {
        Field instance = StoredData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static int serverPort() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).getPort();
    }

    /** The address of a file of the server's data folder, under the app's base address setting. */
    protected static String fileUrl(String name) {
        return RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "files/" + name;
    }

    /** Runs the main looper until the condition holds, as the app's network replies arrive. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not reached in 20 s");
    }

    /** Waits for the app to start its next screen. */
    protected static Intent nextIntent() throws Exception {
        final Intent[] next = new Intent[1];
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for the app to start its next screen, checks which one, and builds it as the host would. */
    protected static <T extends Activity> T nextScreen(Class<T> expected) throws Exception {
        Intent next = nextIntent();
        assertNotNull(next.getComponent());
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The host holds every video of the server's data as playable media of the given length. */
    protected static void registerVideos(int durationMs) throws Exception {
        for (File list : new File(DATA, "videos").listFiles()) {
            for (Object video : JSON.parseArray(new String(Files.readAllBytes(list.toPath()), "UTF-8"))) {
                String id = ((JSONObject) video).getString("fileNameCc");
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(id),
                        new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            }
        }
    }
}
