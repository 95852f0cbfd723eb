package com.priderex.caesar.sdksync.volley;

import android.os.Handler;
import android.os.Looper;

/**
 * Takes prepared requests off the caller's thread and delivers their results on the main thread.
 */
public class RequestQueue {
    private final RequestQueueThread thread;

    public RequestQueue(Looper mainLooper) {
        thread = new RequestQueueThread(new MainThreadExecutor(new Handler(mainLooper)));
        thread.start();
    }

    public void add(VolleyRequest request) {
        new EnqueueTask(thread, request).run();
    }
}
