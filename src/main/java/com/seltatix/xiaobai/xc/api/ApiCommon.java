package com.seltatix.xiaobai.xc.api;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.seltatix.xiaobai.xc.XCApplication;
import com.seltatix.xiaobai.xc.utils.ConfigUtil;
import com.seltatix.xiaobai.xc.utils.ShareData;
import com.seltatix.xiaobai.xc.utils.encryption.Ximpf;
import com.jalrevik.exceptions.AppException;
import com.jalrevik.utils.Common;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ApiCommon {
    private static final String TAG = ApiCommon.class.getName();

    public static final int APP_EXCEPTION_CODE_REQUEST = 3001;

    private static final int MAX_GET_APP_KEY_TRIES = 3;

    /**
     * A POST to url with the X-IMPF device header; a non-null json is sent as the JSON body.
     */
    public static RequestParams getRP(String url, String json) throws AppException {
        try {
            RequestParams rp = new RequestParams(url);
            // Base64.DEFAULT ends with a line break, which no header value may hold
            rp.setHeader("X-IMPF", Ximpf.getX_IMPF(XCApplication.getXCApplication()).trim());
            if (json != null) {
                rp.setAsJsonContent(true);
                rp.setBodyContent(json);
            }
            return rp;
        } catch (Exception e) {
            throw new AppException("生成请求参数出错:" + e.getMessage(), APP_EXCEPTION_CODE_REQUEST);
        }
    }

    /**
     * Fetches a new app key and stores it through ShareData, then sends what to the handler. After
     * three failed tries it sends timeoutWhat instead. Each call has its own three tries.
     */
    public static void regetAppKey(Context context, Handler handler, int what, int timeoutWhat) {
        getAppKey(context, handler, what, timeoutWhat, 0);
    }

    private static void getAppKey(final Context context, final Handler handler, final int what,
                                  final int timeoutWhat, final int failedTries) {
        if (failedTries >= MAX_GET_APP_KEY_TRIES) {
            Common.sendMessage(handler, timeoutWhat, -1);
            return;
        }
        RequestParams rp;
        try {
            rp = getRP(ConfigUtil.API_GET_APP_KEY, null);
        } catch (AppException e) {
            e.printStackTrace();
            getAppKey(context, handler, what, timeoutWhat, failedTries + 1);
            return;
        }
        x.http().post(rp, new Callback.CommonCallback<Response>() {
            @Override
            public void onSuccess(Response response) {
                if (response.getResult() == 1000) {
                    ShareData.setAppKey(context, response.getInternal());
                    Common.sendMessage(handler, what, -1);
                } else {
                    getAppKey(context, handler, what, timeoutWhat, failedTries + 1);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.d(TAG, "regetAppKey-onError");
                getAppKey(context, handler, what, timeoutWhat, failedTries + 1);
            }

            @Override
            public void onCancelled(CancelledException e) {
                Log.d(TAG, "regetAppKey-onCancelled");
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
