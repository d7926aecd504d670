/*
 * Shows the driving-theory videos for subject one or subject four, one video at a time, with that
 * video's exam questions listed beneath it. Loading runs as a chain of messages through a Handler:
 * request the video list, refresh the app key when it is missing or rejected, retry up to a limit,
 * then parse the response into the Subject and show the first video. Prev/Next buttons in the list
 * header and footer move currentVideoIndex, and updateData() reloads both the player and the
 * question adapter for that index. Answers reported by the adapter are stored per video index, so
 * the adapter can redraw earlier choices.
 */
package com.seltatix.xiaobai.xc.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.trinea.android.common.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.seltatix.xiaobai.xc.ExamActivity;
import com.seltatix.xiaobai.xc.R;
import com.seltatix.xiaobai.xc.adapter.QuestionAdapter;
import com.seltatix.xiaobai.xc.api.ApiCommon;
import com.seltatix.xiaobai.xc.api.LRequestParam;
import com.seltatix.xiaobai.xc.api.Response;
import com.seltatix.xiaobai.xc.db.IKMVideoRecordDBService;
import com.seltatix.xiaobai.xc.db.KMVideoRecordDBService;
import com.seltatix.xiaobai.xc.model.CCVideo;
import com.seltatix.xiaobai.xc.model.PaperQuestionDoneResult;
import com.seltatix.xiaobai.xc.model.Subject;
import com.seltatix.xiaobai.xc.model.VideoQuestionRecord;
import com.seltatix.xiaobai.xc.utils.ConfigUtil;
import com.seltatix.xiaobai.xc.utils.ShareData;
import com.seltatix.xiaobai.xc.utils.encryption.DES3Utils;
import com.seltatix.xiaobai.xc.views.QuestionView;
import com.seltatix.xiaobai.xc.views.VideoView.VideoPlayerView;
import com.jalrevik.base.BaseFragment;
import com.jalrevik.utils.Common;
import com.jalrevik.utils.LTResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the answer sink for both the question views and the adapter: done() receives each answer
 * and getDoneResult() hands back the answers stored for the current video.
 */
@ContentView(R.layout.fg1)
public class FG_Kemu1 extends BaseFragment implements QuestionView.IPaperQuestionDone, QuestionAdapter.IDoneResult {

    private static final String TAG = FG_Kemu1.class.getName();

    /**
     * Private message codes for the handler; Common.HANDLER_WHAT_GET_APPKEY is handled by the same
     * switch, so these values must not collide with it.
     */
    private static final int HANDLER_WHAT_GET_KEMU = 1000;
    private static final int HANDLER_WHAT_GET_KEMU_FINISH = 1001;
    private static final int HANDLER_WHAT_GET_KEY_TIMEOUT = 2012;

    /**
     * Any value other than 4000 selects the subject-four label in updateData() and "SUBJECT_FOUR"
     * in the request body.
     */
    public int KEMU_FLAG = 4000; //4000 subject one, otherwise subject four
    private ExamActivity activity;

    IKMVideoRecordDBService dbService;

    public void setActivity(ExamActivity activity){
        this.activity = activity;
    }

    /**
     * Factory that sets the subject flag and database service before the fragment is attached;
     * setActivity() must also be called before the view is created, because onCreateView and the
     * handler use activity directly.
     */
    public static FG_Kemu1 init(int kemuFlag){
        FG_Kemu1 fg = new FG_Kemu1();
        fg.KEMU_FLAG = kemuFlag;
        fg.dbService = new KMVideoRecordDBService();
        return fg;
    }

    @ViewInject(R.id.lv_questions)
    ListView lv_questions;

    LinearLayout btnPrev,btnNext, btnBottomPrev, btnBottomNext;

    @ViewInject(R.id.videoView)
    VideoPlayerView videoPlayerView;

    private Subject subject;
    /**
     * allQuestionCount sums the exam counts of every video, and allVideoCount bounds the Next
     * buttons; both are filled in by dealReponseData().
     */
    private int allQuestionCount = 0;
    private int allDoneCount = 0;
    private int allVideoCount = 0;

    private QuestionAdapter questionAdapter;

    /**
     * Set to true on each view creation so the first onResume that follows skips resuming the
     * player, which has not loaded anything yet.
     */
    boolean isRestart = false;

