package com.seltatix.xiaobai.xc.utils;

import com.seltatix.xiaobai.xc.R;
import com.seltatix.xiaobai.xc.XCApplication;

/**
 * Server addresses, all under the base address in the string resource api_base_url. Read when
 * this class is first used, so the application must exist by then.
 */
public class ConfigUtil {

    private static final String API_BASE_URL =
            XCApplication.getXCApplication().getString(R.string.api_base_url);

    //获取APPKEY
    public static final String API_GET_APP_KEY = API_BASE_URL + "api/appkey";
    //检查版本
    public static final String API_CHECK_VERSION = API_BASE_URL + "api/version";
    //题库文件地址
    public static final String API_DOWNLOAD_QUERSTION_LIB = API_BASE_URL + "api/questionlib";
    //视频分类
    public static final String API_GET_VIDEO_CATEGORY = API_BASE_URL + "api/category";
    //科目视频
    public static final String API_GET_VIDEOS_BY_SUBJECT = API_BASE_URL + "api/videos";
}
