/*
 * Runs the app's start screen. It records the installed version, gets an app key and asks the
 * server for current version numbers, then brings the app, the question library and the video
 * category data up to date before opening the next screen. Every step runs on the main thread
 * through one Handler, and each step ends by posting the message code of the next one: key,
 * version check, app update prompt, question library, categories, saving the versions, leaving.
 * Each network step keeps its own attempt counter and, on its fourth call, shows a dialog whose
 * confirm button exits the app. A Timer moves the progress bar meanwhile, and a two-thread
 * executor carries the APK download; both are stopped in onDestroy.
 */
package com.seltatix.xiaobai.xc;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.seltatix.xiaobai.xc.api.ApiCommon;
import com.seltatix.xiaobai.xc.api.LRequestParam;
import com.seltatix.xiaobai.xc.api.Response;
import com.seltatix.xiaobai.xc.api.Result;
import com.seltatix.xiaobai.xc.db.IQuestionLibDBService;
import com.seltatix.xiaobai.xc.db.IVersionDBService;
import com.seltatix.xiaobai.xc.db.QuestionLibDBService;
import com.seltatix.xiaobai.xc.db.VersionDBService;
import com.seltatix.xiaobai.xc.model.Advertisment;
import com.seltatix.xiaobai.xc.model.QLIbResponse;
import com.seltatix.xiaobai.xc.model.QuestionLib;
import com.seltatix.xiaobai.xc.model.VersionInfo;
import com.seltatix.xiaobai.xc.utils.ConfigUtil;
import com.seltatix.xiaobai.xc.utils.LTFileUtils;
import com.seltatix.xiaobai.xc.utils.ShareData;
import com.seltatix.xiaobai.xc.utils.encryption.DES3Utils;
import com.jalrevik.base.BaseActivity;
import com.jalrevik.exceptions.AppException;
import com.jalrevik.utils.ActivityManager;
import com.jalrevik.utils.Common;
import com.jalrevik.utils.LTResourceUtils;
import com.jalrevik.utils.StoredData;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and progressBar are bound through xUtils annotations instead of setContentView and
 * findViewById.
 */
@ContentView(R.layout.activity_start_page)
public class ActivityStartPage extends BaseActivity {
    private static final String TAG = ActivityStartPage.class.getName();

    /**
     * Message codes for the handler. Steps pass each other these codes, and a key refresh is
     * handed one of them as the step to resume once a new key arrives.
     */
    private static final int HANDLER_WHAT_REGET_APP_KEY = 1002;
    private static final int HANDLER_WHAT_REGET_APP_VERSION = 2000;
    private static final int HANDLER_WHAT_GET_APP_QUESTIONS = 2001;
    private static final int HANDLER_WHAT_DOWNLOAD_QUESTIONS = 2002;
    private static final int HANDLER_WHAT_UPDATE_DB_QUESTIONS = 2003;
    private static final int HANDLER_WHAT_GET_CATEGORY = 2004;
    private static final int HANDLER_WHAT_UPDATE_DB_CATEGORY = 2005;
    /**
     * The bar value travels in arg1.
     */
    private static final int HANDLER_WHAT_UPDATE_PROGRESSBAR = 2006;
    private static final int HANDLER_WHAT_END_TASK = 2007;
    private static final int HANDLER_WHAT_TIP_UPDATE_APP=2008;
    private static final int HANDLER_WHAT_UPDATE_APP=2009;
    private static final int HANDLER_WHAT_UPDATE_APP_DONE=2010;
    private static final int HANDLER_WHAT_INSTALL_APP=2011;
    /**
     * Handed to ApiCommon.regetAppKey as its failure code; the handler answers it with an exit
     * dialog.
     */
    private static final int HANDLER_WHAT_GET_KEY_TIMEOUT=2012;
    @ViewInject(R.id.pb)
    ProgressBar progressBar;

    /**
     * Progress ticker. Both fields are set to null once cancelled, and a cancelled Timer cannot be
     * scheduled again, so the task != null checks keep cancellation to a single time.
     */
    TimerTask task;
    Timer timer = new Timer();

