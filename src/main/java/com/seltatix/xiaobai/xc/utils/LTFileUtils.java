package com.seltatix.xiaobai.xc.utils;

import android.os.Environment;

import com.seltatix.xiaobai.xc.XCApplication;

import java.io.File;

public class LTFileUtils {

    /**
     * The external storage directory when it is mounted, else the app's own files directory.
     */
    public static String getSDPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return XCApplication.getXCApplication().getFilesDir().getPath();
    }

    /**
     * Deletes the file if it exists.
     */
    public static void removeFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
