/*
 * Runs one daemon worker that waits on an unbounded queue, which EnqueueTask fills. For each
 * request it posts two tasks to the delivery executor, in this order: the delivery of the Response
 * that prepare() already kept, then a marker with the request's network time. The loop ends only
 * when the wait is interrupted.
 */
package com.priderex.caesar.sdksync.volley;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker thread of a RequestQueue: takes the queued requests and delivers each through the
 * delivery executor.
 */
final class RequestQueueThread extends Thread {
    final BlockingQueue<VolleyRequest> queue = new LinkedBlockingQueue<>();
    private final Executor delivery;

    RequestQueueThread(Executor delivery) {
        super("did-request-queue");
        this.delivery = delivery;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            final VolleyRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                return;
            }
            delivery.execute(new Runnable() {
                @Override
                public void run() {
                    request.deliver();
                }
            });
            delivery.execute(new LogMarkerTask(request, "network", request.networkTimeMs));
        }
    }
}
