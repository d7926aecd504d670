/*
 * A TextureView that plays one CC video at a time through a DWMediaPlayer and fits each frame to
 * the view with a Matrix chosen by mScalableType. loadVideo stores the request, throws away any
 * earlier player, and sets up and prepares the new one only once a Surface exists. If no Surface
 * exists yet, onSurfaceTextureAvailable replays the stored request through startPlayVideoHandler.
 * onPrepared marks the player ready, seeks to the saved position and calls the caller's prepared
 * listener a second later. onPauseEvent and onResumeEvent remember whether playback was running
 * across lifecycle pauses, and one DRMServer is started on the first load and reused by later
 * loads.
 */
package com.seltatix.xiaobai.xc.views.VideoView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.seltatix.xiaobai.xc.R;
import com.seltatix.xiaobai.xc.model.CCVideo;
import com.bokecc.sdk.mobile.drm.DRMServer;
import com.bokecc.sdk.mobile.play.DWMediaPlayer;

public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener {
    Surface surface;
    private DWMediaPlayer player;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private IVideoStatusChanged videoStatusChangedListener;
    /**
     * Null means no state has been captured since the last load; onPauseEvent sets it to whether
     * playback was running, and onResumeEvent reads it.
     */
    private Boolean isPlaying;
    private boolean isPrepared;
    /**
     * Set by onPauseEvent when the player isn't prepared yet; onResumeEvent clears it.
     */
    private boolean isFreeze;
    private String subjectType = "";
    private int videoIndex;
    private CCVideo ccVideo;
    private Context context;
    private Boolean isSurfaceDestroy = true;
    /**
     * Start offset in milliseconds taken from the last loadVideo call and passed to seekTo once
     * the player is prepared.
     */
    private int currentPosition = 0;
    private boolean isFull;

    public String getSubjectType() {
        return subjectType;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public CCVideo getCcVideo() {
        return ccVideo;
    }

    public DWMediaPlayer getPlayer() {
        return player;
    }

    /**
     * ScalableType.FIT_XY  拉伸显示整个视频
     * ScalableType.NONE  大小与视频实际大小一致
     * ScalableType.FIT_CENTER  尽量显示视频全部，上下或者左右留黑
     * ScalableType.FIT_END  靠右下显示视频和FIT_CENTER一样,只不过是平移到右下
     * ScalableType.FIT_START  靠左上显示视频
     * ScalableType.CENTER_CROP 非全部显示是为了填满ImageView，进行拉伸裁剪
     * ScalableType.CENTER_INSIDE 与FIT_CENTER类似，但是该ScaleType不会放大图像，所以大图会被缩小，小图完整居中显示。
     * ScalableType.LEFT_TOP 非全部显示，靠左上对齐
     * ScalableType.LEFT_CENTER 非全部显示，靠左方居中对齐
     * ScalableType.LEFT_BOTTOM 非全部显示，靠左下对齐
     * ScalableType.RIGHT_TOP 非全部显示，靠右上对齐
     * ScalableType.RIGHT_CENTER  非全部显示，靠右方居中对齐
     * ScalableType.RIGHT_BOTTOM  非全部显示，靠右下对齐
     */
    protected ScalableType mScalableType = ScalableType.NONE;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the view, so the
     * replayed loadVideo runs on that thread with the last stored subject, index, video, position
     * and full-screen flag.
     */
    private Handler startPlayVideoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loadVideo(subjectType,videoIndex,ccVideo,currentPosition,isFull);
        }
    };
    private DRMServer drmServer=null;
    private MediaPlayer.OnCompletionListener onCompletionListener=null;

    public ScalableVideoView(Context context,
                             @Nullable AttributeSet attrs,
                             int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.scaleStyle, 0, 0);
            // The stored int is used as an index into ScalableType.values(), so attribute values
            // must follow the enum's declaration order.
            if (a != null) {
                // A layout without scalableType gets CENTER_CROP.
                mScalableType = ScalableType.values()[a.getInt(R.styleable.scaleStyle_scalableType, ScalableType.CENTER_CROP.ordinal())];
                a.recycle();
            }
        }
        setSurfaceTextureListener(this);
    }

    public ScalableVideoView(Context context) {
        // Chains through the two-argument constructor to the three-argument one with defStyleAttr
        // 0, so the surface listener is registered on every path.
        this(context,null);
        this.context = context;
    }

    public ScalableVideoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        this.context=context;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        isSurfaceDestroy = false;
        // A Surface that comes back after being destroyed reruns the whole load, which restarts
        // from the position given to the last loadVideo call, not from where playback had reached.
        if (player!=null && ccVideo!=null){
            startPlayVideoHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        isSurfaceDestroy = true;
        // The next onSurfaceTextureAvailable makes a new Surface; returning true lets TextureView
        // release the SurfaceTexture.
        this.surface.release();
        this.surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        scaleVideoSize(width, height);
    }

    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // A zero width or height means the video size isn't known yet, so the current transform is
        // kept until a real size arrives.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        // The view size is read when the video size is reported; onSurfaceTextureSizeChanged is
        // empty, so a later view resize does not rescale the video.
        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(mScalableType);
        if (matrix != null) {
            setTransform(matrix);
        }
    }

    public void loadVideo(String subjectType,
                          int index,
                          CCVideo ccVideo,
                          int currentPosition,
                          boolean isFull) {
        this.subjectType = subjectType;
        this.videoIndex = index;
        // Negative positions clamp to 0, and the next line turns 0 into 1: -500 becomes 0 and then
        // 1, while 3000 stays 3000.
        this.currentPosition = currentPosition<0?0:currentPosition;
        if (this.currentPosition == 0) this.currentPosition ++ ;//起始位置为0时改为1
        this.ccVideo = ccVideo;
        // The previous player is reset and released before the new one is built, so the view holds
        // at most one player.
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        isPrepared = false; isPlaying = null; // they were the old player's; the new one waits for its own onPrepared
        player = new DWMediaPlayer();
        player.reset();
        // One DRM server per view, created on the first load; each new player is given its port.
        if(drmServer==null){
            drmServer = new DRMServer();
            drmServer.start();
        }
        player.setDRMServerPort(drmServer.getPort());
        this.isFull = isFull;
        // With no Surface the player is created but left unprepared. Listeners are attached only
        // here, so the setters below must be called before loadVideo to reach this player.
        if (surface != null) {
            player.setSurface(surface);
            if(onErrorListener!=null){
                player.setOnErrorListener(onErrorListener);
            }
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            if(onCompletionListener!=null){
                player.setOnCompletionListener(onCompletionListener);
            }
            // ccVideo must be non-null whenever a Surface exists, because its file name is read
            // here.
            player.setVideoPlayInfo(ccVideo.getFileNameCc(), "YOUR_CC_USER_ID", "YOUR_CC_API_KEY",context);
            // Returns at once; onPrepared on this view is called later, when preparation finishes.
            player.prepareAsync();
        }

    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnErrorListener(@Nullable MediaPlayer.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * This getter and the four below return 0 or false while no player exists.
     */
    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public void pause() {
        // Until onPrepared has run, pause, seekTo, start and stop do nothing.
        if (player != null && isPrepared()) {
            player.pause();
            // The status listener hears onAfterPause after the player pauses; start calls
            // onBeforeStart before the player starts.
            if(videoStatusChangedListener!=null){
                videoStatusChangedListener.onAfterPause();
            }
        }
    }
    public void seekTo(int msec) {
        if (player != null && isPrepared()) {
            player.seekTo(msec);
        }
    }

    public void start() {
        if (player != null && isPrepared()) {
            if(videoStatusChangedListener!=null){
                videoStatusChangedListener.onBeforeStart();
            }
            player.start();
        }
    }

    public void stop() {
        if (player != null && isPrepared()) {
            player.stop();
        }
    }

    public void reset() {
        if (player != null) {
            player.reset();
        }
    }
    /**
     * Resets and releases the player but leaves the DRM server running, unlike onDestroyEvent.
     */
    public void release(){
        reset();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Records whether playback was running so that onResumeEvent can restore the same state.
     */
    public void onPauseEvent() {
        if (isPrepared) {
            if (isPlaying()) {
                //mark as video is playing
                isPlaying = true;
            } else {
                //video is paused,resumed,etc.
                isPlaying = false;
            }
            pause();
        } else {
            //not prepared yet, mark as frozen
            isFreeze = true;
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * If playback was running at the last pause, it starts again; if it was paused, pause runs
     * again and onAfterPause fires again. When no state was recorded since the load (null),
     * nothing happens.
     */
    public void onResumeEvent() {
        if (isFreeze) {
            isFreeze = false;
        }
        if (isPrepared) {
            if (null != isPlaying && isPlaying) {
                start();
            }
            if (null != isPlaying && !isPlaying) {
                pause();
            }
        }
    }

    /**
     * Besides dropping the player, this also stops the DRM server that loadVideo started.
     */
    public void onDestroyEvent() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        if (drmServer != null) {
            drmServer.stop();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        isPrepared = true;

        // loadVideo always leaves currentPosition at 1 or more, so this seek runs on every
        // prepare.
        if(currentPosition>=0){
            seekTo(currentPosition);
        }
        // 跳转后等待1秒
        // The wait is posted rather than slept, so the UI thread stays free; the caller's listener
        // is skipped if another video has been loaded since.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null && mediaPlayer == player) {
                    // The listener receives this view's current player.
                    onPreparedListener.onPrepared(player);
                }
            }
        }, 1000);
    }

    public void setOnVideoStatusChangedListener(IVideoStatusChanged listener){
        this.videoStatusChangedListener = listener;
    }

    /**
     * Status callbacks for pause and start: pause calls onAfterPause after the player pauses, and
     * start calls onBeforeStart before the player starts.
     */
    public interface IVideoStatusChanged{
        void onAfterPause();
        void onBeforeStart();

       void switchStatusVisibility();
    }
}
