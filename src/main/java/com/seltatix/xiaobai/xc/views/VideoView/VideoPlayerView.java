/*
 * Custom RelativeLayout that inflates the video player layout and wraps a ScalableVideoView with
 * play, pause and seek controls, time labels, and top and bottom bars toggled by taps. A Timer
 * thread fires every 1000 ms and sends a message to a Handler, which reads the player position and
 * updates the seek bar and elapsed-time label. Player events arrive through the completion and
 * prepared listeners and the IVideoStatusChanged callbacks, which swap the play and pause buttons.
 * The host must forward resumeEvent, pauseEvent and destroyEvent from its lifecycle, and
 * destroyEvent stops the timer.
 */
package com.seltatix.xiaobai.xc.views.VideoView;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seltatix.xiaobai.xc.R;
import com.seltatix.xiaobai.xc.model.CCVideo;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerView extends RelativeLayout implements ScalableVideoView.IVideoStatusChanged {

    private ScalableVideoView videoView;

    private TextView tv_video_title;
    private TextView tv_play_duration;
    private TextView tv_video_duration;
    private ImageButton btnPause;
    private ImageButton btnPlay;
    private ImageButton btnFullScreen;

    private RelativeLayout layout_top;
    private RelativeLayout layout_bottom;
    private RelativeLayout overlay;

    private SeekBar sk_progressbar;

    //计时器
    private Timer timer = new Timer();
    private TimerTask updateProgressTask;

    private Handler updateProgressHandler;

    /**
     * Starts false, so the first accepted tap shows the bars and the next one hides them.
     */
    private boolean isDisplay = false; //播放器控件显示标志

    public VideoPlayerView(Context context) {
        super(context);
        this.initView(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public VideoPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initView(context);
    }

    /**
     * Runs from every constructor after the field initializers, so timer and
     * onSeekBarChangeListener already exist when they are used below.
     */
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_video_play, this, true);

        videoView = (ScalableVideoView)findViewById(R.id.playerSurfaceView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback finishes, the loading overlay is hidden and play is offered again.
                overlay.setVisibility(GONE);
                btnPause.setVisibility(INVISIBLE);
                btnPlay.setVisibility(VISIBLE);
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once the video is prepared the overlay is hidden and the play button is shown,
                // so playback waits for a tap; the total-length label comes from the duration.
                overlay.setVisibility(GONE);
                btnPause.setVisibility(INVISIBLE);
                btnPlay.setVisibility(VISIBLE);
                tv_video_duration.setText(ParamsUtil.millsecondsToStr(videoView.getDuration()));
            }
        });


        videoView.setOnVideoStatusChangedListener(this);
        tv_video_title = (TextView)findViewById(R.id.videoTitle);
        tv_play_duration = (TextView)findViewById(R.id.playDuration);
        tv_video_duration = (TextView)findViewById(R.id.videoDuration);
        btnPause = (ImageButton)findViewById(R.id.btnPause);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.pause();
            }
        });

        btnPlay = (ImageButton)findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
            }
        });

        btnFullScreen = (ImageButton)findViewById(R.id.btnFullScreen);
        btnFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layout_top = (RelativeLayout)findViewById(R.id.playerTopLayout);
        layout_bottom = (RelativeLayout)findViewById(R.id.playerBottomLayout);

        sk_progressbar = (SeekBar)findViewById(R.id.skbProgress);
        sk_progressbar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        overlay = (RelativeLayout)findViewById(R.id.overlay);



        initHandler();


    }

    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Holds the last target chosen by the user, in milliseconds, starting at 0; it is applied
        // when the finger lifts.
        int progress = 0;
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Converts bar units to milliseconds. For example, max 1000, duration 120000 ms and
            // progress 250 give 30000 ms. The timer's setProgress calls leave the user's target.
            if (fromUser) {
                this.progress = (int) ((long) progress * videoView.getDuration() / seekBar.getMax());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks once per drag instead of on every progress change.
            videoView.seekTo(progress);
        }
    };


    private void initHandler(){
        // A Handler built without a Looper argument uses the constructing thread's looper, so
        // handleMessage runs there and can touch the views, which the Timer thread does not.
        updateProgressHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // Checked again here because the player can change state between the timer tick
                // and the delivery of this message.
                if (videoView.getPlayer() == null || !videoView.isPrepared())
                    return;

                int position = videoView.getCurrentPosition();
                int duration = videoView.getDuration();

                // Guards against division by zero. The long cast prevents overflow: with max 1000
                // and position 3,000,000 ms the product 3,000,000,000 exceeds the int range; with
                // position 30000 and duration 120000 the bar lands at 250.
                if (duration > 0) {
                    long pos = (long) sk_progressbar.getMax() * position / duration;
                    tv_play_duration.setText(ParamsUtil.millsecondsToStr(videoView.getCurrentPosition()));
                    sk_progressbar.setProgress((int) pos);
                }
            }
        };

        updateProgressTask = new TimerTask() {
            @Override
            public void run() {
                if(videoView.isPrepared()){
                    updateProgressHandler.sendEmptyMessage(0);
                }
            }
        };

        // Starts immediately and repeats every 1000 ms until destroyEvent cancels it.
        timer.schedule(updateProgressTask,0,1000);
    }

    public void loadVideo(String subjectType, final int index, CCVideo ccVideo, int currentPostion, final boolean isFull) {
        //加载视频
        this.overlay.setVisibility(VISIBLE);
        videoView.loadVideo(subjectType,index,ccVideo,currentPostion, isFull);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the whole gesture, which is what lets ACTION_UP reach this view;
        // each finished tap toggles the bars.
        if (event.getAction() == MotionEvent.ACTION_UP){
            setLayoutVisibility();
        }
        return true;
    }

    /**
     * 设置播放控制条显示状态
     */
    private void setLayoutVisibility(){
        // Taps are ignored until the media is prepared and has a positive duration.
        if(videoView.getPlayer() == null || !videoView.isPrepared() || videoView.getDuration() <= 0)
            return;

        isDisplay = !isDisplay;
        layout_top.setVisibility(isDisplay ? VISIBLE : INVISIBLE);
        layout_bottom.setVisibility(isDisplay ? VISIBLE : INVISIBLE);
    }

    /**
     * 处理Activity或Fragment中onResume事件
     */
    public void resumeEvent(){

        videoView.onResumeEvent();
    }

    /**
     * 处理Activity或Fragment中onPause事件
     */
    public void pauseEvent(){

        videoView.onPauseEvent();
    }

    /**
     * 处理Activity或Fragment中onDestroy事件
     */
    public void destroyEvent() {

        // Call only once: the task and timer are set to null after cancelling, so a second call
        // would fail on the null task.
        updateProgressTask.cancel();
        updateProgressTask = null;
        timer.cancel();
        timer = null;

        videoView.onDestroyEvent();
    }

    public int getCurrentPostion() {
        return videoView.getCurrentPosition();
    }


    @Override
    public void switchStatusVisibility() {

    }

    @Override
    public void onBeforeStart() {
        // Invoked through IVideoStatusChanged when playback starts; the button listeners only call
        // start and pause, and these callbacks swap which button is visible.
        btnPlay.setVisibility(GONE);
        btnPause.setVisibility(VISIBLE);
    }

    @Override
    public void onAfterPause() {
        btnPlay.setVisibility(VISIBLE);
        btnPause.setVisibility(GONE);
    }




}
