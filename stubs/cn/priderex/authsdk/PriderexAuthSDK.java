// Stand-in for the Priderex identity check service (cn.priderex.authsdk.PriderexAuthSDK): start()
// reports a failure when init() was not run or the token is empty, otherwise success. The colours
// are kept for the check screen the real service shows; the stand-in shows none.
package cn.priderex.authsdk;

import android.content.Context;
import android.text.TextUtils;

import cn.priderex.authsdk.callback.AuthenticationCallBack;

public class PriderexAuthSDK {
    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_NO_TOKEN = 2;

    private static final PriderexAuthSDK INSTANCE = new PriderexAuthSDK();

    private String appId;
    private String appKey;
    private Context context;
    private boolean initialized;
    private String token;
    private int actionTextColor;
    private int actionBarBackgroundColor;
    private int buttonBackgroundColor;
    private int buttonTextColor;
    private AuthenticationCallBack callBack;

    public static PriderexAuthSDK getInstance() {
        return INSTANCE;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void init() {
        initialized = true;
    }

    public PriderexAuthSDK setToken(String token) {
        this.token = token;
        return this;
    }

    public PriderexAuthSDK setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PriderexAuthSDK setActionBarBackgroundColor(int color) {
        actionBarBackgroundColor = color;
        return this;
    }

    public PriderexAuthSDK setButtonBackgroundColor(int color) {
        buttonBackgroundColor = color;
        return this;
    }

    public PriderexAuthSDK setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }

    public PriderexAuthSDK setAuthenticationCallBack(AuthenticationCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void start() {
        if (!initialized) {
            callBack.onAuthenticationFailed(ERROR_NOT_INITIALIZED, "init() was not called");
        } else if (TextUtils.isEmpty(token)) {
            callBack.onAuthenticationFailed(ERROR_NO_TOKEN, "token is empty");
        } else {
            callBack.onAuthenticationSuccessful();
        }
    }
}
