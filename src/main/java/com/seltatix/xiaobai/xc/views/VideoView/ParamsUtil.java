package com.seltatix.xiaobai.xc.views.VideoView;

public class ParamsUtil {

    /**
     * Milliseconds as minutes and seconds, e.g. 125000 gives "02:05".
     */
    public static String millsecondsToStr(int ms) {
        int seconds = ms / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