    /**
     * Created in onCreate; every step below reads or writes stored versions and questions through
     * these two.
     */
    IVersionDBService versionDb;
    IQuestionLibDBService questionDb;
    private static final int MAX_DOWNLOAD_THREAD = 2;
    /**
     * Shared by every APK download attempt and shut down in onDestroy.
     */
    private final PriorityExecutor downloadExecutor = new PriorityExecutor(MAX_DOWNLOAD_THREAD, true);

    /**
     * Changed by the timer's background thread; only the value copied into each message reaches
     * the bar on the main thread.
     */
    private int pb_progress = 0;
    /**
     * dbVersionInfo is what was stored on the device (null when nothing is stored), newVersionInfo
     * is what the server reported; each step compares one field of the two to decide whether to
     * fetch.
     */
    private VersionInfo dbVersionInfo;
    private VersionInfo newVersionInfo;
    /**
     * Target for the downloaded APK, on the SD path returned by LTFileUtils; replaced after
     * download with the real file path.
     */
    private String savePath = LTFileUtils.getSDPath()+ File.separator +"xc.apk";
    /**
     * Created during construction on the main thread, so it runs on the main looper and every step
     * it dispatches may touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_WHAT_REGET_APP_KEY:
                    // arg1 is the step to resume after the key refresh, as sent by the 1005
                    // branches below.
                    ApiCommon.regetAppKey(ActivityStartPage.this, handler, msg.arg1, HANDLER_WHAT_GET_KEY_TIMEOUT);
                    break;
                case HANDLER_WHAT_REGET_APP_VERSION:
                    checkAppVersion();
                    break;
                case HANDLER_WHAT_GET_APP_QUESTIONS:
                    updateQuestionLib();
                    break;
                case HANDLER_WHAT_DOWNLOAD_QUESTIONS:
                    downloadQuerstionFile((String) msg.obj);
                    break;
                case HANDLER_WHAT_UPDATE_DB_QUESTIONS:
                    doQuestionLibData((QuestionLib) msg.obj);
                    break;
                case HANDLER_WHAT_GET_CATEGORY:
                    updateVideoCategory();
                    break;
                case HANDLER_WHAT_UPDATE_DB_CATEGORY:
                    doVideoCategoryData();
                    break;
                case HANDLER_WHAT_UPDATE_PROGRESSBAR:
                    progressBar.setProgress(msg.arg1);
                    break;

                case HANDLER_WHAT_END_TASK:
                    // Skipped when onDestroy or an earlier END_TASK has already cancelled the
                    // ticker.
                    if(task!=null){
                        task.cancel();
                        task=null;
                        timer.cancel();
                        timer=null;
                    }
                    break;
                case HANDLER_WHAT_TIP_UPDATE_APP:
                    doNewVersionUpdate();
                    break;
                case HANDLER_WHAT_UPDATE_APP:
                    downloadApp((String) msg.obj);
                    break;
                case HANDLER_WHAT_UPDATE_APP_DONE:
                    down();
                    break;
                case HANDLER_WHAT_INSTALL_APP:
                    updateApp();
                    break;
                case HANDLER_WHAT_GET_KEY_TIMEOUT:
                    // Only confirm exits; cancelling the dialog leaves the page where it is.
                    ShowNormalDialogWithTitle(ActivityStartPage.this,
                            LTResourceUtils.getString(ActivityStartPage.this,R.string.exception),
                            "无法正常获取视频,程序即将退出!",
                            new Common.IDialogButtonClickCallback() {
                                @Override
                                public void onConfirm() {
                                    exitApp();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    break;

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs every 2000 ms from the first tick: 5, 10, ... 90 are sent, and from 95 on nothing
        // is, so the bar stays at 90 (reached after about 34 seconds) until goMain sets 100.
        task = new TimerTask() {
            @Override
            public void run() {
                pb_progress += 5;
                if (pb_progress < 95) {
                    Common.sendMessage(handler, HANDLER_WHAT_UPDATE_PROGRESSBAR, pb_progress);
                }
            }
        };

        versionDb = new VersionDBService();
        questionDb = new QuestionLibDBService();
        try{
            // Runs before versionDb.get() below, so the stored record read next already reflects
            // this call.
            versionDb.updateAppVersion(StoredData.getAppVersion());
        }catch(AppException e){
            e.printStackTrace();
            ShowNormalDialogWithTitle(this,
                    LTResourceUtils.getString(this,R.string.exception),
                    "更新程序版本出错,程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            exitApp();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            // Returning here skips the key request and leaves the ticker unscheduled, so nothing
            // else starts.
            return;
        }
        dbVersionInfo = versionDb.get();
        // Starts the chain: once the key request finishes, HANDLER_WHAT_REGET_APP_VERSION leads to
        // checkAppVersion, and HANDLER_WHAT_GET_KEY_TIMEOUT is its failure code.
        ApiCommon.regetAppKey(this, handler, HANDLER_WHAT_REGET_APP_VERSION,HANDLER_WHAT_GET_KEY_TIMEOUT);
        timer.schedule(task, 0, 2000);

    }

    private int recheckVersion = 0;

    private void checkAppVersion() {
        Log.d(TAG, "Function-checkAppVersion");
        // The counter never resets, so calls 1 to 3 send requests and the fourth shows the exit
        // dialog; retries after a key refresh count too.
        if (recheckVersion >= 3) {
            ShowNormalDialogWithTitle(this,
                    LTResourceUtils.getString(this,R.string.exception),
                    "无法正常获取版本信息,程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            exitApp();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            recheckVersion++;
            try {
                JSONObject jo = new JSONObject();
                jo.put("versonType", "ANDROID");
                String param = jo.toString();
                // The request body is encrypted with the current app key, which is why a key
                // failure (1005) sends the flow back through regetAppKey.
                String encodeParam = DES3Utils.encryptDES(param, ShareData.getAppKey(this));
                LRequestParam lpr = new LRequestParam();
                lpr.setInternal(encodeParam);
                // Unix seconds, narrowed to int.
                int timestamp = (int) (System.currentTimeMillis() / 1000);
                lpr.setTs(timestamp);
                final String json = JSON.toJSONString(lpr);
                RequestParams rp = ApiCommon.getRP(ConfigUtil.API_CHECK_VERSION, json);
                x.http().post(rp, new Callback.CommonCallback<Response>() {
                    @Override
                    public void onSuccess(Response response) {
                        // 1000 is the success code; any code other than 1000 or 1005 retries the
                        // check and uses up another attempt.
                        if (response.getResult() != 1000) {
                            //如果是key失效,重新获取key
                            if(1005==response.getResult()){
                                Common.sendMessage(handler,HANDLER_WHAT_REGET_APP_KEY,HANDLER_WHAT_REGET_APP_VERSION);
                            }else{
                                Common.sendMessage(handler, HANDLER_WHAT_REGET_APP_VERSION, -1);
                            }
                        } else {
                            // Kept for every later step, which compares it with dbVersionInfo.
                            newVersionInfo = JSON.parseObject(response.getInternal(), VersionInfo.class);
                            Common.sendMessage(handler, HANDLER_WHAT_TIP_UPDATE_APP, -1);

                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        Log.d(TAG, "checkAppVersion-onError");
                        Common.sendMessage(handler, HANDLER_WHAT_REGET_APP_VERSION, -1);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                        // Cancellation posts nothing, so the chain stops here.
                        Log.d(TAG, "checkAppVersion-onCancelled");
                    }

                    @Override
                    public void onFinished() {

                    }
                });
            } catch (Exception e) {
                Log.d(TAG, "checkAppVersion-onCatchException");
                e.printStackTrace();
                Common.sendMessage(handler, HANDLER_WHAT_REGET_APP_VERSION, -1);
            }
        }
    }

    private int reupdateQuestionLibCount = 0;

    private void updateQuestionLib() {
        if (reupdateQuestionLibCount >= 3) {
            ShowNormalDialogWithTitle(this,
                    LTResourceUtils.getString(this,R.string.exception),
                    "无法正常获取题库,程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            exitApp();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            reupdateQuestionLibCount++;
            // Fetch is skipped only when something is stored and either the server gave no
            // versions or both question versions match ignoring case; with nothing stored (first
            // start) or with "3" stored against "4" reported, the library is downloaded.
            if (dbVersionInfo != null
                    && (newVersionInfo == null || dbVersionInfo.getQuestionversion().equalsIgnoreCase(newVersionInfo.getQuestionversion()))) {
                Common.sendMessage(handler, HANDLER_WHAT_GET_CATEGORY, -1);
            } else {
                try {
                    // Sent with a null body, unlike the version check.
                    RequestParams rp = ApiCommon.getRP(ConfigUtil.API_DOWNLOAD_QUERSTION_LIB, null);
                    x.http().post(rp, new Callback.CommonCallback<Response>() {
                        @Override
                        public void onSuccess(Response response) {
                            if (response.getResult() != 1000) {
                                if(1005==response.getResult()){
                                    Common.sendMessage(handler,HANDLER_WHAT_REGET_APP_KEY,HANDLER_WHAT_GET_APP_QUESTIONS);
                                }else {
                                    Result result = JSON.parseObject(response.getInternal(), Result.class);
                                    Common.sendMessage(handler, HANDLER_WHAT_GET_APP_QUESTIONS, -1);
                                }
                            } else {
                                QLIbResponse qlib = JSON.parseObject(response.getInternal(), QLIbResponse.class);
                                // Only the file URL is passed on, as the message object, to
                                // downloadQuerstionFile.
                                Common.sendMessage(handler, HANDLER_WHAT_DOWNLOAD_QUESTIONS, -1, qlib.getExamFileUrl());
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            Log.d(TAG, "checkAppVersion-onError");
                            Common.sendMessage(handler, HANDLER_WHAT_GET_APP_QUESTIONS, -1);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                            Log.d(TAG, "checkAppVersion-onCancelled");
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (AppException e) {
                    Log.d(TAG, "checkAppVersion-onCatchException");
                    e.printStackTrace();
                    Common.sendMessage(handler, HANDLER_WHAT_GET_APP_QUESTIONS, -1);
                }
            }
        }
    }

    private int reDownloadQuestions = 0;

    private void downloadQuerstionFile(final String url) {
        // Three download tries per start, counted apart from updateQuestionLib's tries.
        if (reDownloadQuestions >= 3) {
            ShowNormalDialogWithTitle(this,
                    LTResourceUtils.getString(this,R.string.exception),
                    "无法正常获取题库,程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            exitApp();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            reDownloadQuestions++;
            RequestParams rp = new RequestParams(url);
            // The typed callback has xUtils convert the response body straight into a QuestionLib.
            x.http().get(rp, new Callback.CommonCallback<QuestionLib>() {
                @Override
                public void onSuccess(QuestionLib questionLib) {
                    Log.d(TAG, "downloadQuerstionFile-onSuccess");
                    Common.sendMessage(handler, HANDLER_WHAT_UPDATE_DB_QUESTIONS, -1, questionLib);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.d(TAG, "downloadQuerstionFile-onError");
                    // Retries with the same URL; only the counter above ends the loop.
                    Common.sendMessage(handler, HANDLER_WHAT_DOWNLOAD_QUESTIONS, -1, url);
                }

                @Override
                public void onCancelled(CancelledException e) {
                    Log.d(TAG, "downloadQuerstionFile-onCancelled");
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    private void doQuestionLibData(QuestionLib questionLib) {
        try {
            // The new version is recorded only after the category step (doVideoCategoryData), so
            // if saving throws here or the categories fail, the old version stays stored and the
            // next start downloads the library again.
            questionDb.saveOrUpdate(questionLib);
            // Counts are logged only; they do not change the flow.
            long qcount = questionDb.questionCount();
            long acount = questionDb.answerCount();
            Log.i(TAG, "question count is" + String.valueOf(qcount) + ",answer count is" + String.valueOf(acount));
            Common.sendMessage(handler, HANDLER_WHAT_GET_CATEGORY, -1);
        } catch (AppException e) {
            e.printStackTrace();
            ShowNormalDialogWithTitle(this,
                    LTResourceUtils.getString(this,R.string.exception),
                    "程序出现异常" + e.getAppExceptionMessage() + ",程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            exitApp();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    private int reGetVideoCategoryCount = 0;

    private void updateVideoCategory() {
        // Same three-attempt limit as the other steps, with its own counter.
        if (reGetVideoCategoryCount >= 3) {
            ShowNormalDialogWithTitle(this,
                    LTResourceUtils.getString(this,R.string.exception),
                    "无法正常获取视频分类数据,程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            exitApp();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            reGetVideoCategoryCount++;
            // Same rule as the question library, on the category version field.
            if (dbVersionInfo != null
                    && (newVersionInfo == null || dbVersionInfo.getCategoryversion().equalsIgnoreCase(newVersionInfo.getCategoryversion()))) {
                Common.sendMessage(handler, HANDLER_WHAT_UPDATE_DB_CATEGORY, -1);
            } else {
                try {
                    RequestParams rp = ApiCommon.getRP(ConfigUtil.API_GET_VIDEO_CATEGORY, null);
                    x.http().post(rp, new Callback.CommonCallback<Response>() {
                        @Override
                        public void onSuccess(Response response) {
                            if (response.getResult() != 1000) {
                                if (1005==response.getResult()) {
                                    Common.sendMessage(handler, HANDLER_WHAT_REGET_APP_KEY, HANDLER_WHAT_GET_CATEGORY);
                                }else{
                                    Result result = JSON.parseObject(response.getInternal(), Result.class);
                                    Common.sendMessage(handler, HANDLER_WHAT_GET_CATEGORY, -1);
                                }
                            } else {
                                QLIbResponse qlib = JSON.parseObject(response.getInternal(), QLIbResponse.class);
                                // Success only moves on to saving the versions; the parsed body is
                                // not passed along.
                                Common.sendMessage(handler, HANDLER_WHAT_UPDATE_DB_CATEGORY, -1);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {
                            Log.d(TAG, "checkAppVersion-onError");
                            Common.sendMessage(handler, HANDLER_WHAT_GET_CATEGORY, -1);
                        }

                        @Override
                        public void onCancelled(CancelledException e) {
                            Log.d(TAG, "checkAppVersion-onCancelled");
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (AppException e) {
                    Log.d(TAG, "checkAppVersion-onCatchException");
                    e.printStackTrace();
                    Common.sendMessage(handler, HANDLER_WHAT_GET_CATEGORY, -1);
                }
            }
        }


    }

    /**
     * The last step: the server's versions are recorded once the questions and the categories are
     * in place, so later starts skip what is already current.
     */
    private void doVideoCategoryData() {
        try {
            // Once this save succeeds, later starts find matching versions and skip the downloads.
            versionDb.saveOrUpdate(newVersionInfo);
            // Reached only after the save succeeds; a failed save shows the exit dialog instead.
            goMain();
        } catch (AppException e) {
            e.printStackTrace();
            ShowNormalDialogWithTitle(this,
                    LTResourceUtils.getString(this,R.string.exception),
                    "程序出现异常" + e.getAppExceptionMessage() + ",程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            exitApp();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

    private void goMain() {
        // Jumps the bar to full, since the ticker stops at 90.
        if (progressBar.getProgress() < 100) {
            progressBar.setProgress(100);
        }
        Intent intent;
        // First open goes to the splash screen; otherwise ads from the server, if any, are shown
        // before the exam screen.
        if (StoredData.getInstance().isFirstOpen()) {
            intent = new Intent(this, ActivitySplash.class);
        } else {
            List<Advertisment> list=newVersionInfo.getAds();
            if(list!=null&&list.size()!=0){
                intent = new Intent(this, ActivityAdvertisment.class);
                // The list goes as a Serializable extra, so the list the JSON parser built must
                // itself be serializable.
                intent.putExtra("advertisments",(Serializable) list);
            }else {
                intent = new Intent(this, ExamActivity.class);
            }

        }
        startActivity(intent);
        // Removes this page from the app's activity stack so it is not returned to.
        ActivityManager.getInstance().popActivity(this);
    }

    private void doNewVersionUpdate(){
        // Goes on to the question library when something is stored and either no server versions
        // exist or the app versions match ignoring case; with nothing stored or with different
        // versions, the update path is taken.
        if (dbVersionInfo != null
                && (newVersionInfo == null || dbVersionInfo.getAppversion().equalsIgnoreCase(newVersionInfo.getAppversion()))) {
            // 已是最新版本，继续检查题库
            Common.sendMessage(handler,HANDLER_WHAT_GET_APP_QUESTIONS,-1);
        }else{
            final String url=newVersionInfo.getAppurl();
            boolean isForce=newVersionInfo.isForciblyupdate();
            // Optional update: the user may decline and continue to the question library; a forced
            // update downloads with no prompt.
            if(!isForce){
                ShowConfirmDialogWithTitle(this,
                        "版本更新", "发现有新版本,是否更新?",
                        new Common.IDialogButtonClickCallback() {
                            @Override
                            public void onConfirm() {
                                showProgressBar("正在更新版本.......");
                                Common.sendMessage(handler,HANDLER_WHAT_UPDATE_APP,-1,url);
                            }

                            @Override
                            public void onCancel() {
                                // Declining skips the app update and continues with the question
                                // library.
                                Common.sendMessage(handler,HANDLER_WHAT_GET_APP_QUESTIONS,-1);
                            }
                        });
            }else {
                Common.sendMessage(handler,HANDLER_WHAT_UPDATE_APP,-1,url);
            }
        }
    }


    private int reDownloadApp=0;

    void downloadApp(final String url){
        // Three download tries, counting signature failures and cancellations as well as errors.
        if(reDownloadApp>=3){
            ShowNormalDialogWithTitle(this,
                    LTResourceUtils.getString(this,R.string.exception),
                    "更新APP失败,程序即将退出!",
                    new Common.IDialogButtonClickCallback() {
                        @Override
                        public void onConfirm() {
                            exitApp();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }else{
            reDownloadApp++;
            // Cleared before each attempt so a failed or rejected file is not resumed into.
            LTFileUtils.removeFile(savePath);
            RequestParams params = new RequestParams(url);
            params.setAutoResume(true);
            // With auto-rename the saved file may end up under another name, which onSuccess picks
            // up.
            params.setAutoRename(true);
            params.setSaveFilePath(savePath);

            // Every attempt uses the page's one two-thread executor, shut down with the page.
            params.setExecutor(downloadExecutor);
            params.setCancelFast(true);

            x.http().get(params, new Callback.CommonCallback<File>() {

                @Override
                public void onSuccess(File o) {
                    // Auto-rename may have moved the file to the name the server gave it.
                    savePath = o.getAbsolutePath();
                    // Installation is offered only for an APK that passes the signature check; any
                    // other file is deleted and the download retried.
                    if (isSignedAsThisApp(savePath)) {
                        Common.sendMessage(handler,HANDLER_WHAT_UPDATE_APP_DONE,-1,null);
                    } else {
                        LTFileUtils.removeFile(savePath);
                        Common.sendMessage(handler,HANDLER_WHAT_UPDATE_APP,-1,url);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Common.sendMessage(handler,HANDLER_WHAT_UPDATE_APP,-1,url);
                }

                @Override
                public void onCancelled(CancelledException e) {
                    // Unlike the other steps, a cancelled download is retried here.
                    Common.sendMessage(handler,HANDLER_WHAT_UPDATE_APP,-1,url);
                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Returns true only when the APK at apkPath declares this app's package name and its signer
     * set equals the installed app's; unreadable archives, missing or empty signature arrays and
     * an unknown installed package all give false. Sets make order and repeats irrelevant: archive
     * {A} against installed {A, B} is false, while {B, A} against {A, B} is true.
     */
    private boolean isSignedAsThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    void down() {
        // Posted to the handler so the progress dialog closes on the main thread before the
        // install message is queued.
        handler.post(new Runnable() {
            public void run() {
                stopProgressBar();
                Common.sendMessage(handler,HANDLER_WHAT_INSTALL_APP,-1,null);
            }
        });
    }

    void updateApp(){
        // Opens the system installer for the saved APK; FLAG_ACTIVITY_NEW_TASK lets the installer
        // run as its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(savePath)),
                "application/vnd.android.package-archive");
        startActivity(intent);
        // This page leaves the stack once the installer is started; the user returns through the
        // installer.
        ActivityManager.getInstance().popActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker if END_TASK has not already done so, so it does not post to a destroyed
        // page.
        if(task!=null){
            task.cancel();
            task=null;
            timer.cancel();
            timer=null;
        }
        // shutdown refuses new download tasks but lets a running one finish.
        downloadExecutor.getThreadPoolExecutor().shutdown();
    }
}
