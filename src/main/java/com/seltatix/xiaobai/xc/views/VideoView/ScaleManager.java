package com.seltatix.xiaobai.xc.views.VideoView;

import android.graphics.Matrix;

/**
 * Builds the TextureView transform for a ScalableType. The view first stretches the video to its
 * own size, so each matrix scales from that stretched picture.
 */
public class ScaleManager {
    private Size viewSize;
    private Size videoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        this.viewSize = viewSize;
        this.videoSize = videoSize;
    }

    /**
     * Returns null for the types that have no matrix here.
     */
    public Matrix getScaleMatrix(ScalableType scalableType) {
        switch (scalableType) {
            case NONE:
                return getNoScale();
            case CENTER_CROP:
                return getCropScale(PivotPoint.CENTER);
            default:
                return null;
        }
    }

    /**
     * The video at its own size, at the left top. E.g. a 320x180 video in a 640x360 view gets
     * scale 0.5, 0.5.
     */
    private Matrix getNoScale() {
        float sx = videoSize.getWidth() / (float) viewSize.getWidth();
        float sy = videoSize.getHeight() / (float) viewSize.getHeight();
        return getMatrix(sx, sy, PivotPoint.LEFT_TOP);
    }

    /**
     * Fills the view keeping the video's aspect ratio; the side that overflows is cropped.
     */
    private Matrix getCropScale(PivotPoint pivotPoint) {
        float sx = viewSize.getWidth() / (float) videoSize.getWidth();
        float sy = viewSize.getHeight() / (float) videoSize.getHeight();
        float maxScale = Math.max(sx, sy);
        return getMatrix(maxScale / sx, maxScale / sy, pivotPoint);
    }

    private Matrix getMatrix(float sx, float sy, PivotPoint pivotPoint) {
        switch (pivotPoint) {
            case LEFT_TOP:
                return getMatrix(sx, sy, 0, 0);
            case CENTER:
                return getMatrix(sx, sy, viewSize.getWidth() / 2f, viewSize.getHeight() / 2f);
            default:
                throw new IllegalArgumentException("Unsupported pivot point: " + pivotPoint);
        }
    }

    private Matrix getMatrix(float sx, float sy, float px, float py) {
        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, px, py);
        return matrix;
    }
}
