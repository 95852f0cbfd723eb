// Stand-in for the Priderex identity check service's callback
// (cn.priderex.authsdk.callback.AuthenticationCallBack).
package cn.priderex.authsdk.callback;

public interface AuthenticationCallBack {
    void onAuthenticationSuccessful();

    void onAuthenticationFailed(int errorCode, String errorMessage);
}
