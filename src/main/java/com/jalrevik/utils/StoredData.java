/*
 * A lazily created singleton. On the first markOpenApp call it compares the version name saved in
 * preferences with the installed one, and sorts the launch into new install, update or repeat. It
 * saves the current version when it differs from the saved one. Call markOpenApp before
 * getLaunchMode or isFirstOpen, because until then both report a repeat launch.
 */
package com.jalrevik.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.trinea.android.common.util.PreferencesUtils;
import cn.trinea.android.common.util.StringUtils;

import com.seltatix.xiaobai.xc.XCApplication;

public class StoredData {

    public static final int LMODE_NEW_INSTALL = 1; // new install
    public static final int LMODE_UPDATE = 2;
    public static final int LMODE_AGAIN = 3;

    private static final String SHARE_DATA_KEY_LAST_VERSION = "lastVersion";

    private boolean isOpenMarked = false;

    private static StoredData instance;

    public static StoredData getInstance() {
        if (instance == null) {
            instance = new StoredData();
        }
        return instance;
    }

    private int launchMode = LMODE_AGAIN;

    public void markOpenApp() {
        // This guard makes the check run once per instance, so later calls keep the first result
        // even though the stored version has since been rewritten.
        if (isOpenMarked) {
            return;
        }
        isOpenMarked = true;

        String lastVersion = PreferencesUtils.getString(XCApplication.getXCApplication(), SHARE_DATA_KEY_LAST_VERSION);
        String thisVersion = StoredData.getAppVersion();
        if(StringUtils.isEmpty(lastVersion)){
            launchMode = LMODE_NEW_INSTALL;
            PreferencesUtils.putString(XCApplication.getXCApplication(), SHARE_DATA_KEY_LAST_VERSION, thisVersion);
        }else {
            // Any difference counts as an update, whether newer or older; for example, a saved 1.0
            // with 1.1 installed gives LMODE_UPDATE and stores 1.1.
            if(!thisVersion.equals(lastVersion)){
                launchMode = LMODE_UPDATE;
                PreferencesUtils.putString(XCApplication.getXCApplication(),SHARE_DATA_KEY_LAST_VERSION,thisVersion);
            }else {
                launchMode = LMODE_AGAIN;
            }
        }
    }

    public int getLaunchMode(){
        return launchMode;
    }
    /**
     * True for both a new install and an update.
     */
    public boolean isFirstOpen() {
        return launchMode != LMODE_AGAIN;
    }

    public static String getAppVersion() {
        String content = "";
        try {
            PackageManager pkgMng = XCApplication.getXCApplication().getPackageManager();
            PackageInfo pkgInfo = pkgMng.getPackageInfo(
                    XCApplication.getXCApplication().getPackageName(), 0);
            content = pkgInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;

    }
}