    /**
     * Key is the video index at the time of answering; each value holds at most one result per
     * examId, because done() replaces older entries.
     */
    Map<Integer, List<PaperQuestionDoneResult>> mapDoneResult;

    private List<VideoQuestionRecord> videoQuestionRecords;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Resetting the retry counter lets a recreated view make three fresh attempts at loading
        // the video list.
        isRestart = true;
        regetSuject = 0;

        // These are created only when null, so the subject, stored answers and adapter outlive a
        // view being destroyed and recreated while the fragment instance stays.
        if(subject == null){
            subject = new Subject();
        }

        if(videoQuestionRecords == null){
            videoQuestionRecords = new ArrayList<>();
        }

        if(mapDoneResult == null){
            mapDoneResult = new HashMap<>();
        }

        if(questionAdapter == null){
            questionAdapter = new QuestionAdapter(activity, this);
        }
        questionAdapter.setDoneResultListener(this);

        // Header and footer inflate the same layout, so both contain btnPrev and btnNext; each
        // must be looked up on its own view to get four distinct buttons.
        View HeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_header, null);
        View FooterView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_header, null);
        lv_questions.addHeaderView(HeaderView);
        lv_questions.addFooterView(FooterView);
        lv_questions.setAdapter(questionAdapter);

        btnPrev = (LinearLayout)HeaderView.findViewById(R.id.btnPrev);
        btnNext = (LinearLayout)HeaderView.findViewById(R.id.btnNext);

        btnBottomPrev = (LinearLayout)FooterView.findViewById(R.id.btnPrev);
        btnBottomNext = (LinearLayout)FooterView.findViewById(R.id.btnNext);

        // Steps back one video, hiding both Prev buttons on reaching index 0. There is no
        // lower-bound check here, so the button must stay hidden at index 0.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentVideoIndex--;
                updateData();
                if(currentVideoIndex == 0){
                    btnPrev.setVisibility(View.GONE);
                    btnBottomPrev.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnBottomNext.setVisibility(View.VISIBLE);
                }else{
                    btnPrev.setVisibility(View.VISIBLE);
                    btnBottomPrev.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnBottomNext.setVisibility(View.VISIBLE);
                }
            }
        });

        // Advances only while another video exists. Example with allVideoCount 3: from index 1,
        // the index becomes 2, which is at least 3 - 1, so both Next buttons hide and both Prev
        // buttons show.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentVideoIndex < (allVideoCount - 1) ){
                    currentVideoIndex ++;
                    updateData();
                    if(currentVideoIndex > 0 && currentVideoIndex < (allVideoCount - 1)){
                        btnPrev.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.VISIBLE);
                        btnBottomPrev.setVisibility(View.VISIBLE);
                        btnBottomNext.setVisibility(View.VISIBLE);
                    }else if(currentVideoIndex >= (allVideoCount - 1)){
                        btnNext.setVisibility(View.GONE);
                        btnPrev.setVisibility(View.VISIBLE);
                        btnBottomNext.setVisibility(View.GONE);
                        btnBottomPrev.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Same behaviour as the header Prev button, so the top and bottom pairs always show the
        // same visibility.
        btnBottomPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentVideoIndex--;
                updateData();
                if(currentVideoIndex == 0){
                    btnPrev.setVisibility(View.GONE);
                    btnBottomPrev.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnBottomNext.setVisibility(View.VISIBLE);
                }else{
                    btnPrev.setVisibility(View.VISIBLE);
                    btnBottomPrev.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                    btnBottomNext.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same behaviour as the header Next button, so the top and bottom pairs always show the
        // same visibility.
        btnBottomNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentVideoIndex < (allVideoCount - 1) ){
                    currentVideoIndex ++;
                    updateData();
                    if(currentVideoIndex > 0 && currentVideoIndex < (allVideoCount - 1)){
                        btnPrev.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.VISIBLE);
                        btnBottomPrev.setVisibility(View.VISIBLE);
                        btnBottomNext.setVisibility(View.VISIBLE);
                    }else if(currentVideoIndex >= (allVideoCount - 1)){
                        btnNext.setVisibility(View.GONE);
                        btnPrev.setVisibility(View.VISIBLE);
                        btnBottomNext.setVisibility(View.GONE);
                        btnBottomPrev.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Only the Prev buttons get an initial state here; the Next buttons keep the layout's own
        // visibility until the first navigation.
        btnPrev.setVisibility(currentVideoIndex > 0 ? View.VISIBLE : View.GONE);
        btnBottomPrev.setVisibility(currentVideoIndex > 0 ? View.VISIBLE : View.GONE);
        // Loading starts through the handler rather than by a direct call, so retries and app-key
        // refreshes all re-enter getSubjectVideos() the same way.
        Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU, -1);

        return view;
    }

    /**
     * Every step of the load is a message to this handler, created on the thread that builds the
     * fragment, so request, retry, key refresh and parsing all run one after another on that
     * looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case HANDLER_WHAT_GET_KEMU:
                    getSubjectVideos();
                    break;
                case HANDLER_WHAT_GET_KEMU_FINISH:
                    String data = (String)msg.obj;
                    dealReponseData(data);
                    break;
                case Common.HANDLER_WHAT_GET_APPKEY:
                    // app key missing or rejected: fetch a new one, then resend msg.arg1
                    ApiCommon.regetAppKey(activity, handler, msg.arg1, HANDLER_WHAT_GET_KEY_TIMEOUT);
                    break;

                // Reached when the app key cannot be obtained; confirming the dialog closes the
                // app, and cancelling leaves the screen without data.
                case HANDLER_WHAT_GET_KEY_TIMEOUT:
                    activity.ShowNormalDialogWithTitle(activity, LTResourceUtils.getString(activity, R.string.exception), "无法正常获取科目信息,程序即将退出!", new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            activity.exitApp();
                        }
                        @Override
                        public void onCancel() { }
                    });
                    break;
            }
        }
    };

    /**
     * The decrypted or raw payload string goes straight to Subject.setVideos(). Videos with a null
     * or empty exam list add nothing to allQuestionCount.
     */
    private void dealReponseData(String data){
        subject.setVideos(data);
        if(subject != null){
            if(subject.getVideos() != null && subject.getVideos().size() > 0){
                List<CCVideo> tmpVideos = subject.getVideos();
                for(CCVideo v : tmpVideos){
                    if(v.getExams()!=null && v.getExams().size() > 0){
                        allQuestionCount += v.getExams().size();
                    }
                }
                allVideoCount = subject.getVideos().size();
            }
        }
        // With an empty video list nothing is shown, but the progress bar still stops.
        if(allVideoCount > 0){
            updateData();
        }
        activity.stopProgressBar();
    }

    private int currentVideoIndex = 0;
    /**
     * Requires a non-empty video list and currentVideoIndex within range; the player and adapter
     * always switch together so the questions shown match the video.
     */
    private void updateData(){
        videoPlayerView.loadVideo(KEMU_FLAG == 4000 ? "科目一" : "科目四", currentVideoIndex, subject.getVideos().get(currentVideoIndex), 0, false);
        questionAdapter.setDs(subject.getVideos().get(currentVideoIndex).getExams());
    }

    /**
     * Counts requests actually sent. The check below allows three, and a fourth call shows the
     * exit dialog.
     */
    private int regetSuject = 0;
    private void getSubjectVideos(){
        Log.d(TAG, "getSubjectVideos");
        // If the videos are already loaded, for example after the view was recreated, the request
        // is skipped and the current index is shown again.
        if(subject != null && subject.getVideos() != null && subject.getVideos().size() > 0){
            updateData();
        }else{
            if(regetSuject >= 3){
                activity.stopProgressBar();
                activity.ShowNormalDialogWithTitle(activity, LTResourceUtils.getString(activity, R.string.exception), "无法正常获取科目视频,程序即将退出!", new Common.IDialogButtonClickCallback() {
                    @Override
                    public void onConfirm() {
                        activity.exitApp();
                    }
                    @Override
                    public void onCancel() { }
                });
            }else{
                try{
                    JSONObject jsonObject = new JSONObject();
                    String param;
                    if(KEMU_FLAG == 4000){
                        param = jsonObject.put("subjectType", "SUBJECT_ONE").toString();
                    }else{
                        param = jsonObject.put("subjectType", "SUBJECT_FOUR").toString();
                    }

                    activity.showProgressBar("正在加载科目的视频信息......");
                    String key = ShareData.getAppKey(activity);
                    // Without a stored key, the key fetch is requested with HANDLER_WHAT_GET_KEMU
                    // as the message to resend. This path does not touch the retry counter.
                    if(StringUtils.isEmpty(key)){
                        Common.sendMessage(handler, Common.HANDLER_WHAT_GET_APPKEY, HANDLER_WHAT_GET_KEMU);
                    }else{
                        regetSuject++;
                        // The JSON body is encrypted with the app key and sent as the internal
                        // field, along with a timestamp in whole seconds since the epoch cast to
                        // int.
                        String encodeParam = DES3Utils.encryptDES(param, key);
                        LRequestParam lpr = new LRequestParam();
                        lpr.setInternal(encodeParam);
                        int timestamp = (int)(System.currentTimeMillis() / 1000);
                        lpr.setTs(timestamp);
                        String json = JSON.toJSONString(lpr);
                        RequestParams rp = ApiCommon.getRP(ConfigUtil.API_GET_VIDEOS_BY_SUBJECT, json);
                        x.http().post(rp, new org.xutils.common.Callback.CommonCallback<Response>() {
                            @Override
                            public void onSuccess(Response response) {
                                // Result 1000 passes the payload on for parsing; 1005 triggers a
                                // key refresh followed by a resend; any other code retries through
                                // HANDLER_WHAT_GET_KEMU, which counts toward the limit of three.
                                if(response.getResult() != 1000){
                                    if(1005 == response.getResult()){
                                        Common.sendMessage(handler, Common.HANDLER_WHAT_GET_APPKEY, HANDLER_WHAT_GET_KEMU);
                                    }else{
                                        Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU, -1);
                                    }
                                }else{
                                    Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU_FINISH, -1, response.getInternal());
                                }
                            }

                            @Override
                            public void onError(Throwable throwable, boolean b) {
                                Log.d(TAG, "checkAppVersion-onError");
                                Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU, -1);
                            }

                            @Override
                            public void onCancelled(org.xutils.common.Callback.CancelledException e) {
                                Log.d(TAG, "checkAppVersion-onCancelled");
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
                    }
                } catch (Exception e){
                    Log.d(TAG, "checkAppVersion-onCatchException");
                    Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU, -1);
                }
            }
        }
    }

    /**
     * Records an answer for the video currently shown, replacing any earlier answer to the same
     * examId. Example: answering exam 7 twice on video 2 leaves a single entry for exam 7 in
     * mapDoneResult under key 2, holding the second answer.
     */
    @Override
    public void done(boolean flag, String answer, int examId, int questionPostion){
        List<PaperQuestionDoneResult> results = mapDoneResult.get(currentVideoIndex);
        if(results == null){
            results = new ArrayList<>();
        }
        // The loop breaks right after remove(), which avoids a ConcurrentModificationException
        // from the for-each iterator.
        for(PaperQuestionDoneResult p : results){
            if(p.getExamId() == examId){
                results.remove(p);
                break;
            }
        }
        PaperQuestionDoneResult result = new PaperQuestionDoneResult();
        result.setExamId(examId);
        result.setAnswerId(answer);
        result.setFlag(flag);
        result.setIsDone(true);
        results.add(result);
        mapDoneResult.put(currentVideoIndex, results);

        // Unlike the result map, this list gains a new record on every call, including repeated
        // answers to the same question.
        VideoQuestionRecord record = new VideoQuestionRecord();
        record.setCcVideoId(subject.getVideos().get(currentVideoIndex).getFileNameCc());
        record.setQuestionPostion(questionPostion);
        videoQuestionRecords.add(record);

    }
    @Override
    public void error(String text){}
    /**
     * Returns null when nothing has been answered yet for the current video, so the adapter must
     * handle a missing list.
     */
    @Override
    public List<PaperQuestionDoneResult> getDoneResult(){
        return mapDoneResult == null ? null : mapDoneResult.get(currentVideoIndex);
    }


    /**
     * Resumes the player only on returns after the first; the first resume after view creation
     * just clears the flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!isRestart){
            videoPlayerView.resumeEvent();
        }else{
            isRestart = false;
        }
    }
    @Override
    public void onPause(){
        PausePlay();
        super.onPause();
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroyView(){
        videoPlayerView.destroyEvent();
        super.onDestroyView();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Public so the hosting activity can pause playback, for example when switching tabs; it does
     * nothing if the player view was never injected.
     */
    public void PausePlay(){
        if(videoPlayerView != null){
            videoPlayerView.pauseEvent();
        }
    }


}
