/*
 * Runnable that, when run, puts one request into the owner thread's queue field.
 */
package com.priderex.caesar.sdksync.volley;

final class EnqueueTask implements Runnable {
    private RequestQueueThread owner;
    private VolleyRequest request;

    EnqueueTask(RequestQueueThread thread, VolleyRequest volleyRequest) {
        this.owner = thread;
        this.request = volleyRequest;
    }

    @Override
    public final void run() {
        try {
            // put may wait for room; if the thread is interrupted, the request is not queued and
            // nothing is reported.
            this.owner.queue.put(this.request);
        } catch (InterruptedException e) {
        }
    }
}
