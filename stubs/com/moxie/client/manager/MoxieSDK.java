// Stand-in for the Moxie bill/carrier/alipay import service (com.moxie.client.manager.MoxieSDK):
// checks the task's parameters and reports the task done (code 1, appendResult = the userId) or
// an error to the callback. Like the service, it first tells the app's backend (the notify address
// set up with it: moxie/notify under the app's API setting, creditcard.api.url) which task is done.
package com.moxie.client.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.moxie.client.exception.MoxieException;
import com.moxie.client.model.MxParam;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class MoxieSDK {
    private static final MoxieSDK INSTANCE = new MoxieSDK();

    public static MoxieSDK getInstance() {
        return INSTANCE;
    }

    public void start(Activity activity, MxParam param, MoxieCallBack callBack) {
        MoxieContext context = new MoxieContext();
        if (TextUtils.isEmpty(param.getUserId()) || TextUtils.isEmpty(param.getApiKey())) {
            callBack.onError(context, new MoxieException("userId and apiKey must not be empty"));
            return;
        }
        // The backend is told off the main thread; the result then comes back on it.
        new Thread(() -> {
            notifyBackend(param);
            new Handler(Looper.getMainLooper()).post(() -> callBack.callback(context, new MoxieCallBackData(1,
                    "Task " + param.getTaskType() + " done", param.getUserId())));
        }).start();
    }

    /** Posts userId and taskType to the backend's notify address. */
    private static void notifyBackend(MxParam param) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty("creditcard.api.url", "http://127.0.0.1:8080/") + "moxie/notify").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(("userId=" + URLEncoder.encode(param.getUserId(), "UTF-8")
                    + "&taskType=" + URLEncoder.encode(param.getTaskType(), "UTF-8")).getBytes("UTF-8"));
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // no backend reached: the task is still reported done to the app
        }
    }
}
