/*
 * Checks that CrashHandler, once initialised, writes a thread's uncaught exception to crash.log in
 * the app's files directory. It must also pass the exception to the default handler that was
 * installed before it. A recording handler plays that earlier handler, and init runs twice to
 * match a second start in one process.
 */
package com.seltatix.xiaobai.xc;

import android.app.Application;

import com.jalrevik.utils.CrashHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CrashHandlerTest extends AppTestBase {

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOnToThePreviousHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn.add(ex);
            }
        });
        // as the app's start does; a second start in the same process must not hand on to itself
        CrashHandler.getInstance().init(app);
        CrashHandler.getInstance().init(app);
        try {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("boom");
                }
            }, "worker");
            worker.start();
            // The uncaught handler runs on the worker before the thread ends, and join waits for
            // that end, so both the log and the list are complete here.
            worker.join();
        } finally {
            // back to the app's start state: nothing was installed before it
            Thread.setDefaultUncaughtExceptionHandler(null);
            CrashHandler.getInstance().init(app);
        }
        // One entry means the exception reached the recording handler exactly once.
        assertEquals(1, handedOn.size());
        assertEquals("boom", handedOn.get(0).getMessage());
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "crash.log").toPath()), "UTF-8");
        assertTrue(log.contains("thread worker"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        // The worker's Runnable is CrashHandlerTest$1, so its frame "at
        // com.seltatix.xiaobai.xc.CrashHandlerTest$1.run" contains this prefix.
        assertTrue(log.contains("at " + getClass().getName()));
    }
}
