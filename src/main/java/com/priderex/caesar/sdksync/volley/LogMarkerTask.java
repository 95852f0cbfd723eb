/*
 * Runnable that records a marker with its duration on a request's markers, then adds this task's
 * own toString as a second entry.
 */
package com.priderex.caesar.sdksync.volley;

final class LogMarkerTask implements Runnable {
    private VolleyRequest owner;
    private String marker;
    private long duration;

    LogMarkerTask(VolleyRequest volleyRequest, String marker, long duration) {
        this.owner = volleyRequest;
        this.marker = marker;
        this.duration = duration;
    }

    @Override
    public final void run() {
        this.owner.markers.add(this.marker, this.duration);
        this.owner.markers.add(toString());
    }
}
