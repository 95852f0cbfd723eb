// Stand-in for the Moxie bill/carrier/alipay import service (com.moxie.client.manager.MoxieSDK):
// checks the task's parameters and reports the task done (code 1, appendResult = the userId) or
// an error to the callback.
package com.moxie.client.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.moxie.client.exception.MoxieException;
import com.moxie.client.model.MxParam;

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
        callBack.callback(context, new MoxieCallBackData(1,
                "Task " + param.getTaskType() + " done", param.getUserId()));
    }
}
