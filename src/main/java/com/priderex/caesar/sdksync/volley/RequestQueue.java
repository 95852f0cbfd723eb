package com.priderex.caesar.sdksync.volley;

import android.os.Handler;
import android.os.Looper;

/**
 * Takes prepared requests off the caller's thread and delivers their results on the main thread.
 */
public class RequestQueue {
    private final CacheQueueHolder holder;

    public RequestQueue(Looper mainLooper) {
        holder = new CacheQueueHolder(new MainThreadExecutor(new Handler(mainLooper)));
        holder.start();
    }

    public void add(VolleyRequest request) {
        new CacheQueueAddTask(holder, request).run();
    }
}
