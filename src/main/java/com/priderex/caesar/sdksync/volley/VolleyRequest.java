package com.priderex.caesar.sdksync.volley;

import java.util.ArrayList;
import java.util.List;

/**
 * A request: prepare() performs it and keeps its Response, which a RequestQueue then delivers.
 */
public abstract class VolleyRequest {
    public final MarkerLog markers = new MarkerLog();
    private final Response.ErrorListener errorListener;
    protected Response response;
    /** Time prepare() spent on the network, logged as a marker on delivery. */
    protected long networkTimeMs;

    protected VolleyRequest(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public abstract void prepare();

    protected abstract void deliverResponse(Object result);

    /** Hands the kept response to the listener, or its error to the error listener. */
    final void deliver() {
        if (response.error != null) {
            errorListener.onErrorResponse(response.error);
        } else {
            deliverResponse(response.result);
        }
    }

    /** Timing notes of a request. */
    public static final class MarkerLog {
        public final List<String> entries = new ArrayList<>();

        public synchronized void add(String name, long durationMs) {
            entries.add(name + " (+" + durationMs + " ms)");
        }

        public synchronized void add(String name) {
            entries.add(name);
        }
    }
}
