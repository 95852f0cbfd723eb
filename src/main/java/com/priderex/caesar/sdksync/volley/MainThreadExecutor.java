/*
 * Executor that posts each runnable to its Handler, so the work runs on that Handler's Looper
 * thread and not on the caller's.
 */
package com.priderex.caesar.sdksync.volley;

import android.os.Handler;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {
    private Handler handler;

    MainThreadExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
