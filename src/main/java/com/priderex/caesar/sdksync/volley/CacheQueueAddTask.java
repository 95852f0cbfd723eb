package com.priderex.caesar.sdksync.volley;

final class CacheQueueAddTask implements Runnable {
    private CacheQueueHolder owner;
    private VolleyRequest request;

    CacheQueueAddTask(CacheQueueHolder cacheQueueHolder, VolleyRequest volleyRequest) {
        this.owner = cacheQueueHolder;
        this.request = volleyRequest;
    }

    @Override
    public final void run() {
        // put blocks until the queue has room. An interrupt drops the request.
        try {
            this.owner.queue.put(this.request);
        } catch (InterruptedException e) {
        }
    }
}
