/*
 * Checks what XCApplication sets up when Robolectric creates it, and how StoredData's launch mode
 * follows the stored "lastVersion" preference. The first test reads the state left by start-up.
 * The second test rewrites lastVersion and drops the StoredData singleton, so each launch mark it
 * checks is made afresh from the stored value.
 */
package com.seltatix.xiaobai.xc;

import com.jalrevik.utils.CrashHandler;
import com.jalrevik.utils.StoredData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;


import cn.trinea.android.common.util.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Job 1: the application's start-up and the launch mark. */
public class StartUpTest extends AppTestBase {

    @Test
    public void startUpSetsUpXUtilsDatabaseCrashHandlerAndMarksNewInstall() {
        XCApplication app = XCApplication.getXCApplication();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertSame(app, x.app());
        assertEquals("XcDB", app.getDb().getDaoConfig().getDbName());
        assertEquals(app.getDatabasePath("XcDB").getPath(), app.getDb().getDatabase().getPath());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // A new process with no stored lastVersion is expected to count as a new install, and
        // marking the launch stores the current version "1.0.0".
        assertEquals(StoredData.LMODE_NEW_INSTALL, StoredData.getInstance().getLaunchMode());
        assertEquals("1.0.0", PreferencesUtils.getString(app, "lastVersion"));
    }

    @Test
    public void launchModeFollowsTheStoredVersion() throws Exception {
        // A stored 0.9.0 differs from 1.0.0, so this launch is an update, and it is still a first
        // open. The same version is then simply an app opened again.
        assertEquals(StoredData.LMODE_UPDATE, markWith("0.9.0"));
        assertEquals("1.0.0", PreferencesUtils.getString(RuntimeEnvironment.getApplication(), "lastVersion"));
        assertTrue(StoredData.getInstance().isFirstOpen());
        assertEquals(StoredData.LMODE_AGAIN, markWith("1.0.0"));
        assertFalse(StoredData.getInstance().isFirstOpen());
    }

    /** A fresh launch mark with lastVersion stored as given. */
    private static int markWith(String lastVersion) throws Exception {
        // The order is needed: store the version, drop the singleton, then mark, so the next
        // getInstance reads the value just stored.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "lastVersion", lastVersion);
        forgetLaunchMark();
        StoredData.getInstance().markOpenApp();
        return StoredData.getInstance().getLaunchMode();
    }
}
