package com.seltatix.xiaobai.xc.views.VideoView;

/**
 * How the video picture fits the view; see ScalableVideoView. ScaleManager has matrices for NONE
 * and CENTER_CROP.
 */
public enum ScalableType {
    FIT_XY,
    NONE,
    FIT_CENTER,
    FIT_END,
    FIT_START,
    CENTER_CROP,
    CENTER_INSIDE,
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM
}
