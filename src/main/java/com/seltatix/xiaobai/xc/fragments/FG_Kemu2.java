/*
 * Fetches the video list for one subject from the server and shows one video at a time, playing it
 * in the player view and loading its content URL in the web view. Loading is driven by handler
 * messages: GET_KEMU starts a request, a failed or rejected reply sends GET_KEMU again, and a good
 * reply passes its payload through GET_KEMU_FINISH to be parsed into the shared Subject. A missing
 * or rejected app key is fetched again before the request is repeated. The prev and next buttons
 * move currentVideoIndex, and lifecycle callbacks pause, resume or release the player.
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
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.trinea.android.common.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.seltatix.xiaobai.xc.ExamActivity;
import com.seltatix.xiaobai.xc.R;
import com.seltatix.xiaobai.xc.api.ApiCommon;
import com.seltatix.xiaobai.xc.api.LRequestParam;
import com.seltatix.xiaobai.xc.api.Response;
import com.seltatix.xiaobai.xc.model.Subject;
import com.seltatix.xiaobai.xc.utils.ConfigUtil;
import com.seltatix.xiaobai.xc.utils.ShareData;
import com.seltatix.xiaobai.xc.utils.encryption.DES3Utils;
import com.seltatix.xiaobai.xc.views.VideoView.VideoPlayerView;
import com.jalrevik.base.BaseFragment;
import com.jalrevik.utils.Common;
import com.jalrevik.utils.LTResourceUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

// 科目二/科目三视频
@ContentView(R.layout.fg2)
public class FG_Kemu2 extends BaseFragment {
    private static final String TAG = FG_Kemu2.class.getName();
    /**
     * Must be set through setActivity before the first request runs, because the request, progress
     * bar and dialog code use it without a null check.
     */
    private ExamActivity activity;
    public void setActivity(ExamActivity activity) {
        this.activity = activity;
    }

    @ViewInject(R.id.videoView)
    VideoPlayerView videoPlayerView;
    @ViewInject(R.id.webview)
    WebView webView;
    @ViewInject(R.id.btnPrev)
    LinearLayout btnPrev;
    @ViewInject(R.id.btnNext)
    LinearLayout btnNext;
    boolean isRestart = false;//视图创建后的首次onResume时不恢复播放

    /**
     * GET_KEMU starts or retries the fetch, and GET_KEMU_FINISH carries the response string in
     * msg.obj.
     */
    private final static int HANDLER_WHAT_GET_KEMU = 1000;
    private final static int HANDLER_WHAT_GET_KEMU_FINISH = 1001;
    private final static int HANDLER_WHAT_GET_KEY_TIMEOUT = 2012;//重新获取APPKEY超时

    /**
     * 4001 selects SUBJECT_TWO in the request and the 科目二 player title, and any other value
     * selects the other subject.
     */
    public int KEMU_FLAG = 4001;
    /**
     * Not reset in onCreateView, so it survives a recreated view.
     */
    private int currentVideoIndex = 0;
    /**
     * Stays 0 until a reply with at least one video arrives, which keeps the next button doing
     * nothing until then.
     */
    private int allVideoCount;
    /**
     * Created once and reused, so a recreated view can replay the held videos without another
     * request.
     */
    private Subject subject;

    /**
     * The flag picks which subject's videos getSubjectVideos requests.
     */
    public static FG_Kemu2 init(int flag) {
        FG_Kemu2 fg = new FG_Kemu2();
        fg.KEMU_FLAG = flag;
        return fg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        isRestart = true;
        // Each new view gets three fresh request attempts.
        regetSuject = 0;
        if (subject == null) {
            subject = new Subject();
        }

        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // There is no lower bound check here, because the button is hidden at index 0; for
                // example, clicking at index 1 goes to 0 and hides prev.
                --currentVideoIndex;
                updateData();
                if (currentVideoIndex == 0) {
                    btnPrev.setVisibility(View.GONE);
                    btnNext.setVisibility(View.VISIBLE);
                } else {
                    btnPrev.setVisibility(View.VISIBLE);
                    btnNext.setVisibility(View.VISIBLE);
                }
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the last index, or before any video is loaded, this does nothing. Example: with
                // 5 videos the index stops at 4.
                if (currentVideoIndex < allVideoCount-1) {
                    ++currentVideoIndex;
                    updateData();
                    if (currentVideoIndex > 0 && currentVideoIndex < allVideoCount-1) {
                        btnPrev.setVisibility(View.VISIBLE);
                        btnNext.setVisibility(View.VISIBLE);
                    } else if (currentVideoIndex >= allVideoCount-1) {
                        btnNext.setVisibility(View.GONE);
                        btnPrev.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // A recreated view keeps the index, so earlier videos stay reachable.
        btnPrev.setVisibility(currentVideoIndex > 0 ? View.VISIBLE : View.GONE);

        // Starts loading through the same message the retries use; if the Subject already holds
        // videos, getSubjectVideos only reloads the current one.
        Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU, -1);
        return view;
    }

    /**
     * Bound to the looper of the thread that creates the fragment, and the HTTP callbacks hand
     * their results to it as messages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case HANDLER_WHAT_GET_KEMU:
                    getSubjectVideos();
                    break;
                case HANDLER_WHAT_GET_KEMU_FINISH:
                    dealReponseData((String)msg.obj);
                    break;
                case Common.HANDLER_WHAT_GET_APPKEY:
                    // 重新获取APPKEY，arg1为成功后要重发的消息
                    ApiCommon.regetAppKey(activity,handler,msg.arg1,HANDLER_WHAT_GET_KEY_TIMEOUT);
                    break;
                // Reached when fetching the key gives up; confirming exits the app and cancelling
                // leaves the screen as it is.
                case HANDLER_WHAT_GET_KEY_TIMEOUT:
                    activity.ShowNormalDialogWithTitle(activity,
                            LTResourceUtils.getString(activity,R.string.exception),
                            "无法正常获取科目信息,程序即将退出!",
                            new Common.IDialogButtonClickCallback() {
                                @Override
                                public void onConfirm() {
                                    activity.exitApp();
                                }
                                @Override
                                public void onCancel() {
                                }
                            });
                    break;
                default:
                    break;
            }

        }
    };

    private void dealReponseData(String response) {
        // setVideos parses the response, and the count is updated only for a non-empty list, so an
        // empty reply keeps the earlier count.
        subject.setVideos(response);
        if (subject == null || subject.getVideos() == null || subject.getVideos().size() <=0) {
        } else {
            allVideoCount = subject.getVideos().size();
        }
        // With no videos nothing is loaded, but the progress bar is still stopped.
        if (allVideoCount > 0) {
            updateData();
        }

        activity.stopProgressBar();
    }

    private void updateData() {
        // The index must lie within 0..allVideoCount-1; getWareContent of the same entry is loaded
        // as a URL in the web view.
        videoPlayerView.loadVideo(KEMU_FLAG == 4001 ? "科目二" : "科目三",currentVideoIndex, subject.getVideos().get(currentVideoIndex), 0,false);
        webView.loadUrl(subject.getVideos().get(currentVideoIndex).getWareContent());
    }

    /**
     * Counts requests actually sent for this view.
     */
    private int regetSuject = 0;
    private void getSubjectVideos() {
        Log.d(TAG,"getSubjectVideos");
        // When videos are already present, the current one is reloaded instead of requesting
        // again.
        if (subject == null || subject.getVideos() == null || subject.getVideos().size() <=0) {
        } else {
            updateData();
            return;
        }
        // For example, if the counts reach 1, 2 and 3 and each request fails, the fourth GET_KEMU
        // lands here and offers to exit.
        if (regetSuject >= 3) {
            activity.stopProgressBar();
            activity.ShowNormalDialogWithTitle(activity,
                    LTResourceUtils.getString(activity,R.string.exception),
                    "无法正常获取科目视频,程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            activity.exitApp();
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            String subjectStrEn;
            // The JSON body names the subject type and is encrypted with DES3 using the app key.
            if (KEMU_FLAG == 4001) {
                subjectStrEn = jsonObject.put("subjectType","SUBJECT_TWO").toString();
            } else {
                subjectStrEn = jsonObject.put("subjectType","SUBJECT_THTEE").toString();
            }
            activity.showProgressBar("正在加载科目的视频信息......");
            String appkey = ShareData.getAppKey(activity);
            // A missing key does not use up a retry. After the key is fetched,
            // HANDLER_WHAT_GET_APPKEY re-sends HANDLER_WHAT_GET_KEMU.
            if (StringUtils.isEmpty(appkey)) {
                Common.sendMessage(handler,Common.HANDLER_WHAT_GET_APPKEY,
                        HANDLER_WHAT_GET_KEMU);
                return;
            }
            ++regetSuject;
            String internalBodyEn = DES3Utils.encryptDES(subjectStrEn,appkey);
            LRequestParam lRequestParam = new LRequestParam();
            lRequestParam.setInternal(internalBodyEn);
            // Timestamp in whole seconds, cast to int.
            int ts = (int)(System.currentTimeMillis()/1000);
            lRequestParam.setTs(ts);
            String jsonStr = JSON.toJSONString(lRequestParam);

            RequestParams requestParams = ApiCommon.getRP(ConfigUtil.API_GET_VIDEOS_BY_SUBJECT,jsonStr);

            x.http().post(requestParams, new Callback.CommonCallback<Response>() {
                @Override
                public void onSuccess(Response response) {
                    // 1000 means success; 1005 fetches the key again and anything else retries,
                    // and each resent request uses up one attempt.
                    if (response.getResult() != 1000) {
                        if (1005 == response.getResult()) {
                            // APPKEY失效，重新获取
                            Common.sendMessage(handler,Common.HANDLER_WHAT_GET_APPKEY,
                                    HANDLER_WHAT_GET_KEMU);
                        } else {
                            Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU, -1);
                        }
                        return;
                    }
                    // The internal payload reaches dealReponseData on the handler's thread.
                    Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU_FINISH, -1,response.getInternal());
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.d(TAG,"checkAppVersion-onError");
                    Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU, -1);
                }

                @Override
                public void onCancelled(CancelledException e) {
                    Log.d(TAG,"checkAppVersion-onCancelled");
                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            // Exceptions while building or sending the request resend GET_KEMU the same way a
            // network error does.
            Log.d(TAG,"checkAppVersion-onCatchException");
            Common.sendMessage(handler, HANDLER_WHAT_GET_KEMU, -1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as coming back from another screen, continue playback.
        if (!isRestart) {
            videoPlayerView.resumeEvent();
        } else {
            isRestart = false;
        }
    }

    @Override
    public void onPause() {
        // Pauses before calling super, so playback stops whenever the fragment leaves the
        // foreground.
        PausePlay();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Releases the player before the view is torn down.
        videoPlayerView.destroyEvent();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void PausePlay()
    {
        // The null check allows calls before the view has been injected.
        if (videoPlayerView != null)
            videoPlayerView.pauseEvent();
    }
}
