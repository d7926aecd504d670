package com.seltatix.xiaobai.xc.utils;

import android.content.Context;

import cn.trinea.android.common.util.PreferencesUtils;
import cn.trinea.android.common.util.StringUtils;

import com.seltatix.xiaobai.xc.XCApplication;

import java.util.UUID;

/**
 * Values kept in the app's SharedPreferences.
 */
public class ShareData {

    private static final String SHARE_DATA_KEY_APP_KEY = "appKey";
    private static final String SHARE_DATA_KEY_DEVICE_UUID = "deviceUUID";

    /**
     * The app key from the server, or null before one was fetched.
     */
    public static String getAppKey(Context context) {
        return PreferencesUtils.getString(context, SHARE_DATA_KEY_APP_KEY);
    }

    public static void setAppKey(Context context, String appKey) {
        PreferencesUtils.putString(context, SHARE_DATA_KEY_APP_KEY, appKey);
    }

    /**
     * 32 hex digits (a random UUID without dashes), made on first use and kept.
     */
    public static String getDeviceUUID() {
        XCApplication app = XCApplication.getXCApplication();
        String uuid = PreferencesUtils.getString(app, SHARE_DATA_KEY_DEVICE_UUID);
        if (StringUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replace("-", "");
            PreferencesUtils.putString(app, SHARE_DATA_KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }
}
