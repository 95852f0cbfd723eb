// Stand-in for the Moxie import service's callback (com.moxie.client.manager.MoxieCallBack):
// callers override callback (task result) and onError.
package com.moxie.client.manager;

import com.moxie.client.exception.MoxieException;

public abstract class MoxieCallBack {
    /** Returns true when the caller handled the result itself. */
    public boolean callback(MoxieContext context, MoxieCallBackData data) {
        return false;
    }

    public void onError(MoxieContext context, MoxieException e) {
    }
}
